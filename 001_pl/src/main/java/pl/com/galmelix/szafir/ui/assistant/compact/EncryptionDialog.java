/*
 * Collects everything an encryption task needs in a modal Swing dialog: files and folders with
 * their target names, recipient certificates moved between an available list and a chosen list,
 * the algorithm, compression, and a configuration profile. The constructor builds the widgets,
 * puts in localized texts, and then fills the models from the task and the active profile in
 * initGUI. The listeners write algorithm and compression straight into the one EncryptionTask the
 * dialog holds. A profile change reapplies that profile to the task and resets both certificate
 * lists. Files are added by a background thread that builds source and target identifiers and
 * hands them to the table model through EventQueue.invokeLater. The finish handler turns the table
 * rows into task objects and gives a task unknown to TaskManager to it to run.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.certstore.EncryptionCertificateManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.EncryptionProperties;
import pl.com.galmelix.szafir.config.EncryptionPropertiesView;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.help.HelpKeyAction;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.EncryptionTaskObject;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.config.ConfigHelper;
import pl.com.galmelix.szafir.ui.dialogs.CertificateInfoDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.MessageDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Holds one EncryptionTask for its whole life: the constructor either creates it or adopts the
 * caller's, and every handler below edits that same object rather than a copy.
 */
public class EncryptionDialog extends AbstractDialog {
    
    /**
     * Resource keys for the data table headings and the file-name prompt; the lookups further down
     * pass the same strings literally rather than through these constants.
     */
    private static final String BDL_COLUMN_DATA_IN = "columnDataIN";
    private static final String BDL_COLUMN_DATA_OUT = "columnDataOUT";
    private static final String BDL_FILE_NAME = "fileName";
    
    /**
     * The task being edited, set in the constructor and not null after it.
     * finishButtonActionPerformed fills in its objects, algorithm, compression and certificates,
     * and getEncryptTask returns it.
     */
    private EncryptionTask task = null;
    /**
     * Certificates that can be chosen but are not chosen yet; it starts with every certificate
     * from EncryptionCertificateManager. Each move between the two lists removes a certificate
     * from one model before adding it to the other.
     */
    private EncryptCertListModel sourceCertListModel = null;
    /**
     * Chosen recipient certificates; it starts empty, its contents go to the task on finish, and
     * its size is one of the two conditions in finishButtonState.
     */
    private EncryptCertListModel targetCertListModel = null;
    /**
     * Source and target resource pairs shown in the data table; addObjects reads it in row order,
     * taking each folder row as the folder for the file rows that follow it.
     */
    private EncryptDataTableModel dataTableModel = null;
    /**
     * Help action bound to this dialog class; HelpUtil attaches it to the dialog in the
     * constructor.
     */
    private HelpKeyAction helpAction = null;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JButton addCertButton;
    /**
     * Holds the EncryptionType constants after initGUI, in declaration order, so a selected index
     * equals the constant's ordinal.
     */
    private JComboBox algorithmComboBox;
    private JLabel algorithmLabel;
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel certPanel;
    private JCheckBox compressionCheckBox;
    /**
     * Holds profile names in the order ConfigManager returns them, so the handlers use its
     * selected index directly as a profile index.
     */
    private JComboBox configComboBox;
    private JLabel configLabel;
    private JPanel configPanel;
    private JPanel dataPanel;
    private JTable dataTable;
    /**
     * Starts disabled in initComponents; finishButtonState, AddFilesThread and
     * setFinishButtonEnabled are what turn it on or off afterwards.
     */
    private JButton finishButton;
    private ButtonGroup finishButtonGroup;
    private ButtonGroup formatButtonGroup;
    private JPanel formatPanel;
    private JButton helpButton;
    /**
     * Blank label that only spaces the algorithm combo box apart from the compression check box in
     * the format panel.
     */
    private JLabel jLabel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JButton removeButton;
    private JButton removeCertButton;
    private JButton saveConfigButton;
    private JLabel sourceCertLabel;
    private JList sourceCertList;
    private JLabel targetCertLabel;
    private JList targetCertList;
    // End of variables declaration//GEN-END:variables
    
    
    /** Creates new form EncryptionDialog */
    public EncryptionDialog(Frame parent) {
        // Passing null makes the main constructor create a fresh task instead of editing an
        // existing one.
        this(parent, null);
    }

