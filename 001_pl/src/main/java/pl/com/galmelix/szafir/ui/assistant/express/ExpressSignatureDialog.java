/*
 * Lets the user pick a signing profile and one or more files in a built-in file browser, then
 * turns the choice into a SignatureTask and hands it to the TaskManager. The constructor builds
 * and localizes the components, creates the task from the active profile and calls initGUI, whose
 * selections cascade through configComboBoxItemStateChanged, formatButtonItemStateChanged and
 * taskParamsChange to rebuild the task, the format parameter panel and the file filter. List
 * selection feeds selectedFiles and update(), which fills the name field, drives the preview and
 * caches hashes in fileHashMap. Accepting resolves a source and target per file, attaches hashes,
 * submits the task and disposes the dialog.
 */
package pl.com.galmelix.szafir.ui.assistant.express;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.help.HelpKeyAction;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.VariantForSignatureFile;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.assistant.compact.ISignatureDialogHelper;
import pl.com.galmelix.szafir.ui.assistant.compact.ITaskParamsChangeListener;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureASiCSPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureDialog;
import pl.com.galmelix.szafir.ui.assistant.compact.SignaturePAdESPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.SignaturePKSC7Panel;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureXAdESPanel;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureFormatPanel;
import pl.com.galmelix.szafir.ui.dialogs.DecisionDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.SignatureVariantDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.AbstractFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.LookInCellRenderer;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileFilterManager;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.szafir.util.StaticFileFilterManager;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.szafir.util.viewer.ViewerComplexPanel;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.FileListCellRenderer;

/**
 * The dialog is both the helper and the change listener for the format panels:
 * formatButtonItemStateChanged passes this twice to each panel constructor, getSignatureTask hands
 * out the current task and taskParamsChange reacts to parameter names such as "format" or
 * "multipleSignature".
 */
