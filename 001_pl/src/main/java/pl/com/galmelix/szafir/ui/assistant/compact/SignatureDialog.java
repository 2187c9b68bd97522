/*
 * A Swing dialog where the user picks a configuration profile and a signature format, fills in
 * data for one SignatureTask, and hands that task to TaskManager to run. The constructor builds
 * the widgets, applies resource texts, takes the task from the caller or from the active profile's
 * template, and then selects the matching format radio button. Radio and combo box item events
 * lead into formatButtonItemStateChanged, which adjusts the task format, swaps in a
 * format-specific parameters panel and calls taskParamsChange. taskParamsChange picks the standard
 * or enveloped data panel and forwards the change to it. The task is exposed through
 * getSignatureTask and is replaced whenever another profile is chosen; Finish runs it, and the
 * hidden save button writes the current format choices back into the selected profile.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.DefaultSignatureProperties;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.SignatureProperties;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.help.HelpKeyAction;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureFormatPanel;
import pl.com.galmelix.szafir.ui.config.ConfigHelper;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.MessageDialog;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Implements the three callback interfaces itself, and every sub-panel it creates is constructed
 * with this same instance for both arguments. The editable state is the task plus the two
 * swappable panels; the remaining fields are widgets built by initComponents.
 */
public class SignatureDialog extends AbstractDialog
     implements ITaskParamsChangeListener, ISignatureDataButtonListener, ISignatureDialogHelper {

    /**
     * The task being edited, reassigned by the constructor and by each profile change. It must be
     * non-null before initGUI runs, because the radio selection there fires the format handler,
     * which reads and may change it.
     */
    private SignatureTask task = null;
    /**
     * The format-specific parameters panel currently inside formatParamsPanel; a new one is built
     * on every handled format event.
     */
    private JPanel formatParamsContentPanel = null;
    /**
     * The standard or enveloped data panel inside dataPanel. initGUI creates it before selecting a
     * radio, because that selection reaches taskParamsChange, which calls into it.
     */
    private AbstractSignatureDataPanel  signatureDataPanel = null;
    private HelpKeyAction helpAction = null;

    private static final Logger logger = Logger.getLogger(SignatureDialog.class.getName());

    /**
     * Opens the dialog with a new task built from the active profile's signature template.
     */
    public SignatureDialog(Frame parent) {
        this(parent, null);
    }

    /**
     * Order matters: widgets must exist before their texts are set, and the task must be assigned
     * before initGUI, whose radio selection fires the format handler that reads and may change it.
     * packAndCenterByFrame runs last, after initGUI has installed the real panels.
     */
    public SignatureDialog(Frame parent, SignatureTask taskWrapper) {
        super(parent, true);

        if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "SignatureDialog()");
        }

        initComponents();

        setRes2Component();
        addEscapeAction();

        helpAction = new HelpKeyAction(getClass());
        HelpUtil.addHelpAction(this, helpAction);

        // A null argument means the dialog starts from the active profile, whose signature task
        // template is passed to a new SignatureTask.
        if (taskWrapper == null) {
            task = new SignatureTask(ConfigManager.getInstance().
                                     getActiveProfile().
                                     getSignatureProperties().
                                     getSignatureTaskTemplate());
        }
        else {
            // A supplied task is kept as the same object, so the format handler edits the caller's
            // task in place until a profile change replaces it.
            task = taskWrapper;
        }

        initGUI();

        packAndCenterByFrame();
    }

    /**
     * Replaces the placeholder texts from initComponents with resource strings, adding a leading
     * space to border titles. The casts to TitledBorder hold because initComponents gives
     * formatPanel and dataPanel borders from createTitledBorder. Of the four radio labels, only
     * the PAdES one is taken from resources.
     */
    private void setRes2Component() {
        setTitle(ResourceManager.getString(SignatureDialog.class, "title"));

        configLabel.setText(
            ResourceManager.getString(SignatureDialog.class, "configPanel.border.title") + ":  ");
        saveConfigButton.setText(
            ResourceManager.getString(SignatureDialog.class, "formatParamsPanel.saveButton"));

        ((TitledBorder) formatPanel.getBorder()).setTitle(" " + ResourceManager.getString(
            SignatureFormatPanel.class, "formatPanel.border.title"));
        ((TitledBorder) dataPanel.getBorder()).setTitle(" " + ResourceManager.getString(
            SignatureDialog.class, "dataPanel.border.title"));

        padesButton.setText(ResourceManager.getString(SignatureFormatPanel.class,
                                                      "padesRadioButton.label"));

        helpButton.setText(ResourceManager.getString("button.help"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        finishButton.setText(ResourceManager.getString("button.finish"));

        UIHelper.setFontBold((TitledBorder) formatPanel.getBorder());
        UIHelper.setFontBold((TitledBorder) dataPanel.getBorder());
    }

    /**
     * Installs the standard data panel, selects the radio matching the task format, then fills the
     * profile combo box. Since no radio in the group starts selected, setSelected(true) fires a
     * SELECTED event, so formatButtonItemStateChanged builds the parameters panel and calls
     * taskParamsChange; that is why the data panel must already exist here.
     */
    private void initGUI() {
        signatureDataPanel = new SignatureStandardDataPanel(this, this);
        dataPanel.removeAll();
        dataPanel.add(signatureDataPanel);

        if (task.getFormat().isPKCS7()) {
            pkcs7Button.setSelected(true);
        }
        else if (task.getFormat().isXAdES()) {
            xadesButton.setSelected(true);
        }
        else if (task.getFormat().isPADES()) {
            padesButton.setSelected(true);
        }
        else if (task.getFormat().isASIC()) {
            asicsButton.setSelected(true);
        }
        else {
            // A format outside the four families makes the constructor itself throw, so no dialog
            // is produced for such a task.
            throw new RuntimeException("Format is incorrect");
        }

        ConfigManager configManager = ConfigManager.getInstance();
        String[] profileList = configManager.getProfileNames();
        DefaultComboBoxModel configComboBoxModel = new DefaultComboBoxModel();
        // The code treats a combo index as a profile index for getProfile, which holds as long as
        // getProfileNames lists profiles in that same order.
        for (int i = 0; i < profileList.length; i++) {
            configComboBoxModel.addElement(profileList[i]);
        }
        // The active profile is selected in the model before it is installed, so no item event
        // fires and the task passed to the constructor is kept.
        configComboBoxModel.setSelectedItem(
            configComboBoxModel.getElementAt(configManager.getActiveProfileIndex()));
        configComboBox.setModel(configComboBoxModel);
        // The index is already selected, so this fires no item events.
        configComboBox.setSelectedIndex(configManager.getActiveProfileIndex());
        // The save button is hidden here, but taskParamsChange still keeps its enabled state
        // current.
        saveConfigButton.setVisible(false);
    }

    /**
     * Receives null from formatButtonItemStateChanged after each format change, or a parameter
     * name. For envelopedSignature it rebuilds the data panel as enveloped or standard from the
     * task flag; for any other value it falls back to the standard panel only when an enveloped
     * one is showing and the format is no longer XAdES. The param is then forwarded to the current
     * data panel, and the save button state is recomputed.
     */
    public void taskParamsChange(String param) {
        if ((param != null) && "envelopedSignature".equals(param)) {
            if (task.isEnvelopedSignature()) {
                signatureDataPanel = new SignatureEnvelopedDataPanel(this, this);
            }
            else {
                signatureDataPanel = new SignatureStandardDataPanel(this, this);
            }

            // Swapping a child of a displayed container needs revalidate and repaint for the new
            // panel to be laid out and drawn.
            dataPanel.removeAll();
            dataPanel.add(signatureDataPanel);
            dataPanel.revalidate();
            dataPanel.repaint();
        }
        else if (signatureDataPanel != null) {
            // Example: switching from XAdES with an enveloped panel to CAdES arrives here with
            // null, finds an enveloped panel and a non-XAdES format, and restores the standard
            // panel.
            if (signatureDataPanel instanceof SignatureEnvelopedDataPanel &&
                !task.getFormat().isXAdES()) {
                signatureDataPanel = new SignatureStandardDataPanel(this, this);
                dataPanel.removeAll();
                dataPanel.add(signatureDataPanel);
                dataPanel.revalidate();
                dataPanel.repaint();
            }
        }

        signatureDataPanel.taskParamsChange(param);

        // Saving is disabled for XAdES with multiple, counter or enveloped signing, and for CAdES
        // with multiple signing. Example: XAdES with counter-signing disables it; CAdES with a
        // timestamp but no multiple signing keeps it enabled.
        if ((task.getFormat().isXAdES() && (task.isMultipleSignature() ||
                task.isCounterSignature() || task.isEnvelopedSignature())) ||
                (task.getFormat().isPKCS7() && (task.isMultipleSignature()))) {
            saveConfigButton.setEnabled(false);
        }
        else {
            saveConfigButton.setEnabled(true);
        }
    }

    /**
     * Builds all widgets with GroupLayout and placeholder texts, wires each listener to its
     * handler method and packs once. It must run before anything touches a widget field, because
     * every widget field is assigned only here.
     */
    private void initComponents() {
        formatButtonGroup = new ButtonGroup();
        finishButtonGroup = new ButtonGroup();
        configPanel = new JPanel();
        configComboBox = new JComboBox();
        saveConfigButton = new JButton();
        configLabel = new JLabel();
        topPanel = new JPanel();
        formatPanel = new JPanel();
        pkcs7Button = new JRadioButton();
        xadesButton = new JRadioButton();
        padesButton = new JRadioButton();
        asicsButton = new JRadioButton();
        formatParamsPanel = new JPanel();
        dataPanel = new JPanel();
        bottomPanel = new JPanel();
        cancelButton = new JButton();
        helpButton = new JButton();
        finishButton = new JButton();
        jSeparator1 = new JSeparator();

        // Closing the window disposes it without running the task, the same outcome as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        configPanel.setBorder(BorderFactory.createTitledBorder(""));

        // Placeholder items only; initGUI installs a model holding the real profile names.
        configComboBox.setModel(new DefaultComboBoxModel(new String[] {
            "Item 1", "Item 2", "Item 3", "Item 4"}));
        // Every ItemEvent from the combo box, deselected as well as selected, reaches the handler.
        configComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                configComboBoxItemStateChanged(evt);
            }
        });

        saveConfigButton.setText("Zapisz ustawienia");
        saveConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveConfigButtonActionPerformed(evt);
            }
        });

        // ORing BOLD into the current style keeps any other style bits of the label font.
        configLabel.setFont(configLabel.getFont().deriveFont(configLabel.getFont().
                                                             getStyle() | Font.BOLD));
        configLabel.setText("Ustawienia: ");

        GroupLayout configPanelLayout = new GroupLayout(configPanel);
        configPanel.setLayout(configPanelLayout);
        // The combo box is fixed at 375 pixels and the stretchable gap pushes the save button to
        // the right edge.
        configPanelLayout.setHorizontalGroup(
            configPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(configPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(configLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(configComboBox, GroupLayout.PREFERRED_SIZE, 375, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 284, Short.MAX_VALUE)
                .addComponent(saveConfigButton)
                .addContainerGap())
        );
        configPanelLayout.setVerticalGroup(
            configPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(configPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(saveConfigButton)
                .addComponent(configLabel)
                .addComponent(configComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        topPanel.setPreferredSize(new Dimension(0, 156));

        formatPanel.setBorder(BorderFactory.createTitledBorder(" Format podpisu: "));

        // All four format radios share one ButtonGroup, so selecting one deselects the previous
        // one; the resulting DESELECTED event is ignored by formatButtonItemStateChanged.
        formatButtonGroup.add(pkcs7Button);
        pkcs7Button.setText("CAdES (PKCS#7)");
        pkcs7Button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pkcs7Button.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                pkcs7ButtonItemStateChanged(evt);
            }
        });

        formatButtonGroup.add(xadesButton);
        xadesButton.setText("XAdES");
        xadesButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        xadesButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                xadesButtonItemStateChanged(evt);
            }
        });

        formatButtonGroup.add(padesButton);
        padesButton.setText("PAdES");
        padesButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        padesButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                padesButtonItemStateChanged(evt);
            }
        });

        formatButtonGroup.add(asicsButton);
        asicsButton.setText("ASiC-S");
        asicsButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        asicsButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                asicsButtonItemStateChanged(evt);
            }
        });

        GroupLayout formatPanelLayout = new GroupLayout(formatPanel);
        formatPanel.setLayout(formatPanelLayout);
        formatPanelLayout.setHorizontalGroup(
            formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pkcs7Button)
                    .addComponent(xadesButton)
                    .addComponent(padesButton)
                    .addComponent(asicsButton))
                .addContainerGap(39, Short.MAX_VALUE))
        );
        formatPanelLayout.setVerticalGroup(
            formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pkcs7Button)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(padesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(asicsButton)
                .addContainerGap(26, Short.MAX_VALUE))
        );

        // A 1x1 grid lets the single format-specific panel fill the area;
        // formatButtonItemStateChanged replaces that panel on every handled change.
        formatParamsPanel.setLayout(new GridLayout(1, 1));

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(formatPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formatParamsPanel, GroupLayout.DEFAULT_SIZE, 714, Short.MAX_VALUE))
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(formatParamsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(formatPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The titled border is cast back to TitledBorder in setRes2Component, and the 1x1 grid
        // lets the one data panel fill the area.
        dataPanel.setBorder(BorderFactory.createTitledBorder(" Dane "));
        dataPanel.setLayout(new GridLayout(1, 1));

        cancelButton.setText("Anuluj");
        // Equal minimum, preferred and maximum sizes of 80x23 keep the three bottom buttons the
        // same size.
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        helpButton.setText("Pomoc");
        helpButton.setMaximumSize(new Dimension(80, 23));
        helpButton.setMinimumSize(new Dimension(80, 23));
        helpButton.setPreferredSize(new Dimension(80, 23));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        finishButton.setText("Zakończ");
        // Finish starts disabled; within this class only setFinishButtonEnabled changes that.
        finishButton.setEnabled(false);
        finishButton.setMaximumSize(new Dimension(80, 23));
        finishButton.setMinimumSize(new Dimension(80, 23));
        finishButton.setPreferredSize(new Dimension(80, 23));
        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                finishButtonActionPerformed(evt);
            }
        });

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Help sits at the left and a stretchable gap of preferred width 634 pushes Finish and
        // Cancel to the right, with the separator spanning the full width above them.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 634, Short.MAX_VALUE)
                        .addComponent(finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE))
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(topPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 890, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(configPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Stacked top to bottom: profile row, format area fixed at 142 pixels, data area fixed at
        // 343 pixels, then the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(configPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataPanel, GroupLayout.PREFERRED_SIZE, 343, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

    private void xadesButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    private void pkcs7ButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    /**
     * Calls addObject on the data panel first, so whatever it adds is done before the task is
     * handed over. The task is then queued and run through TaskManager, and the dialog is
     * disposed, so each dialog submits at most one task.
     */
    private void finishButtonActionPerformed(ActionEvent evt) {
        signatureDataPanel.addObject();

        // Only the exact PKCS7 format is upgraded. Example: PKCS7 with isTimestamp true becomes
        // PKCS7_T, while PKCS7 without a timestamp and all other formats go on unchanged.
        if ((task.getFormat() == SignatureType.PKCS7) && task.isTimestamp()) {
            task.setFormat(SignatureType.PKCS7_T);
        }

        TaskManager taskManager = TaskManager.getInstance();
        taskManager.addTaskAndRun(task);
        dispose();
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
        HelpUtil.showHelp(this);
    }

    /**
     * Disposes without submitting; the task and any profile stay as they are.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Rebuilds the task from the signature template of the profile at the selected index,
     * discarding edits to the previous task. It does not check the state change, so a selection
     * change, which fires DESELECTED then SELECTED, runs it twice; both runs read getSelectedIndex
     * and build from the same profile. Each branch either selects the matching radio, whose
     * SELECTED event runs the format handler, or calls the handler with null when that radio is
     * already selected and no event would fire.
     */
    private void configComboBoxItemStateChanged(ItemEvent evt) {
        task = new SignatureTask(ConfigManager.getInstance().
                                 getProfile(configComboBox.getSelectedIndex()).
                                 getSignatureProperties().
                                 getSignatureTaskTemplate());
        if (task.getFormat().isPKCS7()) {
            if (!pkcs7Button.isSelected()) {
                pkcs7Button.setSelected(true);
            }
            else {
                // Null passes the handler's state check, so the parameters panel is rebuilt for
                // the new task even though the radio did not change.
                formatButtonItemStateChanged(null);
            }
        }
        else if (task.getFormat().isXAdES()) {
            if (!xadesButton.isSelected()) {
                xadesButton.setSelected(true);
            }
            else {
                formatButtonItemStateChanged(null);
            }
        }
        else if (task.getFormat().isPADES()) {
            if (!padesButton.isSelected()) {
                padesButton.setSelected(true);
            }
            else {
                formatButtonItemStateChanged(null);
            }
        }
        else if (task.getFormat().isASIC()) {
            if (!asicsButton.isSelected()) {
                asicsButton.setSelected(true);
            }
            else {
                formatButtonItemStateChanged(null);
            }
        }
        else {
            // Thrown from inside the combo box listener, so it surfaces on the event dispatch
            // thread rather than to a direct caller.
            throw new RuntimeException("Format is incorrect");
        }
    }

    /**
     * Asks for a password and, only if verifyPassword returns true, makes the selected profile
     * active, writes the task's choices into its default signature properties and commits. On a
     * false result nothing is changed.
     */
    private void saveConfigButtonActionPerformed(ActionEvent evt) {
        ConfigManager configManager = ConfigManager.getInstance();

        // The password check is for saving when the selected profile is already the active one, and
        // for loading or saving when saving would switch the active profile.
        boolean condition = (configManager.getActiveProfileIndex() ==
                             configComboBox.getSelectedIndex()) ? true : false;

        if (ConfigHelper.verifyPassword(condition ? ConfigHelper.MODE_PASSWORD_BEFORE_SAVE_CONFIG
                : ConfigHelper.MODE_PASSWORD_BEFORE_LOAD_OR_SAVE_CONFIG)) {

            // setActiveProfile runs before the edits, so getActiveProfile returns the selected
            // profile and editActiveProfile stores the changes under it.
            configManager.setActiveProfile(configManager.getProfile(configComboBox.getSelectedIndex()));
            Profile profile = configManager.getActiveProfile();
            SignatureProperties sigProp = profile.getSignatureProperties();
            DefaultSignatureProperties defaultProperties = sigProp.getDefaultProperties();

            // Value 0 is written for CAdES-family tasks and 1 for all others, PAdES and ASiC
            // included. Timestamping comes from the task only for CAdES; otherwise it is true just
            // for XAdES_T, XAdES_C and XAdES_A. Example: XAdES_T gives 1 with timestamping true,
            // and PAdES gives 1 with timestamping false.
            if (task.getFormat().isPKCS7()) {
                defaultProperties.setSignatureFormat(0);
                defaultProperties.setTimestamping(task.isTimestamp());
            }
            else {
                defaultProperties.setSignatureFormat(1);
                if (SignatureType.XAdES_T.equals(task.getFormat()) ||
                    SignatureType.XAdES_C.equals(task.getFormat()) ||
                    SignatureType.XAdES_A.equals(task.getFormat())) {
                    defaultProperties.setTimestamping(true);
                }
                else {
                    defaultProperties.setTimestamping(false);
                }
            }
            // Data attachment is saved for every format from isDataInside.
            defaultProperties.setDataAttach(task.isDataInside());

            // Only a profile other than the default one gets useDefaultConfig cleared; the default
            // profile's flag is left as it was.
            if (!profile.isDefaultProfile()) {
                sigProp.setUseDefaultConfig(false);
            }
            sigProp.setDefaultProperties(defaultProperties);
            profile.setSignatureProperties(sigProp);
            configManager.editActiveProfile(profile);
            configManager.commit();

            String title = ResourceManager.getString("label.communique");
            String message = "<html><p align='justify'><font color='navy'>" +
                ResourceManager.getString(SignatureDialog.class, "communique") +
                "</font></p></html>";
            // The HTML wrapper lets the resource text wrap and be justified inside the fixed
            // 360x160 message dialog.
            MessageDialog messageDialog = BasicDialogFactory.getMessageDialog(title, message);
            messageDialog.setSize(new Dimension(360, 160));
            messageDialog.setTime(5000);
            messageDialog.setVisible(true);
        }
    }

    private void padesButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    private void asicsButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    /**
     * Serves both radio events, acting only on SELECTED, and direct calls with null from the
     * profile handler. The task format is reset to the base format of the chosen family only when
     * it lies outside that family, so a format already in the family is kept. Every family except
     * XAdES also resets the commitment type on that reset. A new parameters panel is built each
     * time, then taskParamsChange(null) refreshes the data panel and the save button.
     */
    private void formatButtonItemStateChanged(ItemEvent evt) {
        if ((evt == null) || (evt.getStateChange() == ItemEvent.SELECTED)) {

            // Clearing first keeps exactly one child in the 1x1 grid.
            formatParamsPanel.removeAll();
            if (pkcs7Button.isSelected()) {
                if (!task.getFormat().isPKCS7()) {
                    task.setFormat(SignatureType.PKCS7);
                    task.setCommitmentType(CommitmentType.NOT_SET);
                }
                formatParamsContentPanel = new SignaturePKSC7Panel(this, this);
            }
            else if (xadesButton.isSelected()) {
                if (!task.getFormat().isXAdES()) {
                    task.setFormat(SignatureType.XAdES_BES);
                }
                formatParamsContentPanel = new SignatureXAdESPanel(this, this);
            }
            else if (padesButton.isSelected()) {
                if (!task.getFormat().isPADES()) {
                    task.setFormat(SignatureType.PAdES);
                    task.setCommitmentType(CommitmentType.NOT_SET);
                }
                formatParamsContentPanel = new SignaturePAdESPanel(this, this);
            }
            else if (asicsButton.isSelected()) {
                if (!task.getFormat().isASIC()) {
                    task.setFormat(SignatureType.ASICS_CADES_BES);
                    task.setCommitmentType(CommitmentType.NOT_SET);
                }
                formatParamsContentPanel = new SignatureASiCSPanel(this, this);
            }

            // updateUI re-installs the look and feel on the container, which also lays out and
            // redraws the swapped-in panel.
            formatParamsPanel.add(formatParamsContentPanel);
            formatParamsPanel.updateUI();
            taskParamsChange(null);
        }
    }

    /**
     * Sets the Finish button's enabled state exactly as given, without looking at the task.
     */
    public void setFinishButtonEnabled(boolean value) {
        finishButton.setEnabled(value);
    }

    /**
     * Returns the current task; because a profile change replaces it, holders should call again
     * instead of keeping the reference.
     */
    public SignatureTask getSignatureTask() {
        return task;
    }

    /**
     * Widget fields, each assigned only in initComponents.
     */
    private JRadioButton asicsButton;
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JComboBox configComboBox;
    private JLabel configLabel;
    private JPanel configPanel;
    private JPanel dataPanel;
    private JButton finishButton;
    private ButtonGroup finishButtonGroup;
    private ButtonGroup formatButtonGroup;
    private JPanel formatPanel;
    private JPanel formatParamsPanel;
    private JButton helpButton;
    private JSeparator jSeparator1;
    private JRadioButton padesButton;
    private JRadioButton pkcs7Button;
    private JButton saveConfigButton;
    private JPanel topPanel;
    private JRadioButton xadesButton;

}