    /** Creates new form EncryptionDialog */
    public EncryptionDialog(Frame parent, EncryptionTask taskWrapper) {
        // The second argument makes the dialog modal, so setVisible blocks the caller until the
        // dialog is disposed.
        super(parent, true);
        // initComponents must run first, because setRes2Component and initGUI write into the
        // fields it creates.
        initComponents();
        setRes2Component();
        addEscapeAction();
        // The help action is keyed on this class, so the help shown matches this dialog.
        this.helpAction = new HelpKeyAction(getClass());
        HelpUtil.addHelpAction(this, helpAction);
        
        // With no task given, a new one is created and passed to AssistantHelper.updateEncryptTask
        // with no profile view. A task passed in keeps its own objects and settings, which initGUI
        // then shows.
        if(taskWrapper==null) {
            this.task = new EncryptionTask();
            AssistantHelper.updateEncryptTask(task, null);
        }
        else this.task = taskWrapper;
        
        // initGUI reads the task's objects, algorithm and compression, so it must run after the
        // task field is set.
        initGUI();
        // Packing happens after initGUI has put in the real models and texts, so the size fits the
        // final content rather than the placeholders.
        packAndCenterByFrame();
    }

    
    /**
     * Replaces the placeholder texts from initComponents with localized strings. Some keys are
     * looked up under SignatureDialog, so the signing dialog's texts are shared here. Each cast to
     * TitledBorder holds only because initComponents gives those panels titled borders.
     */
    private void setRes2Component() {
        setTitle(ResourceManager.getString(EncryptionDialog.class, "title"));
        
        //CONFIG PANEL
        configLabel.setText(ResourceManager.getString(SignatureDialog.class, "configPanel.border.title")+":  ");
        saveConfigButton.setText(ResourceManager.getString(SignatureDialog.class, "formatParamsPanel.saveButton"));
        
        ((TitledBorder)certPanel.getBorder()).setTitle(" "+ResourceManager.getString("label.certificates"));
        ((TitledBorder)formatPanel.getBorder()).setTitle(" "+ResourceManager.getString(EncryptionDialog.class, "formatPanel.border.title"));
        ((TitledBorder)dataPanel.getBorder()).setTitle(" "+ResourceManager.getString(EncryptionDialog.class, "dataPanel.border.title"));
        
        sourceCertLabel.setText(ResourceManager.getString(EncryptionDialog.class, "sourceCert.label"));
        targetCertLabel.setText(ResourceManager.getString(EncryptionDialog.class, "targetCert.label"));

        compressionCheckBox.setText(ResourceManager.getString(EncryptionDialog.class, "compressionCheckBox.label"));
        algorithmLabel.setText(ResourceManager.getString(EncryptionDialog.class, "algorithm.label") + ": ");

        addButton.setText(ResourceManager.getString(EncryptionDialog.class, "button.add"));
        removeButton.setText(ResourceManager.getString(EncryptionDialog.class, "button.remove"));
        
        helpButton.setText(ResourceManager.getString("button.help"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        finishButton.setText(ResourceManager.getString("button.encrypt"));

        // Makes the three panel titles bold after their texts are set.
        UIHelper.setFontBold((TitledBorder)certPanel.getBorder());
        UIHelper.setFontBold((TitledBorder)formatPanel.getBorder());
        UIHelper.setFontBold((TitledBorder)dataPanel.getBorder());
    }
    
    /**
     * Puts the real models in place of the placeholders and fills them. It copies the task's
     * objects into the table, sets algorithm and compression from the task, lists the profiles
     * with the active one selected, and moves the active profile's certificate into the chosen
     * list.
     */
    private void initGUI() {
        // Cert
        EncryptCertListCellRenderer listCellRenderer = new EncryptCertListCellRenderer();
        
        // The available list starts with every certificate the manager knows; the active profile's
        // certificate is moved out of it at the end of this method.
        this.sourceCertListModel = new EncryptCertListModel(EncryptionCertificateManager.getInstance().getCertificateInfoList());
        sourceCertList.setModel(sourceCertListModel);
        sourceCertList.setCellRenderer(listCellRenderer);
        sourceCertList.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // The chosen list starts empty; its only initial entry can come from the profile step
        // below.
        this.targetCertListModel = new EncryptCertListModel();
        targetCertList.setModel(targetCertListModel);
        targetCertList.setCellRenderer(listCellRenderer);
		targetCertList.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // Data
        String columnDataIN = ResourceManager.getString(SignatureDataPanel.class, "columnDataIN");
        String columnDataOUT = ResourceManager.getString(SignatureDataPanel.class, "columnDataOUT");
        
        this.dataTableModel = new EncryptDataTableModel(columnDataIN, columnDataOUT);
        // Renderer for JLabel-class columns, opaque with striped backgrounds; setDefaultRenderer
        // applies it only to columns whose class the model reports as JLabel.
        ComponentTableCellRenderer componentTableCellRenderer = new ComponentTableCellRenderer();
        componentTableCellRenderer.setDefaultOpaque(true);
        componentTableCellRenderer.setBackgroundWithStripes(true);
        
        dataTable.setModel(dataTableModel);
        dataTable.setDefaultRenderer(JLabel.class, componentTableCellRenderer);
        // Single selection, because the remove button and the double-click editor each act on one
        // row.
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Existing task objects become rows in task order; no sort runs here, whereas rows added
        // through AddFilesThread are sorted.
        for(int i=0; i<task.getObjectCount(); i++) {
            EncryptionTaskObject object = task.getObject(i);
            dataTableModel.addElement(object.getSource(), object.getTarget());
        }
        
        // Format
        DefaultComboBoxModel algorithmComboBoxModel = new DefaultComboBoxModel();
        // Adds every EncryptionType constant in declaration order, so index i holds the constant
        // with ordinal i, which configComboBoxItemStateChanged relies on.
        for(int i=0; i<EncryptionType.values().length; i++) algorithmComboBoxModel.addElement(EncryptionType.values()[i]);
        algorithmComboBox.setModel(algorithmComboBoxModel);
        // The item listeners are already attached. If the task has compression on, this fires
        // compressionCheckBoxItemStateChanged, which writes the same value back and recomputes the
        // file-row target names.
        compressionCheckBox.setSelected(task.isCompression());
        // Likewise fires algorithmComboBoxItemStateChanged when the selection changes, which
        // writes the same algorithm back into the task.
        algorithmComboBox.setSelectedItem(task.getAlgorithm());
        
        // Config
        ConfigManager configManager = ConfigManager.getInstance();

        // Profile names in ConfigManager's index order; the combo box keeps that order so its
        // indices match profile indices.
        String[] profileList = configManager.getProfileNames();
        DefaultComboBoxModel configComboBoxModel = new DefaultComboBoxModel();
        for(int i=0; i<profileList.length; i++) configComboBoxModel.addElement(profileList[i]);
        // The active profile is selected in the model before it is installed, so no item event
        // fires and the task passed to the constructor keeps its algorithm and compression.
        configComboBoxModel.setSelectedItem(configComboBoxModel.getElementAt(configManager.getActiveProfileIndex()));
        configComboBox.setModel(configComboBoxModel);
        // The index is already selected, so this fires no item events; the block below fills the
        // recipient list from the active profile.
        configComboBox.setSelectedIndex(configManager.getActiveProfileIndex());
        
        // Same certificate step as configComboBoxItemStateChanged, but it reads the active
        // profile's EncryptionProperties directly instead of a ProfileView.
        EncryptionProperties prop = configManager.getActiveProfile().getEncryptionProperties();
        if(prop.getCertificate()!=null) {
            // Index of the last available certificate that equals the profile's certificate, or
            // -1. For example, with [A, B, C] and a profile certificate equal to B, certIndex
            // becomes 1 and B moves to the chosen list.
            int certIndex = -1;
            CertificateInfoWrapper temp;
            for(int i=0; i<sourceCertListModel.size(); i++) {
                temp = (CertificateInfoWrapper)sourceCertListModel.getElementAt(i);
                if(temp.equals( prop.getCertificate() ))
                    certIndex = i;
            }
            
            // If the profile's certificate is no longer in the store, nothing moves and the chosen
            // list stays empty, so finishing needs a manual choice.
            if(certIndex>=0) {
                CertificateInfoWrapper certInfo = sourceCertListModel.remove(certIndex);
                targetCertListModel.add(certInfo);
            }
        }
    }

    
    /**
     * Creates every widget, hooks each listener to its handler method and lays out the panels with
     * GroupLayout. The texts and models set here are placeholders that setRes2Component and
     * initGUI replace.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.formatButtonGroup = new ButtonGroup();
        this.finishButtonGroup = new ButtonGroup();
        this.configPanel = new JPanel();
        this.configComboBox = new JComboBox();
        this.saveConfigButton = new JButton();
        this.configLabel = new JLabel();
        this.bottomPanel = new JPanel();
        this.cancelButton = new JButton();
        this.helpButton = new JButton();
        this.finishButton = new JButton();
        this.jSeparator1 = new JSeparator();
        this.dataPanel = new JPanel();
        this.jScrollPane2 = new JScrollPane();
        this.dataTable = new JTable();
        this.removeButton = new JButton();
        this.addButton = new JButton();
        this.formatPanel = new JPanel();
        this.compressionCheckBox = new JCheckBox();
        this.algorithmLabel = new JLabel();
        this.algorithmComboBox = new JComboBox();
        this.jLabel1 = new JLabel();
        this.certPanel = new JPanel();
        this.jPanel2 = new JPanel();
        this.jScrollPane1 = new JScrollPane();
        this.sourceCertList = new JList();
        this.sourceCertLabel = new JLabel();
        this.jPanel3 = new JPanel();
        this.addCertButton = new JButton();
        this.removeCertButton = new JButton();
        this.jPanel4 = new JPanel();
        this.jScrollPane3 = new JScrollPane();
        this.targetCertList = new JList();
        this.targetCertLabel = new JLabel();

        // Closing the window disposes the dialog, which ends it like the cancel button, and the
        // size is fixed after packing.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Runs formComponentShown each time the dialog is shown, which warns when no encryption
        // certificates exist.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        this.configPanel.setBorder(BorderFactory.createTitledBorder(""));
        // Placeholder model; initGUI replaces it with the profile names.
        this.configComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // A change delivers a deselect and a select event. The handler reads the combo box's
        // current index, not the event, so both calls act on the newly chosen profile.
        this.configComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                configComboBoxItemStateChanged(evt);
            }
        });

        this.saveConfigButton.setText("Zapisz ustawienia");
        this.saveConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveConfigButtonActionPerformed(evt);
            }
        });

        // Keeps the label's current style and adds bold.
        this.configLabel.setFont(this.configLabel.getFont().deriveFont(this.configLabel.getFont().getStyle() | Font.BOLD));
        this.configLabel.setText("Ustawienia: ");

        GroupLayout configPanelLayout = new GroupLayout(this.configPanel);
        this.configPanel.setLayout(configPanelLayout);
        configPanelLayout.setHorizontalGroup(
            configPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(configPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.configLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.configComboBox, GroupLayout.PREFERRED_SIZE, 375, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 184, Short.MAX_VALUE)
                .addComponent(this.saveConfigButton)
                .addContainerGap())
        );
        configPanelLayout.setVerticalGroup(
            configPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(configPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(this.saveConfigButton)
                .addComponent(this.configLabel)
                .addComponent(this.configComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Fixed 100 by 23 size, so the bottom buttons keep one width whatever their localized
        // text.
        this.cancelButton.setText("Anuluj");
        this.cancelButton.setMaximumSize(new Dimension(100, 23));
        this.cancelButton.setMinimumSize(new Dimension(100, 23));
        this.cancelButton.setPreferredSize(new Dimension(100, 23));
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        this.helpButton.setText("Pomoc");
        this.helpButton.setMaximumSize(new Dimension(80, 23));
        this.helpButton.setMinimumSize(new Dimension(80, 23));
        this.helpButton.setPreferredSize(new Dimension(80, 23));
        this.helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        this.finishButton.setText("Zakończ");
        // Disabled until finishButtonState finds at least one data row and one chosen certificate.
        this.finishButton.setEnabled(false);
        this.finishButton.setMaximumSize(new Dimension(100, 23));
        this.finishButton.setMinimumSize(new Dimension(100, 23));
        this.finishButton.setPreferredSize(new Dimension(100, 23));
        this.finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                finishButtonActionPerformed(evt);
            }
        });

        GroupLayout bottomPanelLayout = new GroupLayout(this.bottomPanel);
        this.bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addComponent(this.helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, 494, Short.MAX_VALUE)
                        .addComponent(this.finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(this.jSeparator1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE))
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addComponent(this.jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(bottomPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        this.dataPanel.setBorder(BorderFactory.createTitledBorder(" Dane "));
        // Placeholder model with four empty rows; initGUI installs the EncryptDataTableModel.
        this.dataTable.setModel(new DefaultTableModel(new Object[][] { new Object[2], new Object[2], new Object[2], new Object[2]}, new String[] { "Title 1", "Title 2" }));
        this.dataTable.setFocusTraversalPolicyProvider(true);
        // A light grey grid, with a white selection background and blue selected text, so selected
        // rows stand out by text colour only.
        this.dataTable.setGridColor(new Color(224, 224, 224));
        this.dataTable.setInheritsPopupMenu(true);
        this.dataTable.setSelectionBackground(new Color(255, 255, 255));
        this.dataTable.setSelectionForeground(new Color(51, 51, 255));
        // Double clicks open the target editor in dataTableMouseClicked.
        this.dataTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                dataTableMouseClicked(evt);
            }
        });
        this.jScrollPane2.setViewportView(this.dataTable);

        this.removeButton.setText("Usuń");
        this.removeButton.setMaximumSize(new Dimension(136, 23));
        this.removeButton.setMinimumSize(new Dimension(136, 23));
        this.removeButton.setPreferredSize(new Dimension(136, 23));
        this.removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        this.addButton.setText("Dodaj");
        this.addButton.setMaximumSize(new Dimension(120, 23));
        this.addButton.setMinimumSize(new Dimension(100, 23));
        this.addButton.setPreferredSize(new Dimension(120, 23));
        this.addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        GroupLayout dataPanelLayout = new GroupLayout(this.dataPanel);
        this.dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(this.jScrollPane2, GroupLayout.DEFAULT_SIZE, 756, Short.MAX_VALUE)
                .addGap(6, 6, 6))
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(this.addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(this.removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addGroup(dataPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(this.addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.jScrollPane2, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
                .addContainerGap())
        );

        this.formatPanel.setBorder(BorderFactory.createTitledBorder(" Parametry: "));
        this.compressionCheckBox.setText("kompresja");
        // Compression changes go straight into the task and rename the file targets.
        this.compressionCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                compressionCheckBoxItemStateChanged(evt);
            }
        });

        this.algorithmLabel.setText("Algorytm: ");
        this.algorithmComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Algorithm changes go straight into the task.
        this.algorithmComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                algorithmComboBoxItemStateChanged(evt);
            }
        });

        // Spaces only; it exists to widen the gap in the format panel layout.
        this.jLabel1.setText("                ");

        GroupLayout formatPanelLayout = new GroupLayout(this.formatPanel);
        this.formatPanel.setLayout(formatPanelLayout);
        formatPanelLayout.setHorizontalGroup(
            formatPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(formatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.algorithmLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.algorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.compressionCheckBox)
                .addContainerGap(521, Short.MAX_VALUE))
        );
        formatPanelLayout.setVerticalGroup(
            formatPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, formatPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(formatPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(this.algorithmLabel)
                    .addComponent(this.algorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jLabel1)
                    .addComponent(this.compressionCheckBox))
                .addContainerGap())
        );

        this.certPanel.setBorder(BorderFactory.createTitledBorder(" Certyfikaty "));
        // Placeholder model; initGUI puts the certificate list model in its place.
        this.sourceCertList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return this.strings.length; }
            public Object getElementAt(int i) { return this.strings[i]; }
        });
        this.sourceCertList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Mouse and key listeners let a double click or the space key open the selected
        // certificate's details.
        this.sourceCertList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                sourceCertListMouseClicked(evt);
            }
        });
        this.sourceCertList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                sourceCertListKeyReleased(evt);
            }
        });
        this.jScrollPane1.setViewportView(this.sourceCertList);

        this.sourceCertLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.sourceCertLabel.setText("AQQ");

        GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(this.sourceCertLabel, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(this.sourceCertLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
        );

        // The right-arrow button moves the selected available certificate to the chosen list.
        this.addCertButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-right24.png")));
        this.addCertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addCertButtonActionPerformed(evt);
            }
        });

        // The left-arrow button moves the selected chosen certificate back to the available list.
        this.removeCertButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-left24.png")));
        this.removeCertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeCertButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
        this.jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(this.removeCertButton)
                    .addComponent(this.addCertButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(47, Short.MAX_VALUE)
                .addComponent(this.addCertButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.removeCertButton)
                .addContainerGap())
        );

        this.targetCertList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return this.strings.length; }
            public Object getElementAt(int i) { return this.strings[i]; }
        });
        this.targetCertList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.targetCertList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                targetCertListMouseClicked(evt);
            }
        });
        this.targetCertList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                targetCertListKeyReleased(evt);
            }
        });
        this.jScrollPane3.setViewportView(this.targetCertList);

        this.targetCertLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.targetCertLabel.setText("AQQ");

        GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
        this.jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(this.targetCertLabel, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(this.jScrollPane3, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(this.targetCertLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
        );

        GroupLayout certPanelLayout = new GroupLayout(this.certPanel);
        this.certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(this.jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(this.jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addComponent(this.jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(this.bottomPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(this.configPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.formatPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.configPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.certPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.formatPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the dialog to the preferred sizes of the placeholder content; the constructor
        // packs again once the real models are in.
        pack();
    }//GEN-END:initComponents
    
    
    /**
     * Builds the task from the dialog and closes it. addObjects runs first because it clears and
     * rebuilds the task's object list from the table. Compression, algorithm and the chosen
     * certificates are then set again from the widgets, so the task matches what is shown.
     */
    private void finishButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_finishButtonActionPerformed
        addObjects();
        
        this.task.setCompression( compressionCheckBox.isSelected());
        this.task.setAlgorithm( (EncryptionType)algorithmComboBox.getSelectedItem());

        // The chosen model's list is passed through a raw cast to ArrayList.
        this.task.setCertificateList( (ArrayList)targetCertListModel.list() );
        
        TaskManager taskManager = TaskManager.getInstance();
        // Only a task TaskManager does not know yet is added and started. A task passed in for
        // editing that is already registered is changed in place and not started again here.
        if(taskManager.getTask(task.getUID())==null) {
            // add new task
            taskManager.addTaskAndRun(task);
        }
        
        dispose();
    }//GEN-LAST:event_finishButtonActionPerformed

    private void helpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        // Opens help for this dialog, the same help the help key action shows.
        HelpUtil.showHelp(this);
    }//GEN-LAST:event_helpButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Closing undoes nothing: the compression and algorithm listeners have already written
        // their values into the task, which a caller may still hold.
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Applies the newly selected profile. It updates the task from the profile, puts every chosen
     * certificate back into the available list, moves the profile's certificate (if present) into
     * the chosen list, and then sets the widgets from the task.
     */
    private void configComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_configComboBoxItemStateChanged
        final ConfigManager configManager = ConfigManager.getInstance();
        // The combo box index is used as the profile index, which holds because initGUI filled it
        // in ConfigManager's order.
        ProfileView profileView = configManager.getProfileView(configComboBox.getSelectedIndex());
        