@SuppressWarnings("rawtypes")
public class ExpressSignatureDialog extends AbstractFileDialog
	implements ITaskParamsChangeListener, ISignatureDialogHelper {

	/**
	 * Guard for lookInComboBoxItemStateChanged: it is false while changeDirectory repopulates
	 * lookInComboBox, so the item events caused by that refill do not call setDirectory again. It
	 * starts false, so look-in selections are ignored until the first changeDirectory has
	 * finished.
	 */
	private boolean lookInFlag = false;
	/**
	 * The task being configured and later submitted. It is created from the active profile in the
	 * constructor, replaced with a fresh one whenever a profile is chosen, and its format can
	 * change in the format handlers and during accept.
	 */
	private SignatureTask task = null;
	/**
	 * The format-specific parameter panel currently shown inside formatParamsPanel; a new instance
	 * is built on every format selection.
	 */
	private JPanel formatParamsContentPanel = null;
	/**
	 * Raw list of File objects, rebuilt from the list selection in fileListValueChanged; it holds
	 * only entries that pass accept(), in selected-index order, so selected directories are left
	 * out.
	 */
	private List selectedFiles = new ArrayList();
	/**
	 * When null, accept() admits any existing regular file; no other value is assigned in this
	 * class.
	 */
	private FileFilter acceptFilter = null;
	/**
	 * Preview panel placed in viewPanel; update() opens it for a single selected file and closes
	 * it otherwise, and dispose() closes it through dialogClosed.
	 */
	private ViewerComplexPanel viewer = null;
	/**
	 * Cache from absolute path to hash bytes. update() fills it when a file is previewed, and
	 * accept looks a source up here before hashing it again. Entries stay for the life of the
	 * dialog.
	 */
	private Map fileHashMap = new TreeMap();
	private HelpKeyAction helpAction = null;
	/**
	 * Used only to report hash failures while the task is being assembled.
	 */
	private static final Logger logger =
		Logger.getLogger(ExpressSignatureDialog.class.getName());
	private JButton acceptButton;
	private JRadioButton asicsButton;
	private JPanel bottomPanel;
	private JButton cancelButton;
	private JComboBox configComboBox;
	private JLabel configLabel;
	private JPanel dataContainerPanel;
	private JPanel dataPanel;
	private JList fileList;
	private JLabel fileNameLabel;
	private JTextField fileNameTextField;
	private JComboBox filterComboBox;
	private JLabel filterLabel;
	private JPanel folderPanel;
	private ButtonGroup formatButtonGroup;
	private JPanel formatPanel;
	private JPanel formatParamsPanel;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JScrollPane jScrollPane2;
	private JSplitPane jSplitPane1;
	private JToolBar jToolBar1;
	private JComboBox lookInComboBox;
	private JLabel lookInLabel;
	private JRadioButton padesButton;
	private JRadioButton pkcs7Button;
	private JToggleButton previewButton;
	private JProgressBar progressBar;
	private JComboBox sortModeComboBox;
	private JLabel sortModeLabel;
	private JPanel topPanel;
	private JPanel topPanel1;
	private JButton upButton;
	private JPanel viewPanel;
	private JRadioButton xadesButton;

	/**
	 * The order of steps matters: components must exist before setRes2Component relabels them, the
	 * task must exist before initGUI reads its format and triggers the format handlers, and
	 * packAndCenterByFrame runs last so the size includes the viewer, folder list and format
	 * panel.
	 */
	public ExpressSignatureDialog(Frame parent) {
		super(parent, true, "ExpressSignatureDialog", null);
		initComponents();
		setRes2Component();
		addEscapeAction();
		helpAction = new HelpKeyAction(getClass());
		HelpUtil.addHelpAction(this, helpAction);
		setTitle(ResourceManager.getString(ExpressSignatureDialog.class, "title"));
		// Several files may be selected; each accepted one becomes a separate object of the same
		// task.
		fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		fileList.setBackground(Color.WHITE);
		viewer = new ViewerComplexPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
		viewPanel.setLayout(new GridLayout(1, 1));
		viewPanel.add(viewer);
		lookInComboBox.setRenderer(new LookInCellRenderer());
		// Replaces the placeholder string model from initComponents; every handler casts list
		// elements to File, so the model must hold File objects.
		fileList.setModel(new DefaultListModel<File>());
		fileList.setCellRenderer(new FileListCellRenderer(true));
		// Enter activates the accept button, which stays disabled until update() sees at least one
		// accepted file.
		getRootPane().setDefaultButton(acceptButton);
		acceptButton.setEnabled(false);
		progressBar.setVisible(false);
		// The base dialog's special folder list is wrapped in a scroll pane and put into
		// folderPanel, replacing the empty GroupLayout it got in initComponents with a 1x1 grid.
		JList specialFolderList = getSpecialFolderList();
		specialFolderList.setOpaque(false);
		specialFolderList.setBackground(folderPanel.getBackground());
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView( specialFolderList );
		folderPanel.setLayout( new GridLayout(1, 1) );
		folderPanel.add( scrollPane );
		// Initial task from the active profile; initGUI may replace it right away through
		// configComboBoxItemStateChanged.
		task = new SignatureTask(
				configManager.getActiveProfile().getSignatureProperties().getSignatureTaskTemplate());
		initGUI();
		packAndCenterByFrame();
	}

	/**
	 * Overwrites the hard-coded Polish texts set in initComponents with resource strings. The
	 * casts to TitledBorder hold because initComponents gives formatPanel and dataPanel titled
	 * borders. The sort combo gets exactly two entries, whose indices 0 and 1 are the values
	 * sortModeComboBoxItemStateChanged copies into sortMode.
	 */
	private void setRes2Component() {
		configLabel.setText(ResourceManager.getString(SignatureDialog.class, "configPanel.border.title")+":  ");
		((TitledBorder) formatPanel.getBorder()).setTitle(
				" "+ResourceManager.getString(SignatureFormatPanel.class, "formatPanel.border.title"));
		((TitledBorder) dataPanel.getBorder()).setTitle(
				" "+ResourceManager.getString(SignatureDialog.class, "dataPanel.border.title"));
		fileNameLabel.setText(ResourceManager.getString(OpenFileDialog.class, "fileName.label.1")+": ");
		lookInLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "lookIn.label"));
		filterLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "filter.label"));
		padesButton.setText(ResourceManager.getString(SignatureFormatPanel.class, "padesRadioButton.label"));
		acceptButton.setText(ResourceManager.getString("button.select"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));
		upButton.setText(ResourceManager.getString("button.folderUp"));
		previewButton.setText(ResourceManager.getString("button.preview"));
		sortModeLabel.setText("    "+ResourceManager.getString(OpenFileDialog.class, "label.sortMode")+" ");
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
		comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.0"));
		comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.1"));
		sortModeComboBox.setModel(comboBoxModel);
		UIHelper.setFontBold((TitledBorder) formatPanel.getBorder());
		UIHelper.setFontBold((TitledBorder) dataPanel.getBorder());
	}
	
	/**
	 * Fills the profile combo in configManager order, so a combo index is the same index
	 * configManager.getProfile expects.
	 */
	private void initGUI() {
		String[] profileList = configManager.getProfileNames();
		DefaultComboBoxModel configComboBoxModel = new DefaultComboBoxModel();
		for (int i=0; i<profileList.length; i++) {
			configComboBoxModel.addElement(profileList[i]);
		}
		configComboBox.setModel(configComboBoxModel);
		// DefaultComboBoxModel already selects its first added element, so selecting index 0
		// changes nothing and fires no item event; the explicit call below makes profile 0 run the
		// same setup as any other index. For other indices the handler ignores the event state, so
		// both the deselect and the select event rebuild the task.
		configComboBox.setSelectedIndex(configManager.getActiveProfileIndex());
		if (configManager.getActiveProfileIndex() == 0) {
			configComboBoxItemStateChanged(null);
		}
		// Selecting the radio that matches the task format fires its item listener and builds the
		// parameter panel; if configComboBoxItemStateChanged already selected it, no event fires
		// and nothing is rebuilt here. A format outside the four families aborts construction.
		if (task.getFormat().isPKCS7()) {
			pkcs7Button.setSelected(true);
		} else if (task.getFormat().isXAdES()) {
			xadesButton.setSelected(true);
		} else if (task.getFormat().isPADES()) {
			padesButton.setSelected(true);
		} else if (task.getFormat().isASIC()) {
			asicsButton.setSelected(true);
		} else {
			throw new RuntimeException("Format is incorrect");
		}
	}

	/**
	 * Refreshes the name field, the preview and the accept button from selectedFiles and the list
	 * selection.
	 */
	private void update() {
		if (selectedFiles.isEmpty()) {
			fileNameTextField.setText(null);
		} else if (selectedFiles.size() != 1) {
			String fileNames = "";
			for (int i=0; i<selectedFiles.size(); i++) {
				File f = (File) selectedFiles.get(i);
				fileNames += ((i==0) ? "" : " ");
				fileNames += "\""+f.getName()+"\"";
			}
			fileNameTextField.setText(fileNames);
		} else {
			File f = (File) selectedFiles.get(0);
			fileNameTextField.setText(f.getName());
		}
		
		// The preview uses the list selection rather than selectedFiles, so one selected directory
		// also counts as a single selection and simply closes the viewer.
		int idx[] = fileList.getSelectedIndices();
		if (viewPanel.isVisible() && idx.length == 1) {
			File f = (File) fileList.getSelectedValue();
			if (f.isFile() && !f.isDirectory()) {
				viewer.open( f );
				//liczenie hasha
				try {
					// Hashing the previewed file now lets accept reuse the value; if hashing
					// fails, the trace is printed and accept computes the hash itself later.
					byte[] hash = CryptoHelper.getHash(f);
					fileHashMap.put(f.getAbsolutePath(), hash);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				viewer.close();
			}
		} else {
			viewer.close();
		}
		// The only place after construction that enables accept: it is on exactly when at least
		// one accepted file is selected.
		acceptButton.setEnabled(selectedFiles.size() > 0);
	}
	
	@SuppressWarnings("unchecked")
	private void initComponents() {//GEN-BEGIN:initComponents
        formatButtonGroup = new ButtonGroup();
        jPanel4 = new JPanel();
        configLabel = new JLabel();
        configComboBox = new JComboBox();
        topPanel1 = new JPanel();
        formatPanel = new JPanel();
        pkcs7Button = new JRadioButton();
        xadesButton = new JRadioButton();
        padesButton = new JRadioButton();
        asicsButton = new JRadioButton();
        formatParamsPanel = new JPanel();
        dataContainerPanel = new JPanel();
        dataPanel = new JPanel();
        topPanel = new JPanel();
        lookInLabel = new JLabel();
        lookInComboBox = new JComboBox();
        jToolBar1 = new JToolBar();
        upButton = new JButton();
        previewButton = new JToggleButton();
        sortModeLabel = new JLabel();
        sortModeComboBox = new JComboBox();
        jPanel3 = new JPanel();
        folderPanel = new JPanel();
        jSplitPane1 = new JSplitPane();
        jScrollPane2 = new JScrollPane();
        fileList = new JList();
        viewPanel = new JPanel();
        bottomPanel = new JPanel();
        fileNameLabel = new JLabel();
        fileNameTextField = new JTextField();
        cancelButton = new JButton();
        acceptButton = new JButton();
        filterLabel = new JLabel();
        filterComboBox = new JComboBox();
        jPanel1 = new JPanel();
        progressBar = new JProgressBar();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jPanel4.setBorder(BorderFactory.createTitledBorder(""));

        configLabel.setFont(configLabel.getFont().deriveFont(configLabel.getFont().getStyle() | Font.BOLD));
        configLabel.setText("Ustawienia:  ");

        // Placeholder items; initGUI installs the real profile names.
        configComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        configComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                configComboBoxItemStateChanged(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(configLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(configComboBox, GroupLayout.PREFERRED_SIZE, 375, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(configLabel)
                .addComponent(configComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        formatPanel.setBorder(BorderFactory.createTitledBorder(" Format podpisu: "));
        formatPanel.setMinimumSize(new Dimension(10, 128));
        formatPanel.setPreferredSize(new Dimension(166, 128));
        formatButtonGroup.add(pkcs7Button);
        pkcs7Button.setText("CAdES (PKCS#7)");
        pkcs7Button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The four format radios start disabled and no code in this class enables them, so the
        // format follows the chosen profile; formatButtonItemStateChanged copies pkcs7Button's
        // enabled flag onto the parameter panel, which is therefore disabled as well.
        pkcs7Button.setEnabled(false);
        pkcs7Button.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                pkcs7ButtonItemStateChanged(evt);
            }
        });

        formatButtonGroup.add(xadesButton);
        xadesButton.setText("XAdES");
        xadesButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        xadesButton.setEnabled(false);
        xadesButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                xadesButtonItemStateChanged(evt);
            }
        });

        formatButtonGroup.add(padesButton);
        padesButton.setText("PAdES");
        padesButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        padesButton.setEnabled(false);
        padesButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                padesButtonItemStateChanged(evt);
            }
        });

        formatButtonGroup.add(asicsButton);
        asicsButton.setText("ASiC-S");
        asicsButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        asicsButton.setEnabled(false);
        asicsButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                asicsButtonItemStateChanged(evt);
            }
        });

        GroupLayout formatPanelLayout = new GroupLayout(formatPanel);
        formatPanel.setLayout(formatPanelLayout);
        formatPanelLayout.setHorizontalGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pkcs7Button)
                    .addComponent(xadesButton)
                    .addComponent(padesButton)
                    .addComponent(asicsButton))
                .addContainerGap(45, Short.MAX_VALUE)));
        formatPanelLayout.setVerticalGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pkcs7Button)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(padesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(asicsButton)
                .addContainerGap(26, Short.MAX_VALUE)));

        // A 1x1 grid so the single parameter panel added in formatButtonItemStateChanged fills the
        // whole area.
        formatParamsPanel.setLayout(new GridLayout(1, 1));

        GroupLayout topPanel1Layout = new GroupLayout(topPanel1);
        topPanel1.setLayout(topPanel1Layout);
        topPanel1Layout.setHorizontalGroup(topPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(formatPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formatParamsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        topPanel1Layout.setVerticalGroup(topPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(formatPanel, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
            .addComponent(formatParamsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        dataContainerPanel.setLayout(new GridLayout(1, 1));

        dataPanel.setBorder(BorderFactory.createTitledBorder("Dane"));
        lookInLabel.setText("Szukaj w: ");

        lookInComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                lookInComboBoxItemStateChanged(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        upButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/dialogs/icon-up-nav16.gif")));
        upButton.setText("Do góry");
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(upButton);
        previewButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/icon-viewer16.gif")));
        // Preview starts on, so viewPanel is visible and update() opens the first single
        // selection.
        previewButton.setSelected(true);
        previewButton.setText("Podgląd");
        previewButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                previewButtonItemStateChanged(evt);
            }
        });

        jToolBar1.add(previewButton);
        sortModeLabel.setText("    Porządkuj wg: ");
        jToolBar1.add(sortModeLabel);
        // Placeholder entry; setRes2Component installs the two localized sort modes.
        sortModeComboBox.setModel(new DefaultComboBoxModel(new String[] { "nazw" }));
        sortModeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                sortModeComboBoxItemStateChanged(evt);
            }
        });

        jToolBar1.add(sortModeComboBox);
        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lookInLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
                .addContainerGap()));
        topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lookInLabel)
                        .addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(6, 6, 6)));

        folderPanel.setMinimumSize(new Dimension(110, 200));
        folderPanel.setPreferredSize(new Dimension(110, 200));
        GroupLayout folderPanelLayout = new GroupLayout(folderPanel);
        folderPanel.setLayout(folderPanelLayout);
        folderPanelLayout.setHorizontalGroup(folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 110, Short.MAX_VALUE));
        folderPanelLayout.setVerticalGroup(folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 222, Short.MAX_VALUE));
        jSplitPane1.setDividerLocation(250);
        jSplitPane1.setDividerSize(4);
        jSplitPane1.setLastDividerLocation(300);
        jSplitPane1.setMinimumSize(new Dimension(306, 200));
        jSplitPane1.setPreferredSize(new Dimension(606, 200));
        jScrollPane2.setMinimumSize(new Dimension(150, 200));
        jScrollPane2.setPreferredSize(new Dimension(300, 200));
        // Placeholder model; the constructor replaces it with a DefaultListModel of File.
        fileList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        fileList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                fileListMouseClicked(evt);
            }
        });
        fileList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                fileListValueChanged(evt);
            }
        });
        fileList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                fileListKeyPressed(evt);
            }
        });

        jScrollPane2.setViewportView(fileList);
        jSplitPane1.setLeftComponent(jScrollPane2);
        viewPanel.setBorder(BorderFactory.createEtchedBorder());
        viewPanel.setMinimumSize(new Dimension(150, 200));
        viewPanel.setPreferredSize(new Dimension(300, 200));
        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 479, Short.MAX_VALUE));
        viewPanelLayout.setVerticalGroup(viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 216, Short.MAX_VALUE));
        jSplitPane1.setRightComponent(viewPanel);
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(folderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(748, Short.MAX_VALUE))
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                    .addGap(120, 120, 120)
                    .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 650, Short.MAX_VALUE)
                    .addContainerGap())));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(folderPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)));
        bottomPanel.setMinimumSize(new Dimension(700, 92));
        fileNameLabel.setText("Nazwa pliku:");

        // Read-only; only update() writes it, so files can be chosen only through the list.
        fileNameTextField.setEditable(false);
        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setText("Wybierz");
        acceptButton.setMaximumSize(new Dimension(80, 23));
        acceptButton.setMinimumSize(new Dimension(80, 23));
        acceptButton.setPreferredSize(new Dimension(80, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        filterLabel.setText("Pliki typu: ");
        filterComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                filterComboBoxItemStateChanged(evt);
            }
        });

        // Passed to setFileListForCurrentFolder while a folder is listed; the constructor hides it
        // initially.
        progressBar.setBackground(new Color(255, 255, 0));
        progressBar.setDoubleBuffered(true);
        progressBar.setMaximumSize(new Dimension(32767, 12));
        progressBar.setMinimumSize(new Dimension(10, 12));
        progressBar.setOpaque(true);
        progressBar.setPreferredSize(new Dimension(680, 12));
        jPanel1.add(progressBar);
        jLabel1.setText("        ");
        jLabel2.setText("    ");
        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(fileNameLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(filterLabel, GroupLayout.Alignment.LEADING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(filterComboBox, 0, 654, Short.MAX_VALUE)
                    .addComponent(fileNameTextField, GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cancelButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(acceptButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 868, Short.MAX_VALUE));
        bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fileNameLabel)
                    .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterLabel)
                    .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)));
        acceptButton.getAccessibleContext().setAccessibleParent(this);
        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        dataPanelLayout.setVerticalGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        dataContainerPanel.add(dataPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(topPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(dataContainerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(topPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataContainerPanel, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                .addContainerGap()));
        pack();
    } //GEN-END:initComponents

	/**
	 * Enter on a directory resolves it through FileManager.getRealPathForShortcut and navigates
	 * there; files are left alone. With several rows selected only the lowest selected index is
	 * checked.
	 */
	private void fileListKeyPressed(final KeyEvent evt) {//GEN-FIRST:event_fileListKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			int idx = fileList.getSelectedIndex();
			if (idx != -1) {
				File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
				if (f.isDirectory()) {
					f = FileManager.getRealPathForShortcut(f);
					setDirectory(f);
				}
			}
		}
	}//GEN-LAST:event_fileListKeyPressed

	/**
	 * Reloads the current folder with the chosen filter index. The event is not read, which lets
	 * taskParamsChange call it with null; nothing happens while no filter manager is set.
	 */
	private void filterComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_filterComboBoxItemStateChanged
		if (fileFilterManager != null) {
			setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
		}
	}//GEN-LAST:event_filterComboBoxItemStateChanged

	/**
	 * Adjusting events are skipped, so a drag selection rebuilds selectedFiles once, when it
	 * settles. The list is rebuilt from scratch and filtered through accept(), so directories and
	 * vanished files never reach it.
	 */
	private void fileListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_fileListValueChanged
		if (!evt.getValueIsAdjusting()) {
			selectedFiles.clear();
			int idx[] = fileList.getSelectedIndices();
			if (idx.length >= 0) {
				for (int i=0; i<idx.length; i++) {
					File f = (File) fileList.getModel().getElementAt(idx[i]);
					if (accept(f)) {
						selectedFiles.add(f);
					}
				}
			}
			update();
		}
	}//GEN-LAST:event_fileListValueChanged

	/**
	 * Hiding the preview also closes the viewer; showing it restores the divider and calls
	 * update() so the current single selection is previewed at once.
	 */
	private void previewButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_previewButtonItemStateChanged
		switch (evt.getStateChange()) {
		case ItemEvent.DESELECTED:
			viewPanel.setVisible(false);
			dialogClosed();
			break;
		case ItemEvent.SELECTED:
			viewPanel.setVisible(true);
			jSplitPane1.resetToPreferredSizes();
			update();
			break;
		}
	}//GEN-LAST:event_previewButtonItemStateChanged

	/**
	 * After moving up a folder the old selection no longer applies, so selectedFiles is emptied
	 * and update() clears the name field and disables accept.
	 */
	private void upButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonActionPerformed
		upDirectory();
		selectedFiles.clear();
		update();
	}//GEN-LAST:event_upButtonActionPerformed

	@SuppressWarnings("unchecked")
	private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
		task.removeAllObjects();
		if (selectedFiles.size() > 0) {
			// The variant answer is asked for at most once per accept and reused for every later
			// file that needs one; a .sig answer, for example, also decides a later signed .pdf in
			// the same pass.
			VariantForSignatureFile variantForSignatureFiles = null;
			// Iterates over a copy, so changes that list-selection handlers make to selectedFiles
			// while the nested modal dialogs below are open cannot disturb the loop.
			for (Iterator iterator = (new ArrayList(selectedFiles)).iterator(); iterator.hasNext();) {
				File f = (File) iterator.next();
				ResourceIdentifier source = null;
				ResourceIdentifier target = null;
				VariantForSignatureFile variantForCurrentFile = null;
				// Adding a signature to a CAdES file: if the existing first signature carries its
				// data, the file is both source and target; otherwise the user may pick the
				// detached data file, which becomes the source while the signature file stays the
				// target. Unreadable files leave signatureList null and are skipped.
				if (task.getFormat().isPKCS7() && task.isMultipleSignature()) {
					SignatureWrapper[] signatureList = null;
					try {
						signatureList = SignatureHelperAdapter.getSignature(
								ResourceIdentifier.toResource(f).toURI());
					} catch (Exception ex) {
					}
					if (signatureList != null && signatureList.length > 0) {
						SignatureWrapper signature = signatureList[0];
						if (TaskHelper.isDataInside(signature)) {
							source = ResourceIdentifier.toResource(f);
							target = ResourceIdentifier.toResource(f);
						} else {
							String dialogTitle = ResourceManager.getString(
									SignatureDataPanel.class, "DecisionDialog.title");
							String dialogMsg = MessageFormat.format(
									ResourceManager.getString(SignatureDataPanel.class, "DecisionDialog.msg"),
									new Object[] {f.getName()});
							String ok = ResourceManager.getString("button.ok");
							String cancel = ResourceManager.getString("button.cancel");
							DecisionDialog decisionDialog = DialogFactory.getDecisionDialog(
									dialogTitle, dialogMsg, ok, cancel, true);
							decisionDialog.setVisible(true);
							if (decisionDialog.isAccept()) {
								OpenFileDialog dataFileDialog = FileDialogFactory.getOpenFileDialog(
										OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", f.getParentFile());
								dataFileDialog.setVisible(true);
								File dataFile = dataFileDialog.getSelectedFile();
								if (dataFile != null) {
									source = ResourceIdentifier.toResource(dataFile);
									target = ResourceIdentifier.toResource(f);
								}
							}
						}
					}
				} else if (task.getFormat().isXAdES() &&
						(task.isCounterSignature() || task.isMultipleSignature())) {
					SignatureWrapper[] signatureList = null;
					try {
						signatureList = SignatureHelperAdapter.getSignature(
								ResourceIdentifier.toResource(f).toURI());
					} catch (Exception ex) {
					}
					if (signatureList != null && signatureList.length > 0) {
						if (task.isCounterSignature()) {
							// The last signature in the file is the one countersigned; its
							// signature value id is put in the source fragment to address it.
							SignatureWrapper signature = signatureList[signatureList.length-1];
							source = ResourceIdentifier.toResource(f);
							target = ResourceIdentifier.toResource(f);
							source.setFragment(signature.getSignatureValueId());
						} else {
							SignatureWrapper signature = signatureList[0];
							if (TaskHelper.isDataInside(signature)) {
								source = ResourceIdentifier.toResource(f);
								target = ResourceIdentifier.toResource(f);
							} else {
								String dialogTitle = ResourceManager.getString(
										SignatureDataPanel.class, "DecisionDialog.title");
								String dialogMsg = MessageFormat.format(
										ResourceManager.getString(SignatureDataPanel.class, "DecisionDialog.msg"),
										new Object[] {f.getName()});
								String ok = ResourceManager.getString("button.ok");
								String cancel = ResourceManager.getString("button.cancel");
								DecisionDialog decisionDialog = DialogFactory.getDecisionDialog(
										dialogTitle, dialogMsg, ok, cancel, true);
								decisionDialog.setVisible(true);
								if (decisionDialog.isAccept()) {
									OpenFileDialog dataFileDialog = FileDialogFactory.getOpenFileDialog(
											OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", f.getParentFile());
									dataFileDialog.setVisible(true);
									File dataFile = dataFileDialog.getSelectedFile();
									if (dataFile != null) {
										source = ResourceIdentifier.toResource(dataFile);
										target = ResourceIdentifier.toResource(f);
									}
								}
							}
						}
					}
				} else {
					// Default case: the target is derived from the format, the task flags and the
					// properties of the profile currently selected in the combo. Files that
					// already carry a signature may override this pair below.
					source = ResourceIdentifier.toResource(f);
					target = AssistantHelper.getTarget(source, task.getFormat(), 
							task.isCounterSignature(), task.isMultipleSignature(),
							task.isAddingXAdESExtension(), task.isEnvelopedSignature(), 
							configManager.getProfile(
									configComboBox.getSelectedIndex()).getSignatureProperties());
					// The .xades extension is checked case-insensitively, and only files whose
					// first signature is really XAdES trigger the variant question.
					if (task.getFormat().isXAdES()
							&& source.getName().toLowerCase().endsWith(".xades")) {
						SignatureWrapper[] signatureList = null;
						try {
							signatureList = SignatureHelperAdapter.getSignature(
									ResourceIdentifier.toResource(source.toFile()).toURI());
						} catch (Exception ex) {
						}
						if (signatureList != null && signatureList.length > 0
								&& signatureList[0].isXAdES()) {
							// The first such file opens the variant dialog; its answer is stored
							// on the task and may also change the task format.
							if (variantForSignatureFiles == null) {
								SignatureVariantDialog signatureVariantDialog =
									new SignatureVariantDialog(MainFrameFactory.getMainFrame(), true, task.getFormat());
								signatureVariantDialog.setVisible(true);
								variantForSignatureFiles = signatureVariantDialog.getResult();
								task.setVariantForSignatureFile(variantForSignatureFiles);
								if (signatureVariantDialog.getResultSignatureType() != null) {
									//pobieramy zmieniony format podpisu
									task.setFormat(signatureVariantDialog.getResultSignatureType());
								}
							}
							// For any variant other than the two handled cases, source and target
							// keep the defaults computed above and the file's task object carries
							// no variant.
							switch (variantForSignatureFiles) {
							case MultipleSignature:
								//dodajemy do już istniejących podpisów
								SignatureWrapper signature = signatureList[0];
								if (TaskHelper.isDataInside(signature)) {
									source = ResourceIdentifier.toResource(f);
									target = ResourceIdentifier.toResource(f);
								} else {
									// Before prompting, the first reference's data key is tried as
									// a file next to the signature. It is used only if it exists
									// and its canonical path lies inside that folder, so a key
									// such as ../other.txt falls back to asking the user.
									boolean autoSelect = false;
									if (!signature.getReferenceWrappers().isEmpty()) {
										String dataKey = signature.getReferenceWrappers().get(0).getDataKey();
										System.err.println(dataKey);
										File dataFile = new File(f.getParentFile(), dataKey);
										if (dataFile.exists()
												&& isInsideFolder(f.getAbsoluteFile().getParentFile(), dataFile)) {
											source = ResourceIdentifier.toResource(dataFile);
											target = ResourceIdentifier.toResource(f);
											autoSelect = true;
										}
									}
									if (!autoSelect) {
										String dialogTitle = ResourceManager.getString(
												SignatureDataPanel.class, "DecisionDialog.title");
										String dialogMsg = MessageFormat.format(
												ResourceManager.getString(SignatureDataPanel.class, "DecisionDialog.msg"),
												new Object[] {f.getName()});
										String ok = ResourceManager.getString("button.ok");
										String cancel = ResourceManager.getString("button.cancel");
										DecisionDialog decisionDialog = DialogFactory.getDecisionDialog(
												dialogTitle, dialogMsg, ok, cancel, true);
										decisionDialog.setVisible(true);
										if (decisionDialog.isAccept()) {
											OpenFileDialog dataFileDialog = FileDialogFactory.getOpenFileDialog(
													OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", f.getParentFile());
											dataFileDialog.setVisible(true);
											File dataFile = dataFileDialog.getSelectedFile();
											if (dataFile != null) {
												source = ResourceIdentifier.toResource(dataFile);
												target = ResourceIdentifier.toResource(f);
											}
										}
									}
								}
								variantForCurrentFile = variantForSignatureFiles;
								break;
							case CounterSignature:
								//żadne pliki nie będą dołączone do podpisywanego pliku
								SignatureWrapper signature1 = signatureList[signatureList.length-1];
								source = ResourceIdentifier.toResource(f);
								target = ResourceIdentifier.toResource(f);
								source.setFragment(signature1.getSignatureValueId());
								variantForCurrentFile = variantForSignatureFiles;
								break;
							}
						}
					} else if (task.getFormat().isPKCS7()
							&& source.getName().toLowerCase().endsWith(".sig")) {
						SignatureWrapper[] signatureList = null;
						try {
							signatureList = SignatureHelperAdapter.getSignature(
									ResourceIdentifier.toResource(source.toFile()).toURI());
						} catch (Exception ex) {
						}
						if (signatureList != null && signatureList.length > 0
								&& signatureList[0].isPKCS7()) {
							if (variantForSignatureFiles == null) {
								SignatureVariantDialog signatureVariantDialog =
									new SignatureVariantDialog(MainFrameFactory.getMainFrame(), false, task.getFormat());
								signatureVariantDialog.setVisible(true);
								variantForSignatureFiles = signatureVariantDialog.getResult();
								task.setVariantForSignatureFile(variantForSignatureFiles);
							}
							if (VariantForSignatureFile.MultipleSignature.equals(
									variantForSignatureFiles)) {
								//dodajemy do już istniejących podpisów
								SignatureWrapper signature = signatureList[0];
								if (TaskHelper.isDataInside(signature)) {
									source = ResourceIdentifier.toResource(f);
									target = ResourceIdentifier.toResource(f);
								} else {
									String dialogTitle = ResourceManager.getString(
											SignatureDataPanel.class, "DecisionDialog.title");
									String dialogMsg = MessageFormat.format(
											ResourceManager.getString(SignatureDataPanel.class, "DecisionDialog.msg"),
											new Object[] {f.getName()});
									String ok = ResourceManager.getString("button.ok");
									String cancel = ResourceManager.getString("button.cancel");
									DecisionDialog decisionDialog = DialogFactory.getDecisionDialog(
											dialogTitle, dialogMsg, ok, cancel, true);
									decisionDialog.setVisible(true);
									if (decisionDialog.isAccept()) {
										OpenFileDialog dataFileDialog = FileDialogFactory.getOpenFileDialog(
												OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", f.getParentFile());
										dataFileDialog.setVisible(true);
										File dataFile = dataFileDialog.getSelectedFile();
										if (dataFile != null) {
											source = ResourceIdentifier.toResource(dataFile);
											target = ResourceIdentifier.toResource(f);
										}
									}
								}
								variantForCurrentFile = variantForSignatureFiles;
							}
						}
					} else if (task.getFormat().isPKCS7()
							&& source.getName().toLowerCase().endsWith(".pdf")) {
						SignatureWrapper[] signatureList = null;
						try {
							signatureList = SignatureHelperAdapter.getSignature(
									ResourceIdentifier.toResource(source.toFile()).toURI());
						} catch (Exception ex) {
						}
						if (signatureList != null && signatureList.length > 0
								&& (signatureList[0].isPKCS7() || signatureList[0].isPAdES())) {
							if (variantForSignatureFiles == null) {
								SignatureVariantDialog signatureVariantDialog =
									new SignatureVariantDialog(MainFrameFactory.getMainFrame(), false, task.getFormat());
								signatureVariantDialog.setVisible(true);
								variantForSignatureFiles = signatureVariantDialog.getResult();
								task.setVariantForSignatureFile(variantForSignatureFiles);
							}
							if (VariantForSignatureFile.MultipleSignature.equals(
									variantForSignatureFiles)) {
								task.setDataInside(true);
								source = ResourceIdentifier.toResource(f);
								target = ResourceIdentifier.toResource(f);
							}
							variantForCurrentFile = variantForSignatureFiles;
						}
					}
				}
				// Only files with both ends resolved become task objects.
				if (source != null && target != null) {
					SignatureTaskObject taskObject = new SignatureTaskObject(source, target, null);
					taskObject.setVariantForSignatureFile(variantForCurrentFile);
					task.addObject(taskObject);
				}
			}
			
			// The please-wait runner is queued on the event queue before hashing and queued again
			// once hashing is done.
			String title = ResourceManager.getString("label.communique");
			String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.2");
			PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(
					title, "<html><div align='center'><font color='navy'>"+msg+"</font></div></html>");
			EventQueue.invokeLater(pleaseWaitDialogRunner);

			//liczenie hashy plików
			SignatureTaskObject taskObjectList[] = task.getObjectArray();
			for (int i=0; i<taskObjectList.length; i++) {
				SignatureTaskObject taskObject = taskObjectList[i];
				ResourceIdentifier source = taskObject.getSource();
				try {
					byte[] hash = (byte[]) fileHashMap.get(source.getAbsolutePath());
					if (hash == null) {
						hash = CryptoHelper.getHash(source.toFile());
					}
					taskObject.updateSourceHash(hash);
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Problem z obliczeniem hash'a dla pliku: "+
							source.toString(), ex);
				}
			}

			EventQueue.invokeLater(pleaseWaitDialogRunner);

			// Only the exact PKCS7 type is promoted to its timestamped type, right before
			// submission; other CAdES types are left as they are.
			if (task.getFormat() == SignatureType.PKCS7 && task.isTimestamp()) {
				task.setFormat(SignatureType.PKCS7_T);
			}

			if (TechConfigManager.getInstance().isDebugMode()) {
				System.out.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------");
				System.out.println(task.getInfoString());
				System.out.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------");
			}

			TaskManager taskManager = TaskManager.getInstance();
			// The task goes to the TaskManager and the dialog is disposed, which also closes the
			// preview.
			taskManager.addTaskAndRun(task);
			dispose();
		}
	}//GEN-LAST:event_acceptButtonActionPerformed

	private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		dispose();
	}//GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * A double click on a directory resolves it through FileManager.getRealPathForShortcut and
	 * navigates there; single clicks are handled by the selection listener.
	 */
	private void fileListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_fileListMouseClicked
		if (evt.getClickCount() == 2) {
			int idx = fileList.getSelectedIndex();
			if (idx != -1) {
				File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
				if (f.isDirectory()) {
					f = FileManager.getRealPathForShortcut(f);
					setDirectory(f);
				}
			}
		}
	}//GEN-LAST:event_fileListMouseClicked

	private void lookInComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_lookInComboBoxItemStateChanged
		// Only SELECTED events are used, so deselecting the old folder does not navigate, and
		// lookInFlag blocks the events fired while changeDirectory refills the combo. Items are
		// File objects.
		if (lookInFlag && evt.getStateChange() == ItemEvent.SELECTED) {
			File item = (File) evt.getItem();
			setDirectory(item);
		}
	}//GEN-LAST:event_lookInComboBoxItemStateChanged

	private void sortModeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_sortModeComboBoxItemStateChanged
		// Copies the combo index into the inherited sortMode; any other index, such as -1 with
		// nothing selected, falls back to 0. The current folder is then listed again in the new
		// order.
		int idx = sortModeComboBox.getSelectedIndex();
		switch (idx) {
		case 0:
			sortMode = 0;
			break;
		case 1:
			sortMode = 1;
			break;
		default:
			sortMode = 0;
			break;
		}
		changeDirectory( getDirectory() );
	}//GEN-LAST:event_sortModeComboBoxItemStateChanged

	private void pkcs7ButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_pkcs7ButtonItemStateChanged
		formatButtonItemStateChanged(evt);
	}//GEN-LAST:event_pkcs7ButtonItemStateChanged

	private void xadesButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_xadesButtonItemStateChanged
		formatButtonItemStateChanged(evt);
	}//GEN-LAST:event_xadesButtonItemStateChanged

	/**
	 * Starts over with a new task built from the chosen profile's template, so settings made on
	 * the previous format panel are dropped.
	 */
	private void configComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_configComboBoxItemStateChanged
		Profile profile = configManager.getProfile(configComboBox.getSelectedIndex());
		task = new SignatureTask(profile.getSignatureProperties().getSignatureTaskTemplate());
		// źródło podpisywanych plików
		String dataFolder = profile.getSignatureProperties().getDefaultDataFolder();
		// A non-empty default data folder in the profile becomes the browsed folder.
		if (!StringUtil.isEmpty(dataFolder)) {
			File folder = new File(dataFolder);
			setDirectory(folder);
			try {Thread.sleep(100);} catch (Throwable e) {}
		}
		// If the matching radio is not yet selected, selecting it fires its listener; if it
		// already is, as when switching between two XAdES profiles, no event fires, so the handler
		// is called directly with null to bind a new parameter panel to the new task.
		if (task.getFormat().isPKCS7()) {
			if (pkcs7Button.isSelected() == false)
				pkcs7Button.setSelected(true);
			else {
				formatButtonItemStateChanged(null);
			}
		} else if (task.getFormat().isXAdES()) {
			if (xadesButton.isSelected() == false)
				xadesButton.setSelected(true);
			else {
				formatButtonItemStateChanged(null);
			}
		} else if (task.getFormat().isPADES()) {
			if (padesButton.isSelected() == false)
				padesButton.setSelected(true);
			else {
				formatButtonItemStateChanged(null);
			}
		} else if (task.getFormat().isASIC()) {
			if (asicsButton.isSelected() == false)
				asicsButton.setSelected(true);
			else {
				formatButtonItemStateChanged(null);
			}
		} else {
			throw new RuntimeException("Format is incorrect");
		}
	}//GEN-LAST:event_configComboBoxItemStateChanged

	private void padesButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_padesButtonItemStateChanged
		formatButtonItemStateChanged(evt);
	}//GEN-LAST:event_padesButtonItemStateChanged

	private void asicsButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_asicsButtonItemStateChanged
		formatButtonItemStateChanged(evt);
	}//GEN-LAST:event_asicsButtonItemStateChanged

	/**
	 * A null event means a forced rebuild; otherwise only SELECTED counts, so the DESELECTED event
	 * of the previous radio causes no second rebuild. A format already in the chosen family is
	 * kept, e.g. a timestamped CAdES type stays under CAdES; otherwise the family's base type is
	 * set.
	 */
	private void formatButtonItemStateChanged(ItemEvent evt) {
		if (evt == null || evt.getStateChange() == ItemEvent.SELECTED) {
			formatParamsPanel.removeAll();
			if (pkcs7Button.isSelected()) {
				if (!task.getFormat().isPKCS7()) {
					task.setFormat(SignatureType.PKCS7);
				}
				formatParamsContentPanel = new SignaturePKSC7Panel(this, this, true);
			} else if (xadesButton.isSelected()) {
				if (!task.getFormat().isXAdES()) {
					task.setFormat(SignatureType.XAdES_BES);
				}
				formatParamsContentPanel = new SignatureXAdESPanel(this, this, true);
			} else if (padesButton.isSelected()) {
				if (!task.getFormat().isPADES()) {
					task.setFormat(SignatureType.PAdES);
				}
				formatParamsContentPanel = new SignaturePAdESPanel(this, this, true);
			} else if (asicsButton.isSelected()) {
				if (!task.getFormat().isASIC()) {
					task.setFormat(SignatureType.ASICS_CADES_BES);
				}
				formatParamsContentPanel = new SignatureASiCSPanel(this, this, true);
			}
			//interfejs
			formatParamsContentPanel.setEnabled(pkcs7Button.isEnabled());
			formatParamsPanel.add(formatParamsContentPanel);
			//aktualizacja GUI
			formatParamsPanel.updateUI();
			// A format change can require a different file filter, which taskParamsChange decides.
			taskParamsChange("format");
		}
	}
	
	/**
	 * The viewer is null only before the constructor has created it.
	 */
	private void dialogClosed() {
		if (viewer != null) {
			viewer.close();
		}
	}
	
	/**
	 * Closes the preview before releasing the window; reached from cancel, from accept and from
	 * the window close button through DISPOSE_ON_CLOSE.
	 */
	@Override
	public void dispose() {
		dialogClosed();
		super.dispose();
	}

	/**
	 * Refreshes both the look-in combo and the file list for the folder just entered, using the
	 * filter currently chosen in filterComboBox.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void changeDirectory(File directory) {
		//nie wywolywac setDirectory z lookInComboBoxItemStateChanged()
		lookInFlag = false; 
		//ustawianie ComboBox'ów
		setLookInComboBoxForCurrentFolder(lookInComboBox);
		setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
		lookInFlag = true;
	}
	
	/**
	 * Tells whether file lies below folder. Canonical paths resolve .. and links, and the
	 * separator is appended so that a sibling with a longer name does not match: for folder
	 * /data/a the prefix is /data/a/, so /data/ab/x is rejected while /data/a/x is accepted. The
	 * folder itself is not inside itself. Null input or an IOException gives false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		if (folder == null || file == null) {
			return false;
		}
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException ex) {
			return false;
		}
	}

	//akceptuje wybrane pliki
	private boolean accept(File file) {
		boolean result = false;
		if (file != null && file.exists() && file.isFile() && !file.isDirectory()) {
			if (acceptFilter != null) {
				result = acceptFilter.accept(file);
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void setVisible(boolean visible) {
		// The filter combo is rebuilt each time the dialog is shown, so it matches the filter
		// manager chosen by taskParamsChange.
		if (visible) {
			setFileFilterComboBox(filterComboBox);
		}
		super.setVisible(visible);
	}

	@Override
	public void taskParamsChange(String param) {
		if (param != null) {
			boolean flag = false;
			if ("multipleSignature".equals(param) && task.isMultipleSignature()) {
				if (task.getFormat().isPKCS7()) {
					setFileFilterManager(StaticFileFilterManager.getPKCS7FileManager());
					flag = true;
				} else if (task.getFormat().isXAdES()) {
					setFileFilterManager(StaticFileFilterManager.getXAdESFileManager());
					flag = true;
				}
			} else if ("counterSignature".equals(param) && task.isCounterSignature()) {
				setFileFilterManager(StaticFileFilterManager.getXAdESFileManager());
				flag = true;
			} else if ("envelopedSignature".equals(param) && task.isEnvelopedSignature()) {
				setFileFilterManager(StaticFileFilterManager.getXMLFileManager());
				flag = true;
			} else if ("format".equals(param) && task.getFormat().isPADES()) {
				setFileFilterManager(StaticFileFilterManager.getPDFFileManager());
				flag = true;
			} else if (!task.isMultipleSignature() && !task.isCounterSignature() &&
					!task.isEnvelopedSignature()) {
				setFileFilterManager(FileFilterManager.getInstance());
				flag = true;
			}
			// After swapping the manager the combo is rebuilt; if the selected index changed, the
			// combo's listener reloads the list, otherwise no event fires, so the list is reloaded
			// directly.
			if (flag) {
				int filterIndex = filterComboBox.getSelectedIndex();
				setFileFilterComboBox(filterComboBox);
				if (filterComboBox.getSelectedIndex() == filterIndex) {
					filterComboBoxItemStateChanged(null);
				}
			}
		}
	}

	/**
	 * Returns the current task; a profile change replaces it, so a reference fetched earlier
	 * points to the discarded task.
	 */
	@Override
	public SignatureTask getSignatureTask() {
		return task;
	}
	
}
