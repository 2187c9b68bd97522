/*
 * Modal settings editor for signature verification. The caller passes a VerificationSettings
 * object to setSettingsWrapper, which copies its values into the controls. The user then edits the
 * time source, an optional fallback time, the XAdES upgrade level, PKCS#7 time-stamping, data
 * export and the CRL check. On OK, acceptButtonActionPerformed writes the controls back into that
 * same object and stores it as the result, so getSettingsWrapper returns it. On Cancel or window
 * close the result stays null. Listeners on the combo box, radio buttons and export checkbox keep
 * the dependent controls shown, enabled and filled in step with the current choices; a single
 * userTime value is shared by both time pickers.
 */
package pl.com.galmelix.szafir.ui.assistant.verification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.TechComponentPropertiesView;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationSettings;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;
import pl.com.galmelix.util.swing.dialog.DateTimeDialog;

/**
 * Okno opcji weryfikacji podpisu.
 */
public class VerificationSettingsDialog extends AbstractDialog {

    /**
     * Items are listed in combo order. Because DefaultComboBoxModel selects its first element when
     * built from a non-empty array, TIMESTAMP is the initial selection until setSettingsWrapper
     * picks another.
     */
    private DefaultComboBoxModel timeSourceModel = new DefaultComboBoxModel(
        new Object[] { TimeSource.TIMESTAMP, TimeSource.SYSTEM_TIME, TimeSource.USER_TIME, TimeSource.SIGNING_TIME });
    /**
     * Stays null unless OK is pressed while a settings object is set. getSettingsWrapper returns
     * it, so a null return means the dialog was cancelled, closed, or never given settings.
     */
    private VerificationSettings result = null;
    /**
     * The caller's object. setSettingsWrapper reads from it, and acceptButtonActionPerformed
     * writes into it in place rather than into a copy.
     */
    private VerificationSettings settingsWrapper = null;
    /**
     * One date shared by both pickers: the main user-time row and the fallback row both read and
     * write this field. It is filled lazily with the current time the first time either row needs
     * a value.
     */
    private Date userTime = null;

    /**
     * Construction order matters: the components must exist before texts are localised, and the
     * combo model must be installed before the time-source handler reads the selection.
     */
    public VerificationSettingsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setRes2Component();
        addEscapeAction();

        // Runs the export handler once by hand, because the checkbox starts unticked and no change
        // event has fired yet. This disables the folder field, the folder button and the
        // only-success box.
        exportCheckBoxStateChanged(null);
        // setModel does not raise item events, so the time-source handler is called right after it
        // to show the rows for the initial TIMESTAMP selection.
        timeSourceComboBox.setModel(timeSourceModel);
        timeSourceComboBoxItemStateChanged(null);

        // Uses the panel size left by pack() in initComponents and takes 32 pixels off its height.
        // For example, a packed height of 177 becomes 145.
        Dimension timeSourcePanelSize = new Dimension(timeSourcePanel.getWidth(), timeSourcePanel.getHeight() - 32);
        // Pinning minimum, maximum and preferred to the same size stops the enclosing GroupLayout
        // from stretching the panel back when packAndCenterByFrame packs again.
        timeSourcePanel.setMinimumSize(timeSourcePanelSize);
        timeSourcePanel.setMaximumSize(timeSourcePanelSize);
        timeSourcePanel.setPreferredSize(timeSourcePanelSize);
        timeSourcePanel.setSize(timeSourcePanelSize);
        // Syncs the red XAdES-A notice with the current selection, which is XAdES-BES by default,
        // so the notice starts hidden.
        xadesAMessageLabel.setVisible(xadesARadioButton.isSelected());

        // Reads the active profile from the shared ConfigManager each time a dialog is built.
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
        TechComponentPropertiesView prop = profile.getTechComponentProperties();

        // When the profile reports no complete provider (zero or negative count), every XAdES
        // upgrade option and the PKCS#7 time-stamp box are disabled. Disabling only blocks the
        // user; setSettingsWrapper can still select them in code.
        if (prop.getProviderCompleteCount() <= 0) {
            xadesBESRadioButton.setEnabled(false);
            xadesTRadioButton.setEnabled(false);
            xadesCRadioButton.setEnabled(false);
            xadesARadioButton.setEnabled(false);
            pkcs7TimestampCheckBox.setEnabled(false);
        }