        // The algorithm and compression read back below come from the task after this call.
        AssistantHelper.updateEncryptTask(task, profileView);

        // move all certificates from targetCertListModel to sourceCertListModel
        while(targetCertListModel.size() > 0) sourceCertListModel.add(targetCertListModel.remove(0));

        // mark certificates in sourceCertListModel
        EncryptionPropertiesView prop = profileView.getEncryptProperties();
        // Same search as in initGUI: the last match wins, and a profile certificate missing from
        // the store moves nothing.
        if(prop.getCertificate()!=null) {
            int certIndex = -1;
            CertificateInfoWrapper temp;
            for(int i=0; i<sourceCertListModel.size(); i++) {
                temp = (CertificateInfoWrapper)sourceCertListModel.getElementAt(i);
                if(temp.equals(prop.getCertificate())) {
                    certIndex = i;
                }
            }
            
            if(certIndex>=0) {
                CertificateInfoWrapper certInfo = sourceCertListModel.remove(certIndex);
                targetCertListModel.add(certInfo);
            }
        }

        // Uses the ordinal as an index, which holds because initGUI added EncryptionType.values()
        // in order. A change fires the algorithm listener, which writes the same value back.
        algorithmComboBox.setSelectedIndex(task.getAlgorithm().ordinal());
        // If the value changes, this fires the compression listener, which recomputes the file-row
        // target names.
        compressionCheckBox.setSelected(task.isCompression());
        // Repaints both lists after the direct model edits and drops any stale selection.
        sourceCertList.updateUI();
        targetCertList.updateUI();
        sourceCertList.clearSelection();
        targetCertList.clearSelection();
        finishButtonState();
    }//GEN-LAST:event_configComboBoxItemStateChanged

    /**
     * Saves the dialog's algorithm and compression into the profile chosen in the combo box and
     * makes that profile active. Mode 1 is passed when the chosen profile is already active, and 0
     * otherwise. Nothing is saved if ConfigHelper.verifyPassword returns false. The chosen
     * certificates are not written by this save.
     */
    private void saveConfigButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveConfigButtonActionPerformed
        ConfigManager configManager = ConfigManager.getInstance();
        int mode;
        if(configManager.getActiveProfileIndex()==configComboBox.getSelectedIndex()) mode = 1;
        else mode = 0;
        
        if(ConfigHelper.verifyPassword(mode)) {
            // The combo box index selects the profile, which then becomes the active one, so the
            // following reads and edits go to it.
            configManager.setActiveProfile(configManager.getProfile(configComboBox.getSelectedIndex()));
            Profile profile = configManager.getActiveProfile();
            
            EncryptionProperties prop = profile.getEncryptionProperties();
            prop.setAlgorithm(task.getAlgorithm());
            prop.setCompression(task.isCompression());
            // For a profile other than the default one, the use-default flag is cleared, so the
            // values just written are the ones it uses.
            if(!profile.isDefaultProfile()) prop.setUseDefaultConfig(false);
            profile.setEncryptionProperties(prop);
            
            // editActiveProfile stores the changed profile, and commit follows it to write the
            // configuration out.
            configManager.editActiveProfile(profile);
            configManager.commit();
            
            // message
            String title = ResourceManager.getString("label.communique");
            // The confirmation text is SignatureDialog's resource string, shared with the signing
            // dialog.
            String message = "<html><p align='justify'><font color='navy'>"+ResourceManager.getString(SignatureDialog.class, "communique")+"</font></p></html>";
            MessageDialog messageDialog = BasicDialogFactory.getMessageDialog(title, message);
            messageDialog.setSize(new Dimension(360, 160));
            messageDialog.setTime(5000);
            messageDialog.setVisible(true);
        }
    }//GEN-LAST:event_saveConfigButtonActionPerformed

    /**
     * Asks for files or folders and hands them to AddFilesThread, which fills the table in the
     * background. A cancelled or empty choice leaves the table unchanged.
     */
    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        boolean isChange = false;
        OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(JFileChooser.FILES_AND_DIRECTORIES, "assistant.encrypt.dataPanel", null, false);
        dialog.setVisible(true);

        File[] fileList = dialog.getSelectedFiles();
        
        if(fileList!=null && fileList.length>0) {
            AddFilesThread addFilesThread = new AddFilesThread(fileList);
            // Finish stays disabled while the thread runs; its last invokeLater block calls
            // finishButtonState to set it again.
            finishButton.setEnabled(false);
            addFilesThread.start();
        }
        
        if(isChange) {
            dataTableModel.sort();
            dataTable.updateUI();
            finishButtonState();
        }
        
        // Clears the table selection once the chooser closes, usually before the thread has added
        // its rows.
        dataTable.clearSelection();
        
    }//GEN-LAST:event_addButtonActionPerformed

    /**
     * Removes the selected row and then any folder rows left without files, so a removed last file
     * also takes its folder header with it.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        int selectedRow = dataTable.getSelectedRow();
        if(selectedRow>=0) {
            dataTableModel.remove(selectedRow);
            dataTableModel.removeEmptyFolders();
            dataTable.updateUI();
            
            // Removing the last row disables finishing.
            finishButtonState();
        }
        
    }//GEN-LAST:event_removeButtonActionPerformed

    /**
     * Writes the new compression flag into the task and renames each file row's target with
     * AssistantHelper.getTargetForEncrypt, passing no profile properties. Only the name is
     * replaced, so a target folder set by hand stays. Folder rows are skipped.
     */
    private void compressionCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_compressionCheckBoxItemStateChanged
        task.setCompression(compressionCheckBox.isSelected());
        
        ResourceIdentifier source;
        for(int i=0; i<dataTableModel.getRowCount(); i++) {
            source = dataTableModel.getElement(i, 0);
            if(!source.isDirectory()) {
                dataTableModel.getElement(i, 1).setName( AssistantHelper.getTargetForEncrypt(source, task.isCompression(), null).getName() );
            }
        }
        
        // One table-wide change event repaints every renamed row.
        dataTableModel.fireTableDataChanged();
        
    }//GEN-LAST:event_compressionCheckBoxItemStateChanged

    /**
     * Writes the selected constant into the task; the finish handler sets it again from the combo
     * box.
     */
    private void algorithmComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_algorithmComboBoxItemStateChanged
        task.setAlgorithm((EncryptionType)algorithmComboBox.getSelectedItem());
    }//GEN-LAST:event_algorithmComboBoxItemStateChanged

    /**
     * Moves the selected available certificate to the chosen list. The code then checks whether
     * the stale selection index now points past the end. For example, with 3 available and index 2
     * moved, the size becomes 2, index 2 is greater than 1, and index 1 is selected.
     */
    private void addCertButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addCertButtonActionPerformed
        int index = sourceCertList.getSelectedIndex();
        if(index>=0) {
            CertificateInfoWrapper certInfo = sourceCertListModel.remove(index);
            targetCertListModel.add(certInfo);
            sourceCertList.updateUI();
            targetCertList.updateUI();
            targetCertList.clearSelection();
            finishButtonState();
            
            // An emptied list has its selection cleared, so the next click on the arrow does
            // nothing.
            if(sourceCertListModel.getSize()==0) sourceCertList.clearSelection();
            else {
                if(sourceCertList.getSelectedIndex()>sourceCertListModel.getSize()-1)
                    sourceCertList.setSelectedIndex(sourceCertListModel.getSize()-1);
            }
            
        }
    }//GEN-LAST:event_addCertButtonActionPerformed

    /**
     * Mirror of addCertButtonActionPerformed: moves the selected chosen certificate back to the
     * available list and keeps the chosen list's selection inside its new size.
     */
    private void removeCertButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeCertButtonActionPerformed
        int index = targetCertList.getSelectedIndex();
        if(index>=0) {
            CertificateInfoWrapper certInfo = targetCertListModel.remove(index);
            sourceCertListModel.add(certInfo);
            sourceCertList.updateUI();
            targetCertList.updateUI();
            sourceCertList.clearSelection();
            finishButtonState();

            if(targetCertListModel.getSize()==0) targetCertList.clearSelection();
            else {
                if(targetCertList.getSelectedIndex()>targetCertListModel.getSize()-1)
                    targetCertList.setSelectedIndex(targetCertListModel.getSize()-1);
            }
        }
    }//GEN-LAST:event_removeCertButtonActionPerformed

    /**
     * A double click on the target column edits that row's target unless it is read-only. A folder
     * row gets a folder chooser and takes the picked folder's absolute path. A file row gets a
     * name prompt, and an empty answer keeps the old name.
     */
    private void dataTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_dataTableMouseClicked
        if(evt.getClickCount()==2 && dataTable.getSelectedColumn()==1) {
            int[] selectedRows = dataTable.getSelectedRows();
            ResourceIdentifier ri = dataTableModel.getElement(selectedRows[0], 1);

            if(!ri.isReadonly()) {
                if(ri.isDirectory()) {
                    // The chooser opens at the current target folder, and cancelling it returns
                    // null, which leaves the path unchanged.
                    OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog(ri.toFile(), "assistant.dataPanel");
                    dialog.setVisible(true);
                    File folder = dialog.getSelectedFolder();
                    if(folder!=null)
                        dataTableModel.getElement(selectedRows[0], 1).setAbsolutePath(folder.getAbsolutePath());
                }
                else {
                    String fileNameLabel = ResourceManager.getString(SignatureDataPanel.class, "fileName");
                    String oldName = dataTableModel.getElement(selectedRows[0], 1).getName();
                    String newName = DialogFactory.showInputDialog(fileNameLabel+":", fileNameLabel, oldName);
                    // StringUtil.isEmpty filters out a cancelled or blank answer, so an empty name
                    // is never set.
                    if(!StringUtil.isEmpty(newName))
                        dataTableModel.getElement(selectedRows[0], 1).setName(newName);
                }
            }
        }
    }//GEN-LAST:event_dataTableMouseClicked

    /**
     * The space key opens a modal details dialog, owned by the main frame, for the selected
     * available certificate. A null event, which a single click passes, does nothing.
     */
    private void sourceCertListKeyReleased(KeyEvent evt) {//GEN-FIRST:event_sourceCertListKeyReleased
        int index = sourceCertList.getSelectedIndex();
        
        if(index>=0) {
            if( (evt!=null) && (evt.getKeyCode()==KeyEvent.VK_SPACE) ) {
                CertificateInfoWrapper certInfo = (CertificateInfoWrapper)sourceCertListModel.getElementAt(index);
                if(certInfo!=null) {
                    CertificateInfoDialog infoDialog = new CertificateInfoDialog( MainFrameFactory.getMainFrame(), true, certInfo );
                    infoDialog.setVisible(true);
                }
            }
        }
    }//GEN-LAST:event_sourceCertListKeyReleased

    /**
     * A double click builds a space KeyEvent so the key handler opens the details. Other clicks
     * pass null, which the handler ignores.
     */
    private void sourceCertListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_sourceCertListMouseClicked
        if(evt!=null && evt.getClickCount()>=2) {
            sourceCertListKeyReleased(new KeyEvent((Component)evt.getSource(), evt.getID(), evt.getWhen(), 0, KeyEvent.VK_SPACE, ' '));
        } else sourceCertListKeyReleased(null);
    }//GEN-LAST:event_sourceCertListMouseClicked

    /**
     * Same as sourceCertListKeyReleased, for the chosen list.
     */
    private void targetCertListKeyReleased(KeyEvent evt) {//GEN-FIRST:event_targetCertListKeyReleased
        int index = targetCertList.getSelectedIndex();
        
        if(index>=0) {
            if( (evt!=null) && (evt.getKeyCode()==KeyEvent.VK_SPACE) ) {
                CertificateInfoWrapper certInfo = (CertificateInfoWrapper)targetCertListModel.getElementAt(index);
                if(certInfo!=null) {
                    CertificateInfoDialog infoDialog = new CertificateInfoDialog( MainFrameFactory.getMainFrame(), true, certInfo );
                    infoDialog.setVisible(true);
                }
            }
        }
    }//GEN-LAST:event_targetCertListKeyReleased

    /**
     * Same as sourceCertListMouseClicked, for the chosen list.
     */
    private void targetCertListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_targetCertListMouseClicked
        if(evt!=null && evt.getClickCount()>=2) {
            targetCertListKeyReleased(new KeyEvent((Component)evt.getSource(), evt.getID(), evt.getWhen(), 0, KeyEvent.VK_SPACE, ' '));
        } else targetCertListKeyReleased(null);
    }//GEN-LAST:event_targetCertListMouseClicked

    /**
     * Each time the dialog becomes visible, an empty certificate store triggers a message, because
     * no recipient can then be chosen.
     */
    private void formComponentShown(ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        if(EncryptionCertificateManager.getInstance().getCertificateInfoList().isEmpty()) {
            String title = ResourceManager.getString("label.communique");
            String message = "<html><p align='justify'><font color='navy'>"+ResourceManager.getString(EncryptionDialog.class, "communique")+"</font></p></html>";
            MessageDialog dialog = BasicDialogFactory.getMessageDialog(title, message);
            dialog.setVisible(true);
        }
    }//GEN-LAST:event_formComponentShown
    
    
    /**
     * Rebuilds the task's objects from the table in row order. A folder row sets the current
     * source and target folder. Each later file row takes that folder's absolute path and becomes
     * one EncryptionTaskObject. For example, rows [D, a, b] with D a folder give two objects whose
     * paths are D's and its target's.
     */
    private void addObjects() {
        task.removeAllObjects();

        // open pleaseWaitDialog
        String title = ResourceManager.getString("label.communique");
        String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.2");
        PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(title, "<html><div align='center'><font color='navy'>"+msg+"</font></div></html>");
        // The same runner is queued here and again after the loop, around the table walk.
        EventQueue.invokeLater(pleaseWaitDialogRunner);
        
        ResourceIdentifier source = null, target = null;
        ResourceIdentifier sourceFolder = null, targetFolder = null;

        // dataTableModel
        for(int i=0; i<dataTableModel.getRowCount(); i++) {
            source = dataTableModel.getElement(i, 0);
            target = dataTableModel.getElement(i, 1);
            
            // Folder rows produce no task object; they only set the folder that the following file
            // rows are placed in.
            if(source.isDirectory()) {
                sourceFolder = source;
                targetFolder = target;
            } else {
                source.setPath( sourceFolder.getAbsolutePath() );
                target.setPath( targetFolder.getAbsolutePath() );
                task.addObject( new EncryptionTaskObject(source, target) );
            }
        }
        
        // close pleaseWaitDialog
        EventQueue.invokeLater(pleaseWaitDialogRunner);
    }
    
    
    /**
     * Enables finishing when the table has any row, folder rows included, and at least one
     * certificate is chosen.
     */
    private void finishButtonState() {
        this.finishButton.setEnabled(dataTableModel.getRowCount()>0 && targetCertListModel.getSize()>0);
    }
    
    /**
     * Lets outside code force the button state; the next call to finishButtonState sets it again
     * from the models.
     */
    public void setFinishButtonEnabled(boolean value) {
        this.finishButton.setEnabled(value);
    }
    
    
    /**
     * Returns the same task object the dialog edits, not a copy.
     */
    public EncryptionTask getEncryptTask() {
        return task;
    }
    
    
    /**
     * Background worker for addButtonActionPerformed. It builds source and target identifiers for
     * the selected files off the event thread and hands them to the table in one invokeLater
     * block.
     */
    private class AddFilesThread extends Thread {
        /**
         * Please-wait dialog, created and disposed only in invokeLater blocks and only for more
         * than 100 files.
         */
        private JDialog dialog = null;
        private File[] fileList = null;
        
        public AddFilesThread(File[] fileList) {
            // A null file array is rejected here, before the thread starts.
            ParameterValidator.assertNotNull("fileList", fileList);
            this.fileList = fileList;
        }

        /**
         * Runs off the event thread; the buttons, the table model, updateUI and the please-wait
         * dialog are all handled through EventQueue.invokeLater.
         */
        public void run() {
            EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        addButton.setEnabled(false);
                        removeButton.setEnabled(false);
                    }
                }
            );

            // More than 100 selected entries get a please-wait dialog while identifiers are built;
            // 100 or fewer show none.
            if(fileList.length>100) {
                EventQueue.invokeLater(
                    new Runnable() {
                        public void run() {
                            String title = ResourceManager.getString("label.communique");
                            String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.1");
                            dialog = BasicDialogFactory.getPleaseWaitDialog(title, "<html><div align='center'><font color='navy'>"+msg+"</font></div></html>");
                            dialog.setVisible(true);
                        }
                    }
                );
            }

            // The profile selected when the thread runs supplies the encryption properties used
            // for target naming.
            ProfileView profileView = ConfigManager.getInstance().getProfileView(configComboBox.getSelectedIndex());

            // Both arrays are filled completely before the final invokeLater block reads them;
            // index i of targets is the target for sources[i].
            final ResourceIdentifier[] sources = new ResourceIdentifier[fileList.length];
            final ResourceIdentifier[] targets = new ResourceIdentifier[fileList.length];
            for(int i=0; i<fileList.length; i++) {
                sources[i] = ResourceIdentifier.toResource(fileList[i]);
                // Target naming uses the task's current compression flag and the profile's
                // properties.
                targets[i] = AssistantHelper.getTargetForEncrypt(sources[i], task.isCompression(), profileView.getEncryptProperties());
            }

            // This block is queued after the one that created the dialog, so the event queue runs
            // the creation before the disposal.
            if(fileList.length>100) {
                EventQueue.invokeLater(
                    new Runnable() {
                        public void run() {
                            dialog.dispose();
                            dialog = null;
                        }
                    }
                );
            }

            // Adds all pairs and sorts them in a single event-thread step, so the table never
            // shows a partial batch. It then sets the finish button and turns the add and remove
            // buttons back on.
            EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        for(int i=0; i<sources.length; i++) {
                            dataTableModel.addElement(sources[i], targets[i]);
                        }

                        dataTableModel.sort();
                        dataTable.updateUI();
                        finishButtonState();

                        addButton.setEnabled(true);
                        removeButton.setEnabled(true);
                    }
                }
            );
        }
        
    }
    
}
