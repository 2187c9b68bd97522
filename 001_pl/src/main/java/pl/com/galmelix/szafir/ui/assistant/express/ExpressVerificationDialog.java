/*
 * A file chooser dialog that lets the user pick one or more signature files from a folder, shows a
 * preview of a single selected file, and turns the chosen files into a verification task. List
 * selection events pass through accept() into selectedFiles, and update() then refreshes the name
 * field, the preview, a per-file hash cache and the accept button. On accept, each file gets a
 * hash (cached or freshly computed) and a signature tree, and only files with signatures are added
 * to the task. A complete task goes to TaskManager; otherwise the task is handed to a
 * VerificationDialog. Folder navigation uses inherited AbstractFileDialog helpers, with lookInFlag
 * muting the look-in combo while it is refilled.
 */
package pl.com.galmelix.szafir.ui.assistant.express;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.help.HelpKeyAction;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DataType;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.assistant.compact.VerificationDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.AbstractFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.LookInCellRenderer;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureFileFilter;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.szafir.util.viewer.ViewerComplexPanel;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.util.swing.FileListCellRenderer;

/**
 * Extends AbstractFileDialog, which provides the navigation and list-filling helpers called here:
 * setDirectory, upDirectory, getDirectory, setFileListForCurrentFolder,
 * setLookInComboBoxForCurrentFolder, setFileFilterComboBox, getSpecialFolderList, and the
 * fileFilterManager and sortMode fields.
 */
public class ExpressVerificationDialog extends AbstractFileDialog {
    /** Flaga statusu. */
    private boolean lookInFlag = false;
    /** Lista wybranych plikow. */
    private List selectedFiles = new ArrayList<File>();
    /** Filtr akceptujacy wybierane pliki. */
    private FileFilter acceptFilter = null;
    /** Komponent wyswietlajacy dokument. */
    private ViewerComplexPanel viewer = null;
    /**
     * Mapa sum kontrolnych plikow.
     *
     * <b>Klucz</b> - <code>String</code> <i>(sciezka do pliku)</i>,<br>
     * <b>wartosc</b> - <code>byte[]</code> <i>(suma kontrolna pliku)</i>.
     */
    private Map fileHashMap = new TreeMap();
    /** Zadanie weryfikacji. */
    private VerificationTask task = null;
    /** Akcja pomocy. */
    private HelpKeyAction helpAction = null;
    
    /** Obiekt logujacy. */
    private static final Logger logger = Logger.getLogger(ExpressVerificationDialog.class.getName());

    /**
     * Builds the component tree, replaces its fixed texts with resource strings, and installs the
     * escape and help actions. It then swaps in the viewer, the list model and the renderers, and
     * sets the signature filter. The accept button starts disabled and the progress bar starts
     * hidden.
     */
    public ExpressVerificationDialog(Frame parent) {
        super(parent, true, "ExpressVerificationDialog", null);
        
        // Must run first, because every later statement uses the Swing fields this call creates;
        // running setRes2Component or the list setup earlier would dereference null fields.
        initComponents();
        // Overwrites the hard-coded Polish texts set in initComponents and replaces the one-entry
        // sort combo model with the two-entry model whose indexes sortModeComboBoxItemStateChanged
        // maps to sortMode.
        setRes2Component();
        addEscapeAction();
        
        // Help Id
        this.helpAction = new HelpKeyAction(getClass());
        // The help action is keyed by this class, so help opened from this dialog resolves through
        // ExpressVerificationDialog.
        HelpUtil.addHelpAction(this, this.helpAction);
        
        setTitle(ResourceManager.getString(ExpressVerificationDialog.class, "title"));
        
        fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileList.setBackground(Color.WHITE);
        
        // The viewer is created here rather than in initComponents; viewPanel's GroupLayout from
        // initComponents is replaced by a 1x1 GridLayout so the single viewer fills the whole
        // preview area.
        viewer = new ViewerComplexPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
        viewPanel.setLayout(new GridLayout(1, 1));
        viewPanel.add(viewer);
        lookInComboBox.setRenderer(new LookInCellRenderer());
        // Replaces the "Item 1".."Item 5" String model from initComponents; every handler casts
        // list elements to File, so leaving the String model in place would throw
        // ClassCastException on the first click or selection.
        fileList.setModel(new DefaultListModel());
        fileList.setCellRenderer(new FileListCellRenderer(true));
        
        // Pressing Enter in the dialog triggers the accept button, which update() keeps disabled
        // until at least one accepted file is selected.
        getRootPane().setDefaultButton(acceptButton);
        acceptButton.setEnabled(false);
        progressBar.setVisible(false);
        
        // The special folder list from the superclass is wrapped in a scroll pane, made to blend
        // with the panel background, and placed into folderPanel, whose GroupLayout is replaced by
        // a GridLayout.
        JList specialFolderList = getSpecialFolderList();
        specialFolderList.setOpaque(false);
        specialFolderList.setBackground(folderPanel.getBackground());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(specialFolderList);
        folderPanel.setLayout(new GridLayout(1, 1));
        folderPanel.add(scrollPane);
        
        // Set before the dialog is shown; while this field is null, accept() admits any existing
        // regular file, and once it is set the SignatureFileFilter decides.
        acceptFilter = new SignatureFileFilter();
        
        // Sizing and centering come last so the layout reflects every component added above.
        packAndCenterByFrame();
    }
    
