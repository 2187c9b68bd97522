/*
 * Swing panel for checking a verification task whose signature is a PKCS#7 timestamp: it shows
 * HTML details of the timestamp, lets the user pick the file the timestamp covers, and lets the
 * user choose the time used for verification. The constructor rejects any other signature type,
 * builds the components, loads the stored time source and data file from the task object, and then
 * syncs the time fields once. The field userTime is shared by the combo handler, the edit button
 * and updateObjectSignature. The chosen data file is written to the task object as soon as it is
 * picked, while the time settings reach it only when updateObjectSignature is called.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.SzafirDateTimeDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;

public class TimestampSettingsPanel extends AbstractSettingsPanel {

    private static final Logger logger = Logger.getLogger(TimestampSettingsPanel.class.getName());
    /**
     * Model for the time-source combo box, filled by the constructor with exactly two entries:
     * system time first, then user time.
     */
    private DefaultComboBoxModel timeSourceModel = null;
    /**
     * Date shown in userTimeTextField. It is null while system time is selected, and it is copied
     * to the task object by updateObjectSignature.
     */
    private Date userTime = null;

    /**
     * Creates new form TimestampSettingsPanel
     */
    public TimestampSettingsPanel(
            VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
        super(objectSignature, buttonStateListenerMap);

        SignatureType signatureType = objectSignature.getSignature().getSignatureType();
        // The guard runs before any component is built, so a wrong signature type never yields a
        // half-built panel.
        if (SignatureType.TIMESTAMP_P7 != signatureType) {
            throw new IllegalArgumentException("SignatureType is " + signatureType.name());
        }

        initComponents();
        // Must follow initComponents, because it reads the borders created there and casts them to
        // TitledBorder to replace their titles.
        setRes2Component();

        SignatureWrapper signature = objectSignature.getSignature();

        // INFO_WIDTH is inherited; it is passed to CryptoHelper along with the signature to shape
        // the HTML text of the label.
        signatureInfoLabel.setText(CryptoHelper.getTimestampHTMLInfo(signature, INFO_WIDTH));

        //selektor dla źródła czasu
        timeSourceModel = new DefaultComboBoxModel();
        timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
        timeSourceModel.addElement(TimeSource.USER_TIME);
        timeSourceComboBox.setModel(timeSourceModel);
        // Selects the entry equal to the task's stored time source. If none matches, for example
        // when the stored source is null, the first entry added (system time) stays selected,
        // because DefaultComboBoxModel selects its first element on insertion.
        for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
            TimeSource timeSource = (TimeSource) timeSourceComboBox.getModel().getElementAt(i);
            if (timeSource.equals(objectSignature.getTimeSource())) {
                timeSourceComboBox.setSelectedIndex(i);
                break;
            }
        }

        userTime = objectSignature.getUserTime();

        // A direct call with a null event, because the handler ignores its argument. This syncs
        // the enabled state and text of the user-time controls with the initial selection even
        // when no selection event fired.
        timeSourceComboBoxItemStateChanged(null);

        dataForTSTextField.setEnabled(true);
        dataForTSButton.setEnabled(true);
        // The data path is shown only if the task already holds data; otherwise the read-only
        // field stays empty until the user picks a file.
        if (objectSignature.getDataForSign() != null) {
            dataForTSTextField.setText(objectSignature.getDataForSign().toString());
        }

    }

    /**
     * Replaces the hard-coded Polish texts set in initComponents with localized strings. The
     * time-source title is looked up under AbstractSettingsPanel, not this class.
     */
    private void setRes2Component() {
        dataForTSButton.setText(ResourceManager.getString("button.indicate"));
        userTimeButton.setText(ResourceManager.getString("button.edit"));
        ((TitledBorder) tsInfoPanel.getBorder()).setTitle(ResourceManager.getString(TimestampSettingsPanel.class, "timestampInfoPanel"));
        ((TitledBorder) dataPanel.getBorder()).setTitle(ResourceManager.getString(TimestampSettingsPanel.class, "dataPanel"));
        ((TitledBorder) timeSourcePanel.getBorder()).setTitle(ResourceManager.getString(AbstractSettingsPanel.class, "timeSourcePanel"));
    }

    @Override
    public void updateObjectSignature() {
        VerificationTaskObjectSignature objectSignature = getObjectSignature();
        objectSignature.setTimeSource((TimeSource) timeSourceComboBox.getSelectedItem());
        objectSignature.setUserTime(userTime);
        objectSignature.setTargetSignatureType(null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        tsInfoPanel = new JPanel();
        signatureInfoScrollPane = new JScrollPane();
        signatureInfoLabel = new JLabel();
        dataPanel = new JPanel();
        dataForTSTextField = new JTextField();
        dataForTSButton = new JButton();
        timeSourcePanel = new JPanel();
        timeSourceComboBox = new JComboBox();
        userTimeTextField = new JTextField();
        userTimeButton = new JButton();

        // Minimum and preferred size are the same, so the enclosing layout does not shrink the
        // panel below 295 by 375.
        setMinimumSize(new Dimension(295, 375));
        setPreferredSize(new Dimension(295, 375));
        tsInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Informacje o znaczniku czasu", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        tsInfoPanel.setFont(new Font("Arial", Font.PLAIN, 11));

        signatureInfoScrollPane.setBorder(null);

        signatureInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        signatureInfoLabel.setText("Info");
        signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        // The label sits inside a scroll pane, so long timestamp details scroll instead of
        // stretching the panel.
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        GroupLayout tsInfoPanelLayout = new GroupLayout(tsInfoPanel);
        tsInfoPanel.setLayout(tsInfoPanelLayout);
        tsInfoPanelLayout.setHorizontalGroup(
                tsInfoPanelLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
        );
        tsInfoPanelLayout.setVerticalGroup(
                tsInfoPanelLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
        );

        dataPanel.setBorder(BorderFactory.createTitledBorder(null, "Oznakowane dane", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        dataPanel.setFont(new Font("Arial", Font.PLAIN, 11));

        // Not editable; its text changes only through the file chooser in
        // dataForTSButtonActionPerformed.
        dataForTSTextField.setEditable(false);
        dataForTSTextField.setFont(new Font("Arial", Font.PLAIN, 11));

        dataForTSButton.setFont(new Font("Arial", Font.PLAIN, 11));
        dataForTSButton.setText("Wskaż");
        dataForTSButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dataForTSButtonActionPerformed(evt);
            }
        });

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
                dataPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, dataPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(dataForTSTextField, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                .addGap(6, 6, 6)
                .addComponent(dataForTSButton))
        );
        dataPanelLayout.setVerticalGroup(
                dataPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(dataPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(dataForTSButton)
                .addComponent(dataForTSTextField,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE))
        );

        timeSourcePanel.setBorder(BorderFactory.createTitledBorder(null, "Źródło czasu do weryfikacji", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        timeSourcePanel.setFont(new Font("Arial", Font.PLAIN, 11));

        timeSourceComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        timeSourceComboBox.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // Swing fires this listener for both the deselected and the selected item on each change.
        // The handler reads only the current selection, so the second call repeats the same
        // result.
        timeSourceComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                timeSourceComboBoxItemStateChanged(evt);
            }
        });

        // Not editable; dates come from the source chosen in the combo box or from the date-time
        // dialog.
        userTimeTextField.setEditable(false);
        userTimeTextField.setFont(new Font("Arial", Font.PLAIN, 11));

        userTimeButton.setFont(new Font("Arial", Font.PLAIN, 11));
        userTimeButton.setText("Zmień");
        userTimeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                userTimeButtonActionPerformed(evt);
            }
        });

        GroupLayout timeSourcePanelLayout = new GroupLayout(timeSourcePanel);
        timeSourcePanel.setLayout(timeSourcePanelLayout);
        timeSourcePanelLayout.setHorizontalGroup(
                timeSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(timeSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, timeSourcePanelLayout.createSequentialGroup()
                .addComponent(userTimeTextField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                .addGap(6, 6, 6)
                .addComponent(userTimeButton))
                .addComponent(timeSourceComboBox, 0, 243, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        timeSourcePanelLayout.setVerticalGroup(
                timeSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addComponent(timeSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addGroup(timeSourcePanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(userTimeButton)
                .addComponent(userTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(tsInfoPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(timeSourcePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(tsInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(dataPanel,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(timeSourcePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }

    private void dataForTSButtonActionPerformed(ActionEvent evt) {
        // Opens a single-file chooser; getSelectedFile gives null when nothing was chosen, which
        // leaves everything unchanged.
        OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel",null);
        dialog.setVisible(true);
        File f = dialog.getSelectedFile();
        if (f != null) {
            try {
                // The resource identifier and the file hash are both computed before
                // setDataForSign is called. If either throws, the task object keeps its previous
                // data and the failure is only logged.
                getObjectSignature().setDataForSign(ResourceIdentifier.toResource(f), CryptoHelper.getHash(f));
                dataForTSTextField.setText(getObjectSignature().getDataForSign().toString());
                // Notifies the listeners from the superclass map, since picking data can change
                // which wizard buttons are allowed.
                changeButtonState();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Problem ze wskazaniem danych.", ex);
            }
        }
    }

    private void timeSourceComboBoxItemStateChanged(ItemEvent evt) {
        // The cast assumes every model entry is a TimeSource. The selection is never null here,
        // because the model is never empty.
        TimeSource timeSource = (TimeSource) timeSourceComboBox.getSelectedItem();
        if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
            userTimeTextField.setEnabled(false);
            userTimeButton.setEnabled(false);
            // System time carries no explicit date, so userTime is cleared and both user-time
            // controls are disabled.
            userTime = null;
        } else {
            userTimeTextField.setEnabled(true);
            if (timeSource.equals(TimeSource.USER_TIME)) {
                // Reloads the date stored on the task object. Switching to system time and back
                // therefore replaces an edit that updateObjectSignature has not yet saved.
                userTime = getObjectSignature().getUserTime();
                userTimeButton.setEnabled(true);
            } else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
                // A time taken from the signature itself is shown but cannot be edited, so the
                // edit button is disabled.
                userTime = getObjectSignature().getSignature().getSigningTime();
                userTimeButton.setEnabled(false);
            } else if (timeSource.equals(TimeSource.TIMESTAMP)) {
                userTime = getObjectSignature().getSignature().getSignatureTimeStamp().getTimeStampTime();
                userTimeButton.setEnabled(false);
            }
            // Any non-system source with no date falls back to the current moment. After this,
            // userTime can be null only when system time is selected.
            if (userTime == null) {
                userTime = new Date();
            }
        }
        if (userTime != null) {
            // Shows the date with a 24-hour clock and second precision, the same pattern
            // userTimeButtonActionPerformed uses to parse it back.
            userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        } else {
            userTimeTextField.setText(null);
        }
    }

    private void userTimeButtonActionPerformed(ActionEvent evt) {
        // Opens the date-time dialog at the date currently shown, or at the current moment if the
        // field cannot be parsed, for example when it is empty.
        Date tmpTime;
        try {
            // Parsing text rather than reading userTime keeps the dialog on exactly what the user
            // sees.
            tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception ex) {
            tmpTime = new Date();
        }
        SzafirDateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);
        dialog.setVisible(true);
        // A null result leaves both the field and userTime as they were.
        tmpTime = dialog.getDateTime();
        if (tmpTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
            // Stored only in this panel; the task object sees the new date after
            // updateObjectSignature runs.
            userTime = tmpTime;
        }
    }
    /**
     * The component fields are created only in initComponents and must not be used before the
     * constructor calls it.
     */
    private JButton dataForTSButton;
    private JTextField dataForTSTextField;
    private JPanel dataPanel;
    private JLabel signatureInfoLabel;
    private JScrollPane signatureInfoScrollPane;
    private JComboBox timeSourceComboBox;
    private JPanel timeSourcePanel;
    private JPanel tsInfoPanel;
    private JButton userTimeButton;
    private JTextField userTimeTextField;
}