        // Called last, so the window is sized after the panel size has been pinned and all texts
        // are set.
        packAndCenterByFrame();
    }

    /**
     * Replaces the fixed Polish captions from initComponents with strings from ResourceManager.
     * Per-dialog texts are looked up under this class; shared button captions use global keys.
     */
    private void setRes2Component() {
        // The casts to TitledBorder below rely on initComponents having given these four panels
        // titled borders. The panel titles for time source, XAdES and PKCS#7 are looked up under
        // AbstractSettingsPanel, XAdESSettingsPanel and PKCS7SettingsPanel instead of this class.
        setTitle(ResourceManager.getString(VerificationSettingsDialog.class, "title"));
        ((TitledBorder) timeSourcePanel.getBorder()).setTitle(
            ResourceManager.getString(AbstractSettingsPanel.class, "timeSourcePanel"));
        ((TitledBorder) xadesPanel.getBorder()).setTitle(
            ResourceManager.getString(XAdESSettingsPanel.class, "formatPanel"));
        ((TitledBorder) pkcs7Panel.getBorder()).setTitle(
            ResourceManager.getString(PKCS7SettingsPanel.class, "formatPanel"));
        ((TitledBorder) exportPanel.getBorder()).setTitle(
            ResourceManager.getString(VerificationSettingsDialog.class, "exportPanel"));
        // A colon is appended in code, so the resource strings for these two labels hold only the
        // bare words.
        userTimeLabel.setText(ResourceManager.getString(VerificationSettingsDialog.class, "userTime.label") + ":");
        alternativeTimeSourceLabel.setText(ResourceManager.getString(VerificationSettingsDialog.class, "alternativeTimeSource.label") + ":");
        alternativeTimeSourceRadioButton1.setText(ResourceManager.getString(VerificationSettingsDialog.class, "alternativeTimeSource.RadioButton.1"));
        alternativeTimeSourceRadioButton2.setText(ResourceManager.getString(VerificationSettingsDialog.class, "alternativeTimeSource.RadioButton.2"));
        xadesBESRadioButton.setText(ResourceManager.getString(VerificationSettingsDialog.class, "button.xadesBES"));
        xadesTRadioButton.setText(ResourceManager.getString(VerificationSettingsDialog.class, "button.xadesT"));
        xadesCRadioButton.setText(ResourceManager.getString(VerificationSettingsDialog.class, "button.xadesC"));
        xadesARadioButton.setText(ResourceManager.getString(VerificationSettingsDialog.class, "button.xadesA"));
        // The notice is wrapped in an html paragraph so the label wraps and justifies it within
        // its fixed 157-pixel column.
        xadesAMessageLabel.setText("<html><p align='justify'>"
            + ResourceManager.getString(VerificationSettingsDialog.class, "button.xadesA.message") + "</p></html>");
        pkcs7TimestampCheckBox.setText(ResourceManager.getString(VerificationSettingsDialog.class, "CheckBox.pkcs7Timestamp"));
        exportCheckBox.setText(ResourceManager.getString(VerificationSettingsDialog.class, "CheckBox.export"));
        exportOnlySuccessCheckBox.setText(ResourceManager.getString(VerificationSettingsDialog.class, "CheckBox.exportOnlySuccess"));
        verifyOnCRLCheckBox.setText(ResourceManager.getString(VerificationSettingsDialog.class, "CheckBox.verifyOnCRL"));

        // Both time-edit buttons use the same global caption.
        userTimeButton.setText(ResourceManager.getString("button.edit"));
        exportFolderButton.setText(ResourceManager.getString("button.indicate"));
        userTimeButton2.setText(ResourceManager.getString("button.edit"));

        acceptButton.setText(ResourceManager.getString("button.ok"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        helpButton.setText(ResourceManager.getString("button.help"));

        // Bolding is applied after the titles are set, and only to the four titled panels; the CRL
        // panel's border has an empty title and is left alone.
        UIHelper.setFontBold((TitledBorder) timeSourcePanel.getBorder());
        UIHelper.setFontBold((TitledBorder) xadesPanel.getBorder());
        UIHelper.setFontBold((TitledBorder) pkcs7Panel.getBorder());
        UIHelper.setFontBold((TitledBorder) exportPanel.getBorder());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // buttonGroup1 makes the four XAdES radio buttons mutually exclusive. The second group
        // does the same for the two fallback-time buttons.
        buttonGroup1 = new ButtonGroup();
        alternativeTimeSourceButtonGroup = new ButtonGroup();
        timeSourcePanel = new JPanel();
        timeSourceComboBox = new JComboBox<>();
        descriptionLabel = new JLabel();
        userTimeLabel = new JLabel();
        userTimeButton = new JButton();
        userTimeTextField = new JTextField();
        alternativeTimeSourceLabel = new JLabel();
        alternativeTimeSourceRadioButton1 = new JRadioButton();
        alternativeTimeSourceRadioButton2 = new JRadioButton();
        userTimeTextField2 = new JTextField();
        userTimeButton2 = new JButton();
        xadesPanel = new JPanel();
        xadesBESRadioButton = new JRadioButton();
        xadesTRadioButton = new JRadioButton();
        xadesCRadioButton = new JRadioButton();
        xadesARadioButton = new JRadioButton();
        xadesAMessageLabel = new JLabel();
        pkcs7Panel = new JPanel();
        pkcs7TimestampCheckBox = new JCheckBox();
        exportPanel = new JPanel();
        exportCheckBox = new JCheckBox();
        exportFolderTextField = new JTextField();
        exportFolderButton = new JButton();
        exportOnlySuccessCheckBox = new JCheckBox();
        jPanel1 = new JPanel();
        verifyOnCRLCheckBox = new JCheckBox();
        bottomPanel = new JPanel();
        cancelButton = new JButton();
        acceptButton = new JButton();
        helpButton = new JButton();

        // DISPOSE_ON_CLOSE means closing the window behaves like Cancel: result is never assigned.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opcje weryfikacji");
        setResizable(false);

        timeSourcePanel.setBorder(BorderFactory.createTitledBorder("Źródło czasu do weryfikacji"));
        // These fixed sizes are overridden in the constructor by the packed size minus 32 pixels.
        timeSourcePanel.setMaximumSize(new Dimension(676, 177));
        timeSourcePanel.setMinimumSize(new Dimension(676, 177));

        // JComboBox sends one event when the old item is deselected and one when the new item is
        // selected. Since the handler ignores the event and reads the current selection, both
        // calls produce the same state.
        timeSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                timeSourceComboBoxItemStateChanged(evt);
            }
        });

        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // This placeholder text is replaced at once by the time-source handler, which sets a
        // localised text or clears the label.
        descriptionLabel.setText("<html>\nJeżeli podpis niezawiera znacznika czasu to do weryfikacji zostane użyty wskazany czas.\n</html>");
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

        userTimeButton.setText("Zmień");
        userTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                userTimeButtonActionPerformed(evt);
            }
        });

        // The date fields are read-only; only the DateTimeDialog result, via the Edit buttons,
        // changes their text.
        userTimeTextField.setEditable(false);

        alternativeTimeSourceLabel.setText("Alternatywne źródło czasu:");

        // Only the first fallback button has a listener. Selecting the second one deselects the
        // first through the button group, which fires that same listener.
        alternativeTimeSourceButtonGroup.add(alternativeTimeSourceRadioButton1);
        alternativeTimeSourceRadioButton1.setText("bieżący czas systemowy");
        alternativeTimeSourceRadioButton1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        alternativeTimeSourceRadioButton1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                alternativeTimeSourceRadioButton1ItemStateChanged(evt);
            }
        });

        alternativeTimeSourceButtonGroup.add(alternativeTimeSourceRadioButton2);
        alternativeTimeSourceRadioButton2.setText("wskazany czas:");
        alternativeTimeSourceRadioButton2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        userTimeLabel.setText("Wskazany czas:");

        userTimeTextField2.setEditable(false);

        userTimeButton2.setText("Zmień");
        userTimeButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                userTimeButton2ActionPerformed(evt);
            }
        });

        // Horizontally the panel has four rows: the combo with its description, the user-time row,
        // and a two-line fallback block whose radio buttons sit to the right of their label.
        GroupLayout timeSourcePanelLayout = new GroupLayout(timeSourcePanel);
        timeSourcePanel.setLayout(timeSourcePanelLayout);
        timeSourcePanelLayout.setHorizontalGroup(
            timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(timeSourcePanelLayout.createSequentialGroup()
                        .addComponent(timeSourceComboBox, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(descriptionLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                    .addGroup(timeSourcePanelLayout.createSequentialGroup()
                        .addComponent(userTimeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(userTimeTextField, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(userTimeButton))
                    .addGroup(timeSourcePanelLayout.createSequentialGroup()
                        .addComponent(alternativeTimeSourceLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                                .addComponent(alternativeTimeSourceRadioButton2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(userTimeTextField2, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(userTimeButton2))
                            .addComponent(alternativeTimeSourceRadioButton1)))
                )
                .addContainerGap())
        );
        // Vertically the rows are stacked in order. Components hidden by the time-source handler
        // take no space, because GroupLayout honours visibility by default.
        timeSourcePanelLayout.setVerticalGroup(
            timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(timeSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userTimeLabel)
                    .addComponent(userTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userTimeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(alternativeTimeSourceLabel)
                    .addComponent(alternativeTimeSourceRadioButton1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(alternativeTimeSourceRadioButton2)
                    .addComponent(userTimeTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userTimeButton2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        xadesPanel.setBorder(BorderFactory.createTitledBorder("Opcje XAdES"));

        // XAdES-BES is the preselected upgrade, so one of the four options is always selected when
        // the dialog opens.
        buttonGroup1.add(xadesBESRadioButton);
        xadesBESRadioButton.setSelected(true);
        xadesBESRadioButton.setText("Nie dołączaj dodatkowych informacji");
        xadesBESRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        buttonGroup1.add(xadesTRadioButton);
        xadesTRadioButton.setText("Oznakuj weryfikowany podpis czasem (XAdES-T)");
        xadesTRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        buttonGroup1.add(xadesCRadioButton);
        xadesCRadioButton.setText("Oznakuj weryfikowany podpis czasem, dołącz certyfikaty i listy CRL (XAdES-C)");
        xadesCRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        buttonGroup1.add(xadesARadioButton);
        xadesARadioButton.setText("Oznakuj weryfikowany podpis czasem, dołącz certyfikaty i listy CRL (XAdES-A)");
        xadesARadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Item events fire on both selection and deselection, so choosing any other XAdES option
        // hides the notice again.
        xadesARadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                xadesARadioButtonItemStateChanged(evt);
            }
        });

        xadesAMessageLabel.setForeground(new Color(255, 0, 0));
        xadesAMessageLabel.setText("<html><p align='justify'>UWAGA: format XAdES-A nie obejmuje kontrasygnat.</p></html>");
        xadesAMessageLabel.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout xadesPanelLayout = new GroupLayout(xadesPanel);
        xadesPanel.setLayout(xadesPanelLayout);
        // The four options sit on the left and the notice sits on the right in a fixed 157-pixel
        // column, with a stretchable gap of at least 94 pixels between them.
        xadesPanelLayout.setHorizontalGroup(
            xadesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(xadesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(xadesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(xadesBESRadioButton)
                    .addComponent(xadesTRadioButton)
                    .addComponent(xadesCRadioButton)
                    .addComponent(xadesARadioButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 94, Short.MAX_VALUE)
                .addComponent(xadesAMessageLabel, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The notice label is a parallel sibling of the button stack, so it spans the full panel
        // height of at least 102 pixels.
        xadesPanelLayout.setVerticalGroup(
            xadesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(xadesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(xadesBESRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesTRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesCRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesARadioButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(xadesAMessageLabel, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
        );

        pkcs7Panel.setBorder(BorderFactory.createTitledBorder("Opcje PKCS#7"));

        pkcs7TimestampCheckBox.setText("Oznakuj weryfikowany podpis czasem");
        pkcs7TimestampCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        GroupLayout pkcs7PanelLayout = new GroupLayout(pkcs7Panel);
        pkcs7Panel.setLayout(pkcs7PanelLayout);
        pkcs7PanelLayout.setHorizontalGroup(
            pkcs7PanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pkcs7PanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pkcs7TimestampCheckBox)
                .addContainerGap(455, Short.MAX_VALUE))
        );
        pkcs7PanelLayout.setVerticalGroup(
            pkcs7PanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pkcs7PanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pkcs7TimestampCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        exportPanel.setBorder(BorderFactory.createTitledBorder("Eksport danych"));

        exportCheckBox.setText("Eksportuj dane zawarte w pliku z podpisem");
        exportCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // A ChangeListener on a button also fires on rollover and press, not only on a tick
        // change. The handler only mirrors the tick state, so repeated calls leave the same state.
        exportCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                exportCheckBoxStateChanged(evt);
            }
        });

        // Read-only; the path is set only by the folder chooser or loaded from settings.
        exportFolderTextField.setEditable(false);

        exportFolderButton.setText("Wskaż");
        exportFolderButton.setPreferredSize(new Dimension(75, 23));
        exportFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportFolderButtonActionPerformed(evt);
            }
        });

        exportOnlySuccessCheckBox.setText("Tylko gdy weryfikacja podpisu zakończy się powodzeniem");
        exportOnlySuccessCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        GroupLayout exportPanelLayout = new GroupLayout(exportPanel);
        exportPanel.setLayout(exportPanelLayout);
        exportPanelLayout.setHorizontalGroup(
            exportPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(exportPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(exportPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(exportCheckBox)
                    .addGroup(exportPanelLayout.createSequentialGroup()
                        .addGap(17, 17, 17)
                        .addGroup(exportPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(exportOnlySuccessCheckBox)
                            .addGroup(exportPanelLayout.createSequentialGroup()
                                .addComponent(exportFolderTextField, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(exportFolderButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                )
                .addContainerGap())
        );
        // The folder field and its button share a baseline row between the export box and the
        // only-success box, indented 17 pixels under the export box horizontally.
        exportPanelLayout.setVerticalGroup(
            exportPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(exportPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(exportCheckBox, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(exportPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(exportFolderButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(exportFolderTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportOnlySuccessCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // jPanel1 gets a titled border with an empty title and holds only the CRL option.
        jPanel1.setBorder(BorderFactory.createTitledBorder(""));

        // The box is a negative option: ticking it stores verifyOnCRL as false on OK, and a stored
        // true loads as unticked.
        verifyOnCRLCheckBox.setText("wyłącz weryfikację ceryfikatów na liście CRL (dotyczy certyfikatów niekwalifikowanych)");
        verifyOnCRLCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(verifyOnCRLCheckBox)
                .addContainerGap(219, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(verifyOnCRLCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        cancelButton.setText("Anuluj");
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setText("OK");
        acceptButton.setPreferredSize(new Dimension(75, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        helpButton.setText("Pomoc");
        helpButton.setPreferredSize(new Dimension(75, 23));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Help sits at the left edge; OK and Cancel are pushed to the right by a gap of at least
        // 445 pixels that absorbs any extra width.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 445, Short.MAX_VALUE)
                .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(timeSourcePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(xadesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pkcs7Panel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(exportPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The five option panels are stacked at preferred height, and a stretchable gap of at
        // least 10 pixels keeps the button bar at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(timeSourcePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pkcs7Panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Packing here gives timeSourcePanel the real size the constructor reads before shrinking
        // it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handles both fallback buttons. Button 1 selected means system time, so the fallback date row
     * is disabled. Otherwise button 2 is selected, so the row is enabled and filled. Example:
     * choosing button 2 while userTime is null sets userTime to the current time and shows it in
     * yyyy-MM-dd HH:mm:ss form.
     */
    private void alternativeTimeSourceRadioButton1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_alternativeTimeSourceRadioButton1ItemStateChanged
        if (alternativeTimeSourceRadioButton1.isSelected()) {
            userTimeTextField2.setEnabled(false);
            userTimeButton2.setEnabled(false);
        } else {
            userTimeTextField2.setEnabled(true);
            userTimeButton2.setEnabled(true);
            if (userTime == null) {
                userTime = new Date();
            }
            userTimeTextField2.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        }
    }//GEN-LAST:event_alternativeTimeSourceRadioButton1ItemStateChanged

    /**
     * Edits the shared userTime from the fallback row. A null result from the date dialog leaves
     * userTime and the field unchanged. Only userTimeTextField2 is refreshed; the main row's field
     * is rewritten when the USER_TIME branch of the time-source handler runs.
     */
    private void userTimeButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_userTimeButton2ActionPerformed
        DateTimeDialog dialog = DialogFactory.getDateTimeDialog(userTime);
        dialog.setVisible(true);
        Date resultTmp = dialog.getDateTime();
        if (resultTmp != null) {
            userTime = resultTmp;
            userTimeTextField2.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        }
    }//GEN-LAST:event_userTimeButton2ActionPerformed

    /**
     * Same flow as the fallback picker, but refreshes the main user-time field. Because userTime
     * is shared, a date picked here also becomes the fallback date.
     */
    private void userTimeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_userTimeButtonActionPerformed
        DateTimeDialog dialog = DialogFactory.getDateTimeDialog(userTime);
        dialog.setVisible(true);
        Date resultTmp = dialog.getDateTime();
        if (resultTmp != null) {
            userTime = resultTmp;
            userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        }
    }//GEN-LAST:event_userTimeButtonActionPerformed

	/**
	 * Shows exactly one control group per source. SYSTEM_TIME hides all date rows. USER_TIME shows
	 * the main date row and seeds userTime with the current time if it is null. TIMESTAMP and
	 * SIGNING_TIME show the fallback block.
	 */
	private void timeSourceComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_timeSourceComboBoxItemStateChanged
		TimeSource timeSource = (TimeSource) timeSourceComboBox.getSelectedItem();
		if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
			userTimeLabel.setVisible(false);
			userTimeTextField.setVisible(false);
			userTimeButton.setVisible(false);
			alternativeTimeSourceLabel.setVisible(false);
			alternativeTimeSourceRadioButton1.setVisible(false);
			alternativeTimeSourceRadioButton2.setVisible(false);
			userTimeTextField2.setVisible(false);
			userTimeButton2.setVisible(false);
		} else if (timeSource.equals(TimeSource.USER_TIME)) {
			userTimeLabel.setVisible(true);
			userTimeTextField.setVisible(true);
			userTimeButton.setVisible(true);
			alternativeTimeSourceLabel.setVisible(false);
			alternativeTimeSourceRadioButton1.setVisible(false);
			alternativeTimeSourceRadioButton2.setVisible(false);
			userTimeTextField2.setVisible(false);
			userTimeButton2.setVisible(false);
			if (userTime == null) {
				userTime = new Date();
			}
			userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
		} else if (timeSource.equals(TimeSource.TIMESTAMP) || timeSource.equals(TimeSource.SIGNING_TIME)) {
			userTimeLabel.setVisible(false);
			userTimeTextField.setVisible(false);
			userTimeButton.setVisible(false);
			alternativeTimeSourceLabel.setVisible(true);
			alternativeTimeSourceRadioButton1.setVisible(true);
			alternativeTimeSourceRadioButton2.setVisible(true);
			userTimeTextField2.setVisible(true);
			userTimeButton2.setVisible(true);
			// Re-entering TIMESTAMP or SIGNING_TIME always resets the fallback to system time, so
			// a user-time fallback must be reselected or reloaded afterwards. If button 1 was
			// already selected no event fires, so the next two lines disable the fallback row
			// explicitly.
			alternativeTimeSourceRadioButton1.setSelected(true);
			userTimeTextField2.setEnabled(false);
			userTimeButton2.setEnabled(false);
		}

		// Only the two sources that read a time out of the signature get an explanation. For the
		// others the description is cleared to null.
		if (timeSource.equals(TimeSource.TIMESTAMP)) {
			descriptionLabel.setText("<html><p align='justify'>"
					+ ResourceManager.getString(VerificationSettingsDialog.class, "message.timeSource.timeStampTime")
					+ "</p></html>");
		} else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
			descriptionLabel.setText("<html><p align='justify'>"
					+ ResourceManager.getString(VerificationSettingsDialog.class, "message.timeSource.signingTime")
					+ "</p></html>");
		} else {
			descriptionLabel.setText(null);
		}
	}

    /**
     * Leaves result as it was, so getSettingsWrapper returns null after Cancel.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Writes into the settings object only when one was set; without one, OK simply closes and
     * result stays null. For SYSTEM_TIME neither the user time nor the fallback is written, so
     * earlier values on the object remain. For USER_TIME only the user time is written.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        if (settingsWrapper != null) {
            settingsWrapper.setTimeSource((TimeSource) timeSourceComboBox.getSelectedItem());
            if (settingsWrapper.getTimeSource().equals(TimeSource.USER_TIME)) {
                settingsWrapper.setUserTime(userTime);
            } else if (settingsWrapper.getTimeSource().equals(TimeSource.TIMESTAMP)
                    || settingsWrapper.getTimeSource().equals(TimeSource.SIGNING_TIME)) {
                // For time-stamp or signing-time sources the fallback comes from the radio pair.
                // The user time is stored only with the user-time fallback; with the system-time
                // fallback the object's previous user time is kept.
                if (alternativeTimeSourceRadioButton1.isSelected()) {
                    settingsWrapper.setAlternativeTimeSource(TimeSource.SYSTEM_TIME);
                } else {
                    settingsWrapper.setAlternativeTimeSource(TimeSource.USER_TIME);
                    settingsWrapper.setUserTime(userTime);
                }
            }

            // Maps the single selected XAdES button to its SignatureType. If none matched, the
            // object's previous upgrade value would be left unchanged.
            if (xadesBESRadioButton.isSelected()) {
                settingsWrapper.setXAdESUpgrade(SignatureType.XAdES_BES);
            } else if (xadesTRadioButton.isSelected()) {
                settingsWrapper.setXAdESUpgrade(SignatureType.XAdES_T);
            } else if (xadesCRadioButton.isSelected()) {
                settingsWrapper.setXAdESUpgrade(SignatureType.XAdES_C);
            } else if (xadesARadioButton.isSelected()) {
                settingsWrapper.setXAdESUpgrade(SignatureType.XAdES_A);
            }

            settingsWrapper.setPKCS7Timestamp(pkcs7TimestampCheckBox.isSelected());

            // With export off, the folder is stored as null and only-success as false, whatever
            // the disabled controls show. With export on, the field text is stored as it stands,
            // even if no folder was chosen.
            if (exportCheckBox.isSelected()) {
                settingsWrapper.setExportFolder(exportFolderTextField.getText());
                settingsWrapper.setExportOnlySuccess(exportOnlySuccessCheckBox.isSelected());
            }
            else {
                settingsWrapper.setExportFolder(null);
                settingsWrapper.setExportOnlySuccess(false);
            }

            // Inverted on purpose to match the negatively worded checkbox; setSettingsWrapper
            // applies the same inversion when loading.
            settingsWrapper.setVerifyOnCRL(!verifyOnCRLCheckBox.isSelected());

            // The result is the same instance the caller passed in, now updated.
            result = settingsWrapper;
        }
        dispose();
    }//GEN-LAST:event_acceptButtonActionPerformed

    /**
     * Keeps the folder field, the folder button and the only-success box enabled only while export
     * is ticked. Clearing the text and unticking only-success on disable means re-enabling starts
     * from an empty state. It is called from the constructor, from the checkbox listener and from
     * setSettingsWrapper.
     */
    private void exportCheckBoxStateChanged(ChangeEvent evt) {//GEN-FIRST:event_exportCheckBoxStateChanged
        exportFolderTextField.setEnabled(exportCheckBox.isSelected());
        exportFolderButton.setEnabled(exportCheckBox.isSelected());
        exportOnlySuccessCheckBox.setEnabled(exportCheckBox.isSelected());
        if (!exportFolderTextField.isEnabled()){
            exportFolderTextField.setText(null);
        }
        if (!exportOnlySuccessCheckBox.isEnabled()){
            exportOnlySuccessCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_exportCheckBoxStateChanged

    /**
     * A null directory from the chooser leaves the current path unchanged.
     */
    private void exportFolderButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exportFolderButtonActionPerformed
        OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog("VerificationSettings");
        dialog.setVisible(true);
        File dir = dialog.getDirectory();
        if (dir != null) {
            exportFolderTextField.setText(dir.getAbsolutePath());
        }
    }//GEN-LAST:event_exportFolderButtonActionPerformed

    /**
     * Opens help with this dialog as its owner.
     */
    private void helpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        HelpUtil.showHelp(this);
    }//GEN-LAST:event_helpButtonActionPerformed

    /**
     * Shows the red XAdES-A notice only while that option is selected.
     */
    private void xadesARadioButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_xadesARadioButtonItemStateChanged
        xadesAMessageLabel.setVisible(xadesARadioButton.isSelected());
    }//GEN-LAST:event_xadesARadioButtonItemStateChanged

	/**
	 * Ustawia konfigurację weryfikacji.
	 *
	 * @param settings
	 *            obiekt konfiguracji
	 */
	public void setSettingsWrapper(VerificationSettings settings) {
		// Must be called before the modal dialog is shown, since setVisible blocks until it
		// closes. A null argument loads nothing and makes OK a plain close.
		this.settingsWrapper = settings;
		if (settingsWrapper != null) {
			// Selects the stored time source by equality. setSelectedIndex fires item events,
			// which update the visible rows. With no match, or when index 0 is already selected,
			// no event fires and the constructor's TIMESTAMP layout stays.
			for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
				TimeSource timeSource = (TimeSource) timeSourceComboBox.getModel().getElementAt(i);
				if (timeSource.equals(settingsWrapper.getTimeSource())) {
					timeSourceComboBox.setSelectedIndex(i);
					break;
				}
			}

			// Applies to every source except SYSTEM_TIME, including a null one. The stored user
			// time, or the current time if none is stored, is written back to the caller's object
			// at once, so the object changes even if the dialog is later cancelled.
			if (!TimeSource.SYSTEM_TIME.equals(settings.getTimeSource())) {
				userTime = settings.getUserTime();
				if (userTime == null) {
					userTime = new Date();
				}
				userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
				settingsWrapper.setUserTime(userTime);
			}

			// A stored user-time fallback selects the second alternative button. This deselects the
			// first one, whose listener enables the fallback field and button and shows userTime.
			if ((TimeSource.TIMESTAMP.equals(settingsWrapper.getTimeSource())
					|| TimeSource.SIGNING_TIME.equals(settingsWrapper.getTimeSource()))
					&& TimeSource.USER_TIME.equals(settingsWrapper.getAlternativeTimeSource())) {
				// Must come after the combo selection above, because selecting TIMESTAMP or
				// SIGNING_TIME resets the fallback to system time and would undo this choice.
				alternativeTimeSourceRadioButton2.setSelected(true);
			}

			// getXAdESUpgrade must not be null, since equals is called on its result. Selecting
			// XAdES-A here also fires its listener, which shows the notice.
			if (settingsWrapper.getXAdESUpgrade().equals(SignatureType.XAdES_BES)) {
				xadesBESRadioButton.setSelected(true);
				xadesTRadioButton.setSelected(false);
				xadesCRadioButton.setSelected(false);
				xadesARadioButton.setSelected(false);
			} else if (settingsWrapper.getXAdESUpgrade().equals(SignatureType.XAdES_T)) {
				xadesBESRadioButton.setSelected(false);
				xadesTRadioButton.setSelected(true);
				xadesCRadioButton.setSelected(false);
				xadesARadioButton.setSelected(false);
			} else if (settingsWrapper.getXAdESUpgrade().equals(SignatureType.XAdES_C)) {
				xadesBESRadioButton.setSelected(false);
				xadesTRadioButton.setSelected(false);
				xadesCRadioButton.setSelected(true);
				xadesARadioButton.setSelected(false);
			} else if (settingsWrapper.getXAdESUpgrade().equals(SignatureType.XAdES_A)) {
				xadesBESRadioButton.setSelected(false);
				xadesTRadioButton.setSelected(false);
				xadesCRadioButton.setSelected(false);
				xadesARadioButton.setSelected(true);
			}

			// Loads the PKCS#7 time-stamp flag directly into its checkbox.
			pkcs7TimestampCheckBox.setSelected(settingsWrapper.isPKCS7Timestamp());

			// A non-empty stored folder turns export on. Ticking the box fires its change
			// listener, which enables the field before the path is filled in.
			if (!StringUtil.isEmpty(settingsWrapper.getExportFolder())) {
				exportCheckBox.setSelected(true);
				exportFolderTextField.setText(settingsWrapper.getExportFolder());
				exportOnlySuccessCheckBox.setSelected(settingsWrapper.isExportOnlySuccess());
			} else {
				// Unticking fires the listener, which clears the folder and the only-success box.
				exportCheckBox.setSelected(false);
			}
			// Called explicitly as well, because setSelected fires no change when the tick state
			// is already the requested one.
			exportCheckBoxStateChanged(null);
			
			// Inverted load of the CRL flag: true is shown as unticked.
			verifyOnCRLCheckBox.setSelected(!settingsWrapper.isVerifyOnCRL());
		}
	}

    /**
     * Zwraca skonfigurowany obiekt settingsWrapper.
     *
     * @return obiekt settingsWrapper.
     */
    public VerificationSettings getSettingsWrapper() {
        // Null until OK is pressed with settings present; otherwise it is the same object passed
        // to setSettingsWrapper.
        return result;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup alternativeTimeSourceButtonGroup;
    private JLabel alternativeTimeSourceLabel;
    /**
     * System-time fallback button; selected by default whenever the TIMESTAMP or SIGNING_TIME rows
     * are shown.
     */
    private JRadioButton alternativeTimeSourceRadioButton1;
    /**
     * User-time fallback button. It has no listener of its own and works through the first
     * button's deselect event.
     */
    private JRadioButton alternativeTimeSourceRadioButton2;
    private JButton acceptButton;
    private JPanel bottomPanel;
    /**
     * Group of the four XAdES upgrade buttons.
     */
    private ButtonGroup buttonGroup1;
    private JButton cancelButton;
    private JLabel descriptionLabel;
    private JCheckBox exportCheckBox;
    private JPanel exportPanel;
    private JButton exportFolderButton;
    private JTextField exportFolderTextField;
    private JButton helpButton;
    private JCheckBox pkcs7TimestampCheckBox;
    private JPanel pkcs7Panel;
    /**
     * Holds only the CRL checkbox.
     */
    private JPanel jPanel1;
    private JCheckBox exportOnlySuccessCheckBox;
    /**
     * Raw type; the items are TimeSource values and are cast on every read.
     */
    private JComboBox timeSourceComboBox;
    private JPanel timeSourcePanel;
    private JButton userTimeButton;
    private JButton userTimeButton2;
    private JLabel userTimeLabel;
    /**
     * Shows userTime in the USER_TIME row.
     */
    private JTextField userTimeTextField;
    /**
     * Shows the same userTime in the fallback row; it is refreshed by its own button or by the
     * fallback listener.
     */
    private JTextField userTimeTextField2;
    private JCheckBox verifyOnCRLCheckBox;
    /**
     * Red notice shown only while XAdES-A is selected.
     */
    private JLabel xadesAMessageLabel;
    private JRadioButton xadesARadioButton;
    private JRadioButton xadesBESRadioButton;
    private JRadioButton xadesCRadioButton;
    private JPanel xadesPanel;
    private JRadioButton xadesTRadioButton;
    // End of variables declaration//GEN-END:variables
}