    /**
     * Later texts come from ResourceManager, partly borrowed from the OpenFileDialog and
     * AbstractFileDialog resource bundles. The sort combo gets exactly two entries, matching cases
     * 0 and 1 of the sort handler.
     */
    private void setRes2Component() {
        fileNameLabel.setText(ResourceManager.getString(OpenFileDialog.class, "fileName.label.1")+": ");
        lookInLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "lookIn.label"));
        filterLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "filter.label"));
        acceptButton.setText(ResourceManager.getString("button.select"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        upButton.setText(ResourceManager.getString("button.folderUp"));
        previewButton.setText(ResourceManager.getString("button.preview"));
        // The leading four spaces pad the label away from the preview toggle in the toolbar.
        sortModeLabel.setText("    "+ResourceManager.getString(OpenFileDialog.class, "label.sortMode")+" ");
        
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.0"));
        comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.1"));
        sortModeComboBox.setModel(comboBoxModel);
    }
    
    /**
     * Refreshes every view that depends on the selection. The name field shows nothing for an
     * empty selection, the bare name for one file, and quoted names joined by spaces for several:
     * [a.xml, b.xml] gives "a.xml" "b.xml" in quotes. The preview and hash cache follow the list's
     * own selection, not selectedFiles.
     */
    private void update() {
        if (selectedFiles.isEmpty()) {
            fileNameTextField.setText(null);
        } else if (selectedFiles.size() != 1) {
            // Names are quoted so that names containing spaces stay distinguishable in the single
            // text field.
            String fileNames = "";    // NOI18N
            for (int i = 0; i < selectedFiles.size(); i++) {
                File f = (File) selectedFiles.get(i);
                if (i != 0) {
                    fileNames += " ";    // NOI18N
                }
                fileNames += "\""+f.getName()+"\"";	// NOI18N
            }
            fileNameTextField.setText(fileNames);
        } else {
            File f = (File) selectedFiles.get(0);
            fileNameTextField.setText(f.getName());
        }

        // The preview is driven by fileList's raw selection, so a selected directory or a file
        // rejected by accept() still reaches this branch. Exactly one selected row is needed; zero
        // or several rows close the viewer.
        int[] idx = fileList.getSelectedIndices();
        if (viewPanel.isVisible() && idx.length == 1) {
            File f = (File) fileList.getSelectedValue();
            // Only regular files are opened in the viewer; a selected directory closes it instead
            // of leaving the previous document on screen.
            if (f.isFile() && !f.isDirectory()) {
                viewer.open(f);
                try {
                    // The hash is computed when the file is previewed and stored under its
                    // absolute path, so acceptButtonActionPerformed can reuse it instead of
                    // reading the file again. On failure nothing is stored and accept computes it
                    // later. The map is never cleared while the dialog lives.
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
        
        // The accept button tracks selectedFiles, which holds only files that passed accept(), so
        // selecting just folders leaves it disabled.
        acceptButton.setEnabled(selectedFiles.size() > 0);
    }
    
    /**
     * Creates and lays out all components with GroupLayout and wires each listener to its handler
     * method below. The texts set here are overwritten by setRes2Component, and the list model is
     * overwritten in the constructor.
     */
    private void initComponents() {
        topPanel = new javax.swing.JPanel();
        lookInLabel = new javax.swing.JLabel();
        lookInComboBox = new javax.swing.JComboBox();
        jToolBar1 = new javax.swing.JToolBar();
        upButton = new javax.swing.JButton();
        previewButton = new javax.swing.JToggleButton();
        sortModeLabel = new javax.swing.JLabel();
        sortModeComboBox = new javax.swing.JComboBox();
        bottomPanel = new javax.swing.JPanel();
        fileNameLabel = new javax.swing.JLabel();
        fileNameTextField = new javax.swing.JTextField();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        filterLabel = new javax.swing.JLabel();
        filterComboBox = new javax.swing.JComboBox();
        jPanel1 = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        folderPanel = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        fileList = new javax.swing.JList();
        viewPanel = new javax.swing.JPanel();

        // Closing the window calls dispose(), which this class overrides to close the viewer
        // first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        lookInLabel.setText("Szukaj w: ");

        // Changes of the look-in combo are forwarded, but the handler ignores them while
        // lookInFlag is false.
        lookInComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                lookInComboBoxItemStateChanged(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        upButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/dialogs/icon-up-nav16.gif")));
        upButton.setText("Do g\u00f3ry");
        upButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(upButton);

        previewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/icon-viewer16.gif")));
        // Selected before its item listener is attached, so no event fires here and viewPanel
        // starts visible, matching the toggle state.
        previewButton.setSelected(true);
        previewButton.setText("Podgl\u0105d");
        previewButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                previewButtonItemStateChanged(evt);
            }
        });

        jToolBar1.add(previewButton);

        sortModeLabel.setText("    Porz\u0105dkuj wg: ");
        jToolBar1.add(sortModeLabel);

        // One-entry model used only until setRes2Component installs the localized two-entry model.
        sortModeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "nazw" }));
        sortModeComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                sortModeComboBoxItemStateChanged(evt);
            }
        });

        jToolBar1.add(sortModeComboBox);

        // Top row: the label, a look-in combo fixed at 329 pixels, and the toolbar taking the
        // remaining width.
        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lookInLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE)
                .addContainerGap())
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lookInLabel)
                        .addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(8, 8, 8))
        );
        // The bottom panel is at least 700 pixels wide, which keeps the name field and filter
        // combo usable.
        bottomPanel.setMinimumSize(new java.awt.Dimension(700, 92));
        fileNameLabel.setText("Nazwa pliku:");

        // Read-only, because the field only reflects the list selection; update() is its only
        // writer.
        fileNameTextField.setEditable(false);

        cancelButton.setText("Anuluj");
        // Both buttons are fixed at 80x23 so that translated texts do not change the dialog's
        // width.
        cancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setText("Wybierz");
        acceptButton.setMaximumSize(new java.awt.Dimension(80, 23));
        acceptButton.setMinimumSize(new java.awt.Dimension(80, 23));
        acceptButton.setPreferredSize(new java.awt.Dimension(80, 23));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        filterLabel.setText("Pliki typu: ");

        filterComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                filterComboBoxItemStateChanged(evt);
            }
        });

        // The progress bar sits in jPanel1, which spans the full width below the buttons. It is
        // hidden in the constructor and passed to setFileListForCurrentFolder whenever the list is
        // refilled.
        progressBar.setBackground(new java.awt.Color(255, 255, 0));
        progressBar.setDoubleBuffered(true);
        progressBar.setMaximumSize(new java.awt.Dimension(32767, 12));
        progressBar.setMinimumSize(new java.awt.Dimension(10, 12));
        progressBar.setOpaque(true);
        progressBar.setPreferredSize(new java.awt.Dimension(680, 12));
        jPanel1.add(progressBar);

        // Blank labels act as horizontal spacers in the bottom layout.
        jLabel1.setText("        ");
        jLabel2.setText("    ");
        // Bottom layout columns, left to right: the labels, a spacer, the name field and filter
        // combo stretching from 586 pixels, a spacer, and the buttons. The progress row sits
        // beneath them at a fixed height of 22 pixels.
        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(fileNameLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(filterLabel, GroupLayout.Alignment.LEADING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(filterComboBox, 0, 586, Short.MAX_VALUE)
                    .addComponent(fileNameTextField, GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cancelButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(acceptButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addGap(8, 8, 8)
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
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
        );
        acceptButton.getAccessibleContext().setAccessibleParent(this);
        // The folder column is 110 pixels wide; its GroupLayout is replaced in the constructor
        // once the special folder list is added.
        folderPanel.setMinimumSize(new java.awt.Dimension(110, 200));
        folderPanel.setPreferredSize(new java.awt.Dimension(110, 400));
        GroupLayout folderPanelLayout = new GroupLayout(folderPanel);
        folderPanel.setLayout(folderPanelLayout);
        folderPanelLayout.setHorizontalGroup(
            folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 110, Short.MAX_VALUE)
        );
        folderPanelLayout.setVerticalGroup(
            folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 456, Short.MAX_VALUE)
        );
        // The file list starts 250 pixels wide; resetToPreferredSizes in the preview handler later
        // recalculates the divider from the preferred sizes.
        jSplitPane1.setDividerLocation(250);
        jSplitPane1.setDividerSize(4);
        jSplitPane1.setLastDividerLocation(300);
        jScrollPane2.setMinimumSize(new java.awt.Dimension(150, 300));
        jScrollPane2.setPreferredSize(new java.awt.Dimension(300, 300));
        // Temporary String model; the constructor replaces it with a DefaultListModel of File
        // entries.
        fileList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Double clicks open directories; see fileListMouseClicked.
        fileList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                fileListMouseClicked(evt);
            }
        });
        // Every selection change, including keyboard moves, rebuilds selectedFiles.
        fileList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                fileListValueChanged(evt);
            }
        });
        // Enter on a directory opens it; see fileListKeyPressed.
        fileList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                fileListKeyPressed(evt);
            }
        });

        jScrollPane2.setViewportView(fileList);
        jSplitPane1.setLeftComponent(jScrollPane2);
        // The preview panel forms the right side of the split pane, and the viewer is added to it
        // in the constructor.
        viewPanel.setBorder(BorderFactory.createEtchedBorder());
        viewPanel.setMinimumSize(new java.awt.Dimension(150, 300));
        viewPanel.setPreferredSize(new java.awt.Dimension(300, 300));
        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 405, Short.MAX_VALUE)
        );
        viewPanelLayout.setVerticalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 450, Short.MAX_VALUE)
        );
        jSplitPane1.setRightComponent(viewPanel);
        // Content layout: the top panel, then the folder column beside the split pane, then the
        // bottom panel, with only the middle row stretching vertically.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(folderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE)
                    .addComponent(folderPanel, GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Packs to preferred sizes; the constructor packs again after adding the viewer and the
        // folder list.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter only navigates: if the selected entry is a directory, it is resolved as a possible
     * shortcut and opened. Files are ignored here, since selection events already handle them and
     * the default button handles accept.
     */
    private void fileListKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_fileListKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            int idx = fileList.getSelectedIndex();
            if (idx != -1) {
                // With several rows selected, getSelectedIndex gives the lowest one, so only that
                // entry is checked.
                File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
                if (f.isDirectory()) {
                    // Sprawdzanie, czy plik jest skrotem
                    f = FileManager.getRealPathForShortcut(f);
                    setDirectory(f);
                }
            }
        }
    }//GEN-LAST:event_fileListKeyPressed

    /**
     * Refills the list with the newly selected filter index. Events that arrive while the
     * inherited fileFilterManager is still null are ignored.
     */
    private void filterComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_filterComboBoxItemStateChanged
        if (fileFilterManager != null) {
            setFileListForCurrentFolder(
                    fileList,
                    progressBar,
                    filterComboBox.getSelectedIndex());
        }
    }//GEN-LAST:event_filterComboBoxItemStateChanged

    /**
     * Acts only on the final event of a selection gesture. It rebuilds selectedFiles from scratch
     * in list order and keeps only the entries accept() admits, so selecting the folder docs plus
     * a.xml (which the signature filter accepts) leaves [a.xml].
     */
    private void fileListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_fileListValueChanged
        if (!evt.getValueIsAdjusting()) {
            selectedFiles.clear();
            int[] idx = fileList.getSelectedIndices();
            if (idx.length >= 0) {
                for (int i = 0; i < idx.length; i++) {
                    File f = (File) fileList.getModel().getElementAt(idx[i]);
                    if (accept(f)) {
                        selectedFiles.add(f);
                    }
                }
            }
            // Called even when nothing was kept, so the name field is cleared and the accept
            // button disabled.
            update();
        }
    }//GEN-LAST:event_fileListValueChanged

    /**
     * Showing the preview resets the split, and update() reopens the current single selection,
     * which also caches its hash. Hiding the preview closes the viewer, so while it is hidden no
     * hashes are cached and accept computes each one.
     */
    private void previewButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_previewButtonItemStateChanged
        switch(evt.getStateChange()) {
            case ItemEvent.SELECTED:
                viewPanel.setVisible(true);
                jSplitPane1.resetToPreferredSizes();
                update();
                break;
            case ItemEvent.DESELECTED:
                viewPanel.setVisible(false);
                dialogClosed();
                break;
        }
    }//GEN-LAST:event_previewButtonItemStateChanged
    
    /**
     * After moving up, the previous selection no longer refers to the listed folder, so it is
     * dropped. update() then empties the name field, closes the viewer and disables accept.
     */
    private void upButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonActionPerformed
        upDirectory();
        selectedFiles.clear();
        update();
    }//GEN-LAST:event_upButtonActionPerformed
    
    /**
     * Builds a file verification task from selectedFiles, following the numbered algorithm below.
     * Any error is logged and leaves the dialog open, because dispose is reached only when the
     * whole build succeeds.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        if (selectedFiles.size() > 0) {
            try {
                /**
                 * ALGORYTM:
                 *  1. Utworzenie nowego zadania.
                 *  2. Powtarzaj dla wszystkich plikow z listy wybranych plikow:
                 *    2.1 Utworzenie pojedynczego obiektu pliku.
                 *    2.2 Pozyskanie sum kontrolnych podpisow.
                 *    2.3 Utworzenie pojedynczego obiektu weryfikacji.
                 *    2.4 Dodanie obiektu weryfikacji do zadania.
                 *  3. Jezeli zadanie jest kompletne (posiada obiekty weryfikacji)
                 *    3.1 Dodaj zadanie do menadzera zadan.
                 *    3.2 Uruchom zadanie.
                 *  4. W innym wypadku
                 *    4.1 Uruchom kreator
                 */
                /** 1. [Utworzenie nowego zadania]. */
                task = new VerificationTask();
                // The data type marks every object added below as a file resource.
                task.setDataType(DataType.FILES);
                Iterator<File> iterator = selectedFiles.iterator();
                /** 2. [File]. */
                while(iterator.hasNext()) {    // W kazdym przebiegu - 1 plik z listy.
                    /** 2.1 [Pojedynczy plik]. */
                    File f = iterator.next();
                    // The cache lookup uses the identifier's absolute path as the key written by
                    // update(). On a miss, the hash is computed here; if that throws, hash stays
                    // null and the task object is still built with a null hash.
                    ResourceIdentifier ri = ResourceIdentifier.toResource(f);
                    byte[] hash = (byte[]) fileHashMap.get(ri.getAbsolutePath());
                    if (hash == null) {
                        try {
                            hash = CryptoHelper.getHash(ri.toFile());
                        } catch (Exception ex) {
                            hash = null;
                        }
                    }
                    /** 2.3 [Utworzenie pojedynczego obiektu weryfikacji]. */
                    VerificationTaskObject taskObject = new VerificationTaskObject(ri, hash);
                    // Generowanie drzew podpisow obiektu
                                        /*
                     * Zbieram wszystkie istniejace podpisy dla danego pliku. Jesli
                     * plik nie posiada zadnych podpisow (rozmiar tablicy bedzie
                     * rowny 0) nie tworze dla niego zadnego obiektu weryfikacji.
                     */
                    SignatureWrapper[] signatureTree = SignatureHelperAdapter.getSignatureTree(taskObject.getObject().toURI());
                    if (signatureTree.length > 0) {
                        /** 2.2 Generuj drzewo podpisow na podstawie tablicy pozyskanych wczesniej podpisow. */
                        VerificationTaskObjectSignature[] objectSignatureTree = VerificationTaskObjectSignature.toVerificationTOSTree(
                                taskObject, signatureTree, task.getSettings(),
                                TaskManager.getInstance().getCerificateFactory(task.getUID()));
                        /**
                         * Jesli drzewo nie jest puste, bedzie zawieral callek od 1. W
                         * zaleznosci od wyniku zaczytywania drzewa obsluga moze
                         * sie roznic. De facto jest to ta sama operacja.
                         */
                        if (objectSignatureTree.length > 0) {
                            // Objects whose converted tree is empty are dropped as well, so the
                            // task can end up with no objects at all.
                            taskObject.addObjectSignature(objectSignatureTree);
                            /** 2.4 [Dodanie pojedynczego obiektu do zadania]. */
                            task.addObject(taskObject);
                        }
                    }
                }
                /** 3. Dodaj zadanie do menadzera zadan i wykonaj je. */
                if (task.isCompleteData()) {
                    // Complete tasks are registered and started at once, without further dialogs.
                    TaskManager taskManager = TaskManager.getInstance();
                    taskManager.addTaskAndRun(task);
                } else {    // Dane niekompletne, przekazujemy do kreatora.
                    /** 4. Uruchom kreator i przekaz.mu dane zadanie. */
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Queued with invokeLater, so it runs after this handler returns;
                            // dispose() below has already closed this dialog by the time the
                            // wizard opens with the partly built task.
                            VerificationDialog dialog = new VerificationDialog(MainFrameFactory.getMainFrame(), task);
                            dialog.setVisible(true);
                        }
                    });
                }
                // Reached in both branches and only when nothing above threw.
                dispose();
            } catch (OutOfMemoryError ex) {
                // A garbage collection is requested before logging so the handler itself has
                // memory to work with. The dialog stays open, and task keeps whatever was built.
                System.gc();
                logger.log(Level.SEVERE, "Brak pamieci do pozyskania podpis\u010f\u017c\u02ddw z pliku.", ex);
            } catch (Throwable ex) {
                // Any other failure, including Errors other than OutOfMemoryError, is logged and
                // the dialog stays open.
                logger.log(Level.SEVERE, "Blad podczas tworzenia zadania weryfikacji.", ex);
            }
        }
    }//GEN-LAST:event_acceptButtonActionPerformed
    
    /**
     * Closes without creating a task; the dispose override also closes the viewer.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    /**
     * A double click behaves like Enter in fileListKeyPressed: the entry at the lowest selected
     * index is checked, and if it is a directory, it is resolved as a possible shortcut and
     * opened.
     */
    private void fileListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_fileListMouseClicked
        if (evt.getClickCount() == 2) {
            int idx = fileList.getSelectedIndex();
            if (idx != -1) {
                File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
                if (f.isDirectory()) {
                    // Sprawdzanie, czy plik jest skrotem
                    f = FileManager.getRealPathForShortcut(f);
                    setDirectory(f);
                }
            }
        }
    }//GEN-LAST:event_fileListMouseClicked
    
    /**
     * Only SELECTED events are used, because the combo also fires DESELECTED for the previous
     * item. lookInFlag starts false and is true only after changeDirectory has finished refilling
     * the combo.
     */
    private void lookInComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_lookInComboBoxItemStateChanged
        if (lookInFlag && (evt.getStateChange() == ItemEvent.SELECTED)) {
            File item = (File) evt.getItem();
            setDirectory(item);
        }
    }//GEN-LAST:event_lookInComboBoxItemStateChanged
    
    /**
     * Maps the combo index to the inherited sortMode, with any index other than 1 treated as 0. It
     * then reloads the current directory so the list is shown in the new order.
     */
    private void sortModeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_sortModeComboBoxItemStateChanged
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
        changeDirectory(getDirectory());
    }//GEN-LAST:event_sortModeComboBoxItemStateChanged
    
    /**
     * The null check covers calls made before the constructor has created the viewer.
     */
    private void dialogClosed() {
        if (viewer != null) {
            viewer.close();
        }
    }
    
    /**
     * Closes the viewer before the window is released; the cancel, accept and window-close paths
     * all pass through here.
     */
    @Override
    public void dispose() {
        dialogClosed();
        super.dispose();
    }
    
    @Override
    protected void changeDirectory(File directory) {
        lookInFlag = false;
        setLookInComboBoxForCurrentFolder(lookInComboBox);
        setFileListForCurrentFolder(
                fileList,
                progressBar,
                filterComboBox.getSelectedIndex());
        lookInFlag = true;
    }
    
    /**
     * Returns false for null, missing or non-regular files. Otherwise acceptFilter decides, and a
     * null filter admits the file.
     */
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
    
    /**
     * Sets the dialog to be visible.
     *
     * @param visible true to be visible, false to be hidden
     */
    @Override
    public void setVisible(boolean visible) {
        // The filter combo is rebuilt from the superclass each time the dialog is shown, before it
        // becomes visible, so the file list uses current filters.
        if (visible) {
            // Configure file filter
            setFileFilterComboBox(filterComboBox);
        }
        super.setVisible(visible);
    }
    
    /** The button used to accept the selected files. */
    private javax.swing.JButton acceptButton;
    /** The bottom panel containing the primary buttons. */
    private javax.swing.JPanel bottomPanel;
    /** The cancel button used to cancel the file open action. */
    private javax.swing.JButton cancelButton;
    /** The list displaying the files of the current folder. */
    private javax.swing.JList fileList;
    /** The "File name:" label. */
    private javax.swing.JLabel fileNameLabel;
    /** The field displaying the file name. */
    private javax.swing.JTextField fileNameTextField;
    /** The combo box used to display the filters. */
    private javax.swing.JComboBox filterComboBox;
    /** The "Files of type:" label. */
    private javax.swing.JLabel filterLabel;
    /** Panel containing the special folders. */
    private javax.swing.JPanel folderPanel;
    /**
     * Spacer label between the name/filter column and the buttons in the bottom panel.
     */
    private javax.swing.JLabel jLabel1;
    /**
     * Spacer label between the left-hand labels and the name/filter column.
     */
    private javax.swing.JLabel jLabel2;
    /**
     * Full-width container for the progress bar under the bottom controls.
     */
    private javax.swing.JPanel jPanel1;
    /**
     * Scroll pane wrapping fileList on the left side of the split pane.
     */
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * Split between the file list on the left and the preview panel on the right; the divider
     * starts 250 pixels from the left.
     */
    private javax.swing.JSplitPane jSplitPane1;
    /** The upper toolbar in file dialog. */
    private javax.swing.JToolBar jToolBar1;
    /** The combo box used to navigate the hierarchy of folders. */
    private javax.swing.JComboBox lookInComboBox;
    /** The "Look in:" label. */
    private javax.swing.JLabel lookInLabel;
    /** The toggle button used to show preview panel of the selected file. */
    private javax.swing.JToggleButton previewButton;
    /** The progress bar. */
    private javax.swing.JProgressBar progressBar;
    /**
     * Sort order selector; its selected index is mapped to sortMode by
     * sortModeComboBoxItemStateChanged.
     */
    private javax.swing.JComboBox sortModeComboBox;
    /**
     * Label placed before the sort combo in the toolbar.
     */
    private javax.swing.JLabel sortModeLabel;
    /** The top panel containing the "Look in" combo box and the toolbar. */
    private javax.swing.JPanel topPanel;
    /** The button used to navigate up the folder hierarchy. */
    private javax.swing.JButton upButton;
    /** The panel showing the file preview. */
    private javax.swing.JPanel viewPanel;
}
