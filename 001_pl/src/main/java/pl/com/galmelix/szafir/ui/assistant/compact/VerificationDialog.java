/*
 * Collects files or directories for a signature verification task, shows the signatures found in
 * each file as a tree, and hands the task to TaskManager when the user finishes. The combo box
 * picks FILES or DIRECTORY, and any change to it empties the task, the key set and the tree. Files
 * are hashed and scanned for signatures on an AddFilesThread, which reads and changes the task and
 * dataElementSet only inside invokeAndWait on the event thread, then rebuilds the tree once.
 * Selecting a signature node puts a settings panel for that signature's format into rightPanel.
 * The previous panel's updateObjectSignature is called before it is replaced, before the options
 * dialog opens and before the task is submitted. changeButtonState enables Finish: in directory
 * mode when any object exists, in file mode when the task reports complete data.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.help.HelpKeyAction;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DataType;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.VerificationSettings;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.assistant.IAssistantButtonStateListener;
import pl.com.galmelix.szafir.ui.assistant.verification.VerificationAcceptPanel;
import pl.com.galmelix.szafir.ui.assistant.verification.VerificationDataPanel;
import pl.com.galmelix.szafir.ui.assistant.verification.VerificationSettingsDialog;
import pl.com.galmelix.szafir.ui.assistant.verification.VerificationTOTreeCellRenderer;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.MessageDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.swing.SwingHelper;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * The constructor puts the dialog into listenerMap, and that map goes to every settings panel it
 * creates, so the panels can reach changeButtonState through the IAssistantButtonStateListener
 * interface.
 */
public class VerificationDialog extends AbstractDialog implements IAssistantButtonStateListener {

    /**
     * The task wrapper.
     */
    private VerificationTask task = null;

    /**
     * Holds the string key of each object added to the task, so the same file or folder is not
     * added twice. Adding uses ResourceIdentifier.toString(); removing uses the object's
     * toString(). The set is cleared whenever the data type changes.
     */
    private Set<String> dataElementSet = new TreeSet<String>();

    /**
     * Holds exactly two entries, FILES and DIRECTORY, so every cast of the selected item to
     * DataType in this class gets one of those two.
     */
    private DefaultComboBoxModel dataTypeModel = null;

    /**
     * A new model is built on every updateTree call. This field holds the one currently set on
     * signatureTree.
     */
    private DefaultTreeModel treeModel = null;

    /**
     * The panel now shown for the selected signature. It stays null until a signature is selected,
     * and the options action sets it back to null. Before replacing or dropping it, the code calls
     * its updateObjectSignature so edits made in it are written to its signature.
     */
    private AbstractSettingsPanel settingsPanel = null;

    /**
     * Raw map that holds this dialog as both key and value. The same map instance is passed to
     * each settings panel's constructor.
     */
    private HashMap listenerMap = new HashMap();

    /**
     * HelpKeyAction.
     */
    private HelpKeyAction helpAction = null;

    /**
     * <p>Tworzy nową instancję klasy.</p>
     * @param parent          rodzic okna; może być <code>null</code>.
     */
    public VerificationDialog(Frame parent) {
        // A null task makes the main constructor create a new, empty VerificationTask.
        this(parent, null);
    }

    /**
     * <p>Tworzy nową instancję klasy.</p>
     * @param parent          rodzic okna; może być <code>null</code>.
     * @param taskWrapper     The task wrapper.
     */
    public VerificationDialog(Frame parent, VerificationTask taskWrapper) {
        // The second argument is passed on to AbstractDialog. Its meaning is defined there.
        super(parent, true);

        // The components must exist first: setRes2Component and initGUI both read the borders,
        // buttons, combo box and tree that initComponents creates.
        initComponents();
        // Replaces the fixed Polish texts set in initComponents with resource strings.
        setRes2Component();
        // Add ESCAPE action.
        this.addEscapeAction();
        // Help.
        helpAction = new HelpKeyAction(VerificationDialog.this.getClass());
        // Registers the help key action built from this class, the same one HelpUtil.showHelp uses
        // from the help button.
        HelpUtil.addHelpAction(this, helpAction);

        // A task passed in keeps its data type and objects, and initGUI rebuilds the view from
        // them. Otherwise a new empty task is used.
        if (taskWrapper == null) {
            task = createTaskWrapper();
        } else {
            task = taskWrapper;
        }

        // Runs after the task is assigned because it reads the task's data type and objects, and
        // it may start a thread that changes the task.
        initGUI();
        // Add listener to map.
        listenerMap.put(this, this);
        // Pack and center by frame.
        packAndCenterByFrame();
    }

    /**
     * Border titles come out as a space, the resource text and a colon, so a text T becomes " T:
     * ".
     */
    private void setRes2Component() {
        setTitle(ResourceManager.getString(VerificationDialog.class, "title"));

        // The cast holds because initComponents gives dataPanel a titled border, and sigPanel gets
        // one as well.
        TitledBorder dataBorder = (TitledBorder)dataPanel.getBorder();
        dataBorder.setTitle(new StringBuilder(" ").append(ResourceManager.getString(VerificationDialog.class,
                "dataPanel.border.title")).append(": ").toString());

        TitledBorder sigBorder = (TitledBorder)sigPanel.getBorder();
        sigBorder.setTitle(new StringBuilder(" ").append(ResourceManager.getString(VerificationDialog.class,
                "sigPanel.border.title")).append(": ").toString());

        // Labels.
        jLabel3.setText(new StringBuilder(String.valueOf(ResourceManager.getString("button.indicate"))).append(": ").toString());

        // Buttons.
        addButton.setText(ResourceManager.getString("button.add"));
        // These plain labels last only until dataTypeComboBoxItemStateChanged runs. It rewrites
        // the add and remove labels with the data type appended.
        removeButton.setText(ResourceManager.getString("button.remove"));
        optionsButton.setText(ResourceManager.getString("button.options"));
        helpButton.setText(ResourceManager.getString("button.help"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        finishButton.setText(ResourceManager.getString("button.finish"));
    }

    /**
     * Creates object wrapper of the task.
     *
     * @return object wrapper of the task.
     */
    private VerificationTask createTaskWrapper() {
        // Used only when the constructor receives no task.
        return new VerificationTask();
    }

    /**
     * Initializes GUI.
     */
    private void initGUI() {
        // Data type model.
        dataTypeModel = new DefaultComboBoxModel(new Object[]{DataType.FILES, DataType.DIRECTORY});
        // The model built from this array starts with FILES selected. This is why setting FILES
        // later fires no item event, while setting DIRECTORY does.
        dataTypeComboBox.setModel(dataTypeModel);
        // Init tree.
        signatureTree.setRootVisible(false);
        // The renderer draws the signature nodes, including the check box area that
        // signatureTreeMouseClicked hit-tests.
        signatureTree.setCellRenderer(new VerificationTOTreeCellRenderer());
        DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
        // Single selection keeps one settings panel in rightPanel at a time, tied to the one
        // selected path.
        treeSelectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        signatureTree.setSelectionModel(treeSelectionModel);
        // The root is hidden by setRootVisible(false), so its label never shows. It still counts
        // as the first element of every TreePath.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Obiekty");
        treeModel = new DefaultTreeModel(root);
        signatureTree.setModel(treeModel);
        // Initialize GUI.
        boolean isChange = false;
        // The objects of a given task are read before the combo selection is set, since the
        // selection handler removes every object from the task.
        VerificationTaskObject[] initialObjectArray = task.getObjectArray();
        // Any data type other than FILES, whatever a new task reports, goes to the directory
        // branch.
        if (DataType.FILES.equals(task.getDataType())) {
            // FILES is already the selected item, so no ItemEvent fires here. The handler is
            // therefore called by hand below.
            dataTypeComboBox.setSelectedItem(DataType.FILES);
            // Called by hand so the button labels and the task data type match the combo
            // selection; it also empties the task and the set before the objects are added back.
            dataTypeComboBoxItemStateChanged(null);
            VerificationTaskObject[] objectArray = initialObjectArray;
            // One File for each task object, in task order.
            File[] fileList = new File[objectArray.length];

            for (int i = 0; i < objectArray.length; i++) {
                fileList[i] = objectArray[i].getObject().toFile();
            }

            // fileList is never null here, so only the length matters. A task with no objects
            // starts no thread.
            if ((fileList != null) && (fileList.length > 0)) {
                // Start thread.
                AddFilesThread addFilesThread = new AddFilesThread(fileList);
                // The files are hashed and scanned again from scratch, so the old objects are
                // replaced by new ones. The constructor returns before this finishes, and the
                // thread's work on the event thread waits until that thread is free.
                addFilesThread.start();
            }
        } else { // Data type -> directory.
            // The selection changes from FILES to DIRECTORY here, so the item listener already
            // runs the handler (for the deselect and select events). The call below runs it once
            // more, which again only empties the task, the set and the tree.
            dataTypeComboBox.setSelectedItem(DataType.DIRECTORY);
            dataTypeComboBoxItemStateChanged(null);
            VerificationTaskObject[] objectArray = initialObjectArray;

            for (int i = 0; i < objectArray.length; i++) {
                // Unlike the file branch, each directory object is added back as the same
                // instance, not rebuilt.
                File dir = objectArray[i].getObject().toFile();

                if (dir != null) {
                    // The key is built from the File the same way addButtonActionPerformed builds
                    // it. A directory listed twice in the given task is therefore added back only
                    // once.
                    ResourceIdentifier ri = ResourceIdentifier.toResource(dir);

                    // The directory is added back to the task and to the set, since the
                    // selection handler above removed it.
                    if (!dataElementSet.contains(ri.toString())) {
                        // Rebuilds the whole tree after each added directory, not once after the
                        // loop.
                        task.addObject(objectArray[i]);
                        dataElementSet.add(ri.toString());
                        // Set change.
                        isChange = true;
                        // Create node and add into the tree.
                        updateTree();
                    }   // end if;
                }   // end if;
            }
        }

        // Only the directory branch sets isChange. In the file branch the thread calls
        // changeButtonState when it finishes.
        if (isChange) {
            // Change button state.
            changeButtonState();
        }   // end if;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Generated layout code. Every text set here is a fixed placeholder that setRes2Component
        // or the data type handler replaces.
        finishButtonGroup = new javax.swing.ButtonGroup();
        dataPanel = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        dataTypeComboBox = new javax.swing.JComboBox();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        sigPanel = new javax.swing.JPanel();
        treeScrollPane = new javax.swing.JScrollPane();
        signatureTree = new javax.swing.JTree();
        rightPanel = new javax.swing.JPanel();
        bottomPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        finishButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel1 = new javax.swing.JPanel();
        optionsButton = new javax.swing.JButton();

        // Closing the window disposes the dialog in the same way as Cancel, without submitting the
        // task.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Must stay a titled border: setRes2Component casts it to TitledBorder.
        dataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Dane "));
        jLabel3.setText("Wska\u017c: ");

        // JComboBox fires one event for deselection and one for selection. The handler ignores the
        // event and reads the current selection, so both calls do the same thing.
        dataTypeComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                dataTypeComboBoxItemStateChanged(evt);
            }
        });

        addButton.setText("Dodaj");
        // Minimum, preferred and maximum are all 136x23, which fixes the button size. The layout
        // below still asks for 142 pixels, and GroupLayout settles the width.
        addButton.setMaximumSize(new java.awt.Dimension(136, 23));
        addButton.setMinimumSize(new java.awt.Dimension(136, 23));
        addButton.setPreferredSize(new java.awt.Dimension(136, 23));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("Usuń");
        removeButton.setMaximumSize(new java.awt.Dimension(136, 23));
        removeButton.setMinimumSize(new java.awt.Dimension(136, 23));
        removeButton.setPreferredSize(new java.awt.Dimension(136, 23));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        // Label, combo box, add button and remove button in one row. Only the combo box grows,
        // from 410 pixels up to Short.MAX_VALUE.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataTypeComboBox, 0, 410, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel3)
                .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(dataTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8))
        );
        sigPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Podpisy "));
        // A 4-pixel inset. signatureTreeMouseClicked's check box hit test also starts at x = 4.
        signatureTree.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Clicks toggle a signature's selection only inside the check box area computed in the
        // handler.
        signatureTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                signatureTreeMouseClicked(evt);
            }
        });
        // Fires on every selection change, including those made by updateTree and
        // optionsButtonActionPerformed through setSelectionPath.
        signatureTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                signatureTreeValueChanged(evt);
            }
        });
        // The handler is empty, so tree property changes have no effect.
        signatureTree.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                signatureTreePropertyChange(evt);
            }
        });
        treeScrollPane.setViewportView(signatureTree);
        rightPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        // The settings panel area asks for 330x375 and may shrink to 300 wide. The tree's scroll
        // pane takes the rest of the width.
        rightPanel.setMinimumSize(new java.awt.Dimension(300, 375));
        rightPanel.setPreferredSize(new java.awt.Dimension(330, 375));
        // A 1x1 grid makes the single child, either a settings panel or a message label, fill
        // rightPanel.
        rightPanel.setLayout(new java.awt.GridLayout(1, 1));
        GroupLayout sigPanelLayout = new GroupLayout(sigPanel);
        sigPanel.setLayout(sigPanelLayout);
        sigPanelLayout.setHorizontalGroup(
            sigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, sigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(treeScrollPane, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rightPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        sigPanelLayout.setVerticalGroup(
            sigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, sigPanelLayout.createSequentialGroup()
                .addGroup(sigPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(rightPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                    .addComponent(treeScrollPane))
                .addGap(8, 8, 8))
        );
        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        helpButton.setText("Pomoc");
        helpButton.setMaximumSize(new java.awt.Dimension(80, 23));
        helpButton.setMinimumSize(new java.awt.Dimension(80, 23));
        helpButton.setPreferredSize(new java.awt.Dimension(80, 23));
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        finishButton.setText("Zakończ");
        // Starts disabled. Only changeButtonState turns it on, once the task has data.
        finishButton.setEnabled(false);
        finishButton.setMaximumSize(new java.awt.Dimension(80, 23));
        finishButton.setMinimumSize(new java.awt.Dimension(80, 23));
        finishButton.setPreferredSize(new java.awt.Dimension(80, 23));
        finishButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                finishButtonActionPerformed(evt);
            }
        });

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 534, Short.MAX_VALUE)
                        .addComponent(finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE))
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
        // An empty-titled border that only frames the options button.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        optionsButton.setText("Opcje");
        optionsButton.setPreferredSize(new java.awt.Dimension(100, 23));
        optionsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optionsButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(optionsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(658, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(optionsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sigPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sigPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Sizes the window from the layouts. The constructor later packs and centers it again with
        // the real texts.
        pack();
    }//GEN-END:initComponents

    /**
     * Wywołanie akcji zatwierdzenia operacji.
     *
     * @param evt               zdarzenie.
     */
    private void finishButtonActionPerformed(ActionEvent evt) {  // GEN-FIRST:event_finishButtonActionPerformed
        // Writes the open settings panel's edits to its signature before the task is run.
        if (settingsPanel != null) {
            settingsPanel.updateObjectSignature();
        }   //end if;

        // In file mode, objects with incomplete data are dropped, while directory mode submits all
        // objects. The loop runs backwards so a removal does not shift indexes not yet visited.
        // Example: with [a, b, c] and only b incomplete, i = 2 keeps c, i = 1 removes b to give
        // [a, c], and i = 0 keeps a.
        if (!DataType.DIRECTORY.equals(task.getDataType())) {
            for (int i = task.getObjectCount() - 1; i >= 0; i--) {
                VerificationTaskObject taskObject = task.getObject(i);

                if (!taskObject.isCompleteData()) {
                    task.removeObject(i);
                }   //end if;
            }
        }   //end if;

        // The task goes to the shared TaskManager, and the dialog is disposed at once. Progress
        // and results are no longer shown here.
        TaskManager taskManager = TaskManager.getInstance();
        taskManager.addTaskAndRun(task);
        dispose();
    }   //GEN-LAST:event_finishButtonActionPerformed

    /**
     * Calls action of calling help.
     *
     * @param evt               action event.
     */
    private void helpButtonActionPerformed(ActionEvent evt) {  // GEN-FIRST:event_helpButtonActionPerformed
        // Show help.
        HelpUtil.showHelp(this);
    }   // GEN-LAST:event_helpButtonActionPerformed

    /**
     * Calls action of the window closing.
     *
     * @param evt               action event.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {  // GEN-FIRST:event_cancelButtonActionPerformed
        // Disposes without submitting, leaving the task as it is.
        dispose();
    }   //GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Wywołanie akcji kliknięcia w drzewo podpisów – kliknięcie w pole wyboru przy podpisie zaznacza lub odznacza
     * podpis.
     *
     * @param evt               zdarzenie.
     */
    private void signatureTreeMouseClicked(MouseEvent evt) {  // GEN-FIRST:event_signatureTreeMouseClicked
        // The cast holds because this listener is added only to signatureTree.
        JTree tree = (JTree) evt.getComponent();

        int x = evt.getX();
        int y = evt.getY();
        // Null when the click falls below the last row or outside every row.
        TreePath path = tree.getPathForLocation(x, y);

        if (path != null) {
            // The count includes the hidden root, so it grows with the node's depth.
            int pathCount = path.getPathCount();

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object userObject = node.getUserObject();

            if (userObject instanceof VerificationTaskObjectSignature) {
                VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) userObject;
                // Horizontal range of the check box at the node's tree depth.
                int minX = 4 + (17 * (pathCount - 1));
                int maxX = minX + 14;

                if ((x >= minX) && (x <= maxX)) {
                    objectSignature.setSelected(!objectSignature.isSelected());
                }   //end if;

                // Runs for every click on a signature row, inside the box or not.
                changeButtonState();
                tree.repaint();
            }   //end if;

            // Runs for a click on any row, so the panel is refreshed even for folder and file
            // nodes.
            sigPanel.updateUI();
        }   //end if;
    }   //GEN-LAST:event_signatureTreeMouseClicked

    /**
     * Obsługa zmiany właściwości drzewa podpisów (bez akcji).
     *
     * @param evt               zdarzenie.
     */
    private void signatureTreePropertyChange(PropertyChangeEvent evt) {  // GEN-FIRST:event_signatureTreePropertyChange
    }   //GEN-LAST:event_signatureTreePropertyChange

    /**
     * Wywołanie akcji zmiany zaznaczenia w drzewie podpisów – wyświetlenie panelu ustawień odpowiedniego dla formatu
     * wybranego podpisu.
     *
     * @param evt               zdarzenie.
     */
    private void signatureTreeValueChanged(TreeSelectionEvent evt) {  // GEN-FIRST:event_signatureTreeValueChanged
        // Reads the tree's current selection instead of the event, which is why updateTree can
        // call this with null.
        TreePath path = signatureTree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object userObject = node.getUserObject();

             if (userObject instanceof VerificationTaskObjectSignature) {
                VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) userObject;

                // Flushes the old panel before it is replaced. Selecting the same signature again
                // builds a new panel from the flushed values.
                if (settingsPanel != null) {
                    settingsPanel.updateObjectSignature();
                }   //end if;

                // The format checks run in this order: PKCS7, XAdES, S/MIME, PAdES, ASiC, then
                // PKCS7 timestamp. The first match picks the panel.
                if (objectSignature.getSignature().isPKCS7()) {
                    settingsPanel = new PKCS7SettingsPanel(objectSignature, listenerMap);
                } else if (objectSignature.getSignature().isXAdES()) {
                    // Enveloped XAdES gets its own panel no matter how many references it has.
                    if (objectSignature.getSignature().isEnveloped()) {
                        settingsPanel = new XAdESEnvelopedSettingsPanel(objectSignature, listenerMap);
                    } else {
                        // More than one reference, with the first reference's data outside the
                        // signature, selects the multi-reference panel. Three references with an
                        // external first one give XAdESMultiRefSettingsPanel. A single reference,
                        // or two with the first inside, give XAdESSettingsPanel.
                        java.util.List<ReferenceWrapper> referenceWrappers = objectSignature.getSignature().getReferenceWrappers();
                        if (referenceWrappers.size() > 1 &&
                                !referenceWrappers.get(0).isDataInside()) {
                            settingsPanel = new XAdESMultiRefSettingsPanel(objectSignature, listenerMap);
                        } else {
                            settingsPanel = new XAdESSettingsPanel(objectSignature, listenerMap);
                        }
                    }
                } else if (objectSignature.getSignature().isSMIME()) {
                    settingsPanel = new SMIMESettingsPanel(objectSignature, listenerMap);
                } else if (objectSignature.getSignature().isPAdES()) {
                    settingsPanel = new PAdESSettingsPanel(objectSignature, listenerMap);
                } else if (objectSignature.getSignature().getSignatureType().isASIC()) {
                     settingsPanel = new ASiCSSettingsPanel(objectSignature, listenerMap);
                } else if (SignatureType.TIMESTAMP_P7 == objectSignature.getSignature().getSignatureType()) {
                     settingsPanel = new TimestampSettingsPanel(objectSignature, listenerMap);
                }

                // Clears the old content first, because the grid has a single cell.
                rightPanel.removeAll();
                rightPanel.add(settingsPanel);
            } else if (userObject instanceof VerificationTaskObject) {
                VerificationTaskObject taskObject = (VerificationTaskObject)userObject;

                // A file node with no signatures shows a centered bold message. A file with
                // signatures shows an empty area until one of its signatures is selected.
                if (taskObject.getObjectSignatureList(false).length == 0) {
                    String text = new StringBuilder("<html><b>").
                            append(ResourceManager.getString(VerificationAcceptPanel.class, "msg")).
                            append("</b></html>").toString();
                    JLabel msgLabel = new JLabel(text, JLabel.CENTER);
                    rightPanel.removeAll();
                    rightPanel.add(msgLabel);
                } else {
                    rightPanel.removeAll();
                }
            } else {
                // Folder nodes and the gray placeholder nodes hold other user objects, so they
                // clear the panel.
                rightPanel.removeAll();
            }
        } else {
            // Reached when the selection is cleared, for example by the options action or a new
            // tree model.
            rightPanel.removeAll();
        }

        // Refreshes sigPanel after its child components were swapped.
        sigPanel.updateUI();
    }   //GEN-LAST:event_signatureTreeValueChanged

    /**
     * Wywołanie akcji obsługi przycisku usunięcia wybranego pliku i/lub folderu z zadania.
     *
     * @param evt               zdarzenie.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {  // GEN-FIRST:event_removeButtonActionPerformed
        // Only the selected node decides what is removed. Signature and placeholder nodes remove
        // nothing.
        TreePath treePath = signatureTree.getSelectionPath();

        if (treePath != null) {
            boolean flag = false; // Flag, informs update tree.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

            Object obj = node.getUserObject();

            // Only folder nodes hold a File, because updateTree stores the folder itself as the
            // user object.
            if (obj instanceof File) {
                File selectedFolder = (File) obj;
                DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();

                // In file mode a folder node groups files, so every task object whose parent
                // folder has the same absolute path is removed. The loop runs backwards because
                // removeObject shifts later indexes. Example: with objects /a/x, /b/y and /a/z,
                // removing folder /a leaves only /b/y.
                if (dataType.equals(DataType.FILES)) {
                    for (int i = task.getObjectCount() - 1; i >= 0; i--) {
                        if (task.getObject(i).getObject().toFile().getParentFile().getAbsolutePath().equals(
                                selectedFolder.getAbsolutePath())) {
                            VerificationTaskObject taskObject = task.removeObject(i);
                            dataElementSet.remove(taskObject.getObject().toString());
                            flag = true;
                        }   // end if;
                    }   // end for;
                } else if (dataType.equals(DataType.DIRECTORY)) {
                    // In directory mode the node is the directory object itself, so only the first
                    // object with the same absolute path is removed.
                    for (int i = task.getObjectCount() - 1; i >= 0; i--) {
                        if (task.getObject(i).getObject().toFile().getAbsolutePath().equals(
                                selectedFolder.getAbsolutePath())) {
                            VerificationTaskObject taskObject = task.removeObject(i);
                            dataElementSet.remove(taskObject.getObject().toString());
                            flag = true;

                            break;
                        }   // end if;
                    }   // end for;
                }   // end if;
            } else if (obj instanceof VerificationTaskObject) {
                // A file node holds the task object itself, so the match is by identity and
                // exactly that one object is removed.
                VerificationTaskObject selectedObject = (VerificationTaskObject) obj;

                for (int i = task.getObjectCount() - 1; i >= 0; i--) {
                    if (task.getObject(i) == selectedObject) {
                        VerificationTaskObject taskObject = task.removeObject(i);
                        dataElementSet.remove(taskObject.getObject().toString());
                        flag = true;
                        break;
                    }   //end if;
                }   //end for;
            }   //end if;

            // The tree is rebuilt only when something was removed. The rebuild also selects the
            // first remaining signature.
            if (flag) {
                updateTree();
            }   // end if;
        }   // end if;
    }   //GEN-LAST:event_removeButtonActionPerformed

    /**
     * <p>Wywołanie akcji obsługi przycisku dodania pliku i/lub folderu do zadania.</p>
     * @param evt zdarzenie.
     */
    private void addButtonActionPerformed(ActionEvent evt) { // GEN-FIRST:event_addButtonActionPerformed
        // Only the directory branch sets this. In the file branch the background thread updates
        // the buttons when it ends.
        boolean isChange = false;
        DataType dataType = (DataType)dataTypeComboBox.getSelectedItem();

        if (dataType.equals(DataType.FILES)) { // Open file dialog.
            // Create and show.
            OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION, "assistant.dataPanel", null);
            dialog.setVisible(true);
            // May be null or empty when the user cancels, and then nothing is started.
            File[] fileList = dialog.getSelectedFiles();

            if (fileList != null && fileList.length > 0) {
                // Start thread.
                AddFilesThread addFilesThread = new AddFilesThread(fileList);
                // Hashing and the signature scan run off the event thread. The thread disables add
                // and remove until it finishes.
                addFilesThread.start();
            }   // end if;
        } else if (dataType.equals(DataType.DIRECTORY)) { // Open folder dialog.
            // Create and show.
            OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog("assistant.dataPanel");
            dialog.setVisible(true);
            // Null when the user cancels the folder dialog.
            File dir = dialog.getSelectedFolder();

            if (dir != null) {
                // The key is built the same way as in initGUI, so a folder already in the task is
                // ignored.
                ResourceIdentifier ri = ResourceIdentifier.toResource(dialog.getSelectedFolder());

                if (!dataElementSet.contains(ri.toString())) {
                    // Directory objects get no hash and no signature scan, unlike files.
                    task.addObject(new VerificationTaskObject(ri));
                    // Set change.
                    isChange = true;
                    dataElementSet.add(ri.toString());
                    updateTree();
                }   // end if;
            }   // end if;
        } else {
            // Cannot happen with the two-entry combo model. It guards against a model that holds
            // other values.
            throw new RuntimeException("Format is incorrect.");
        }   // end if;

        if (isChange) {
            changeButtonState();
        }   // end if;
    }   // GEN-LAST:event_addButtonActionPerformed

    /**
     * <p>Wywołanie akcji zmiany formatu danych – plik / folder, obsługa komboboksa.</p>
     * @param evt zdarzenie.
     */
    private void dataTypeComboBoxItemStateChanged(ItemEvent evt) { // GEN-FIRST:event_dataTypeComboBoxItemStateChanged
        // Ignores the event, so calls from initGUI with null and both listener events give the
        // same result.
        DataType dataType = (DataType)dataTypeComboBox.getSelectedItem();
        // The first character is lower-cased and the label appended to the button texts. A label
        // "Xyz" gives "<add text> xyz". The label must not be empty, or charAt(0) throws.
        String label = dataType.getLabel();
        label = new StringBuilder(String.valueOf(Character.toLowerCase(label.charAt(0)))).append(
                label.substring(1)).toString();
        addButton.setText(new StringBuilder(String.valueOf(ResourceManager.getString("button.add"))).append(" ").append(label).toString());
        removeButton.setText(new StringBuilder(String.valueOf(ResourceManager.getString("button.remove"))).append(" ").append(label).toString());

        // Set data type into the wrapper.
        task.setDataType(dataType);
        // Remove all objects.
        task.removeAllObjects();
        // updateTree reads only the task, which is already empty, so the tree shows only the
        // hidden root. Clearing the set afterwards is equivalent.
        updateTree();
        dataElementSet.clear();
        // Change button state.
        changeButtonState();
    }   // GEN-LAST:event_dataTypeComboBoxItemStateChanged

    /**
     * Wywołanie akcji obsługi opcji zadania.
     *
     * @param evt               zdarzenie.
     */
    private void optionsButtonActionPerformed(ActionEvent evt) {  // GEN-FIRST:event_optionsButtonActionPerformed
        // Saves the open panel's edits before the panel is discarded.
        if (settingsPanel != null) {
            settingsPanel.updateObjectSignature();
        }   //end if;
        // Clear settings panel.
        settingsPanel = null;
        // The settings dialog may change task settings that the panel was built from, so the panel
        // is dropped and rebuilt on the next selection.
        rightPanel.removeAll();
        // Clearing the selection fires the selection listener, which empties rightPanel again and
        // refreshes sigPanel.
        signatureTree.setSelectionPath(null);
        VerificationSettingsDialog dialog = new VerificationSettingsDialog(MainFrameFactory.getMainFrame(), true);
        dialog.setSettingsWrapper(task.getSettings());
        dialog.setVisible(true);
        // Read after setVisible returns. A null result leaves the task's settings unchanged.
        VerificationSettings result = dialog.getSettingsWrapper();

        if (result != null) {
            task.setSettings(result, true);
        }   // end if;
    }   // GEN-LAST:event_optionsButtonActionPerformed

    /** (non-Javadoc)
     * @see pl.com.galmelix.szafir.ui.assistant.IAssistantButtonStateListener#changeButtonState() */
    @Override
    public void changeButtonState() {
        // Public so the settings panels can call it through the listener map, and it is also
        // called after adds, data type changes and check box clicks.
        DataType dataType = (DataType)dataTypeComboBox.getSelectedItem();

        if (dataType.equals(DataType.DIRECTORY)) {
            // Directory mode needs only one object. File mode depends on the task's own
            // completeness test.
            finishButton.setEnabled(task.getObjectCount() > 0);
        } else {
            finishButton.setEnabled(task.isCompleteData());
        }   // end if;

        // Repaints the tree rows so renderer-drawn state, such as toggled check boxes, shows at
        // once.
        signatureTree.updateUI();
    }   // end changeButtonState;

    /**
     * Update tree.
     */
    private void updateTree() {
        // The tree is always rebuilt from the task instead of being patched, so tree and task
        // cannot drift apart.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Obiekty");
        treeModel = new DefaultTreeModel(root);
        // label.
        String emptyLabel = new StringBuilder("<html><i><font color='gray'>").append(ResourceManager.getString(
                VerificationAcceptPanel.class, "treeLabel")).append("</font></i></html>").toString();

         // Tracks the folder node now being filled while the task objects are walked in order.
         File currentFolder = null;
         DefaultMutableTreeNode folderNode = null;
         VerificationTaskObject[] objectList = task.getObjectArray();

         for (int i = 0; i < objectList.length; i++) {
             VerificationTaskObject taskObject = objectList[i];

             // A directory object becomes its own top-level node holding the File.
             if (taskObject.getObject().isDirectory()) {
                 currentFolder = taskObject.getObject().toFile();
                 folderNode = new DefaultMutableTreeNode(currentFolder);
                 root.add(folderNode);
             } else { // File.
                 // A file starts a new folder node when it is the first object or its parent path
                 // differs from the last folder. Only consecutive files share a node: /a/x, /a/y,
                 // /b/z, /a/w gives folder nodes a, b and a again.
                 if (folderNode == null ||
                         !currentFolder.getAbsolutePath().equals(taskObject.getObject().toFile().getParentFile().
                                 getAbsolutePath())) {
                     currentFolder = taskObject.getObject().toFile().getParentFile();
                     folderNode = new DefaultMutableTreeNode(currentFolder);
                     root.add(folderNode);
                 }   // end if;

                 // The node holds the task object itself, which the remove handler compares by
                 // identity.
                 DefaultMutableTreeNode objectNode = new DefaultMutableTreeNode(taskObject);
                 folderNode.add(objectNode);

                 // Adds signatures.
                 if (!taskObject.getObjectSignatureTree().isEmpty()) {
                     Iterator iterator = taskObject.getObjectSignatureTree().iterator();

                     while (iterator.hasNext()) {
                         VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature)iterator.next();

                         // Add node into the tree.
                         addSignatureNode(objectNode, objectSignature);
                     }   // end while;
                 } else {
                     DefaultMutableTreeNode cmpNode = new DefaultMutableTreeNode(emptyLabel);
                     objectNode.add(cmpNode);
                 }   // end if;
             }   // end if;
         }

         // Setting the new model replaces the whole view. Expansion and selection are reapplied
         // next.
         signatureTree.setModel(treeModel);
         SwingHelper.showAllNodes(signatureTree);

        // Select first signature.
        DefaultMutableTreeNode node = root.getNextNode();
        while ((node != null) && !(node.getUserObject() instanceof VerificationTaskObjectSignature)) {
            node = node.getNextNode();
        }   // end while;

        if (node != null) {
            TreePath treePath = new TreePath(node.getPath());
            // Setting the selection fires the selection listener. The direct call below reads the
            // same selection and installs the panel for this signature.
            signatureTree.setSelectionPath(treePath);
            // Update settings panel.
            signatureTreeValueChanged(null);
        }   // end if;
    }

    /**
     * <p>Add signature into the tree.</p>
     * @param node                  tree node.
     * @param objectSignature       object signature.
     */
    private void addSignatureNode(DefaultMutableTreeNode node, VerificationTaskObjectSignature objectSignature) {
        // Create signature node.
        DefaultMutableTreeNode signatureNode = new DefaultMutableTreeNode(objectSignature);
        // Add into the parent node.
        node.add(signatureNode);

        // Check signature child.
        Iterator iterator = objectSignature.getChilds().iterator();

        // Depth-first recursion. Each nested signature sits one level below its parent, which
        // moves its check box 17 pixels right in the click hit test.
        while (iterator.hasNext()) {
            VerificationTaskObjectSignature child = (VerificationTaskObjectSignature)iterator.next();
            addSignatureNode(signatureNode, child);
        }   // end while;
    }


    /**
     * Components created in initComponents and referenced by the handlers and setRes2Component.
     */
    private javax.swing.JButton addButton;

    private javax.swing.JPanel bottomPanel;

    private javax.swing.JButton cancelButton;

    private javax.swing.JPanel dataPanel;

    private javax.swing.JComboBox dataTypeComboBox;

    private javax.swing.JButton finishButton;

    private javax.swing.ButtonGroup finishButtonGroup;

    private javax.swing.JButton helpButton;

    private javax.swing.JLabel jLabel3;

    private javax.swing.JPanel jPanel1;

    private javax.swing.JPanel jPanel2;

    private javax.swing.JSeparator jSeparator1;

    private javax.swing.JButton optionsButton;

    private javax.swing.JButton removeButton;

    private javax.swing.JPanel rightPanel;

    private javax.swing.JPanel sigPanel;

    private javax.swing.JTree signatureTree;

    private javax.swing.JScrollPane treeScrollPane;

    /**
     * Shared by the dialog and its background thread to log hashing, scanning and event-thread
     * failures.
     */
    private final static Logger logger = Logger.getLogger(VerificationDialog.class.getName());

    /**
     * AddFilesThread.
     */
    private class AddFilesThread extends Thread {
        /**
         * The please-wait dialog. It is created and disposed only inside invokeLater runnables,
         * which the event queue runs in the order they were posted.
         */
        private javax.swing.JDialog dialog = null;

        /**
         * Files to process, in order. Duplicates inside the array are handled by the set check.
         */
        private File[] fileList = null;

        /**
         * <p>Creates new object instance.</p>
         *
         * @param fileList        file list.
         */
        public AddFilesThread(File[] fileList) {
            super();
            // A null array is rejected. An empty one is accepted, and then run only toggles the
            // buttons and calls changeButtonState.
            ParameterValidator.assertNotNull("fileList", fileList);
            this.fileList = fileList;
        }

        /**
         * AddFilesThread.
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // This thread also added data to map – that is why we must disable a button.
            runOnEventThread(new Runnable() {
                @Override
                public void run() {
                    // Blocks any other add or remove while this thread reads and changes the task.
                    VerificationDialog.this.addButton.setEnabled(false);
                    VerificationDialog.this.removeButton.setEnabled(false);
                }
            });

            // Show dialog.
            if (fileList.length > 0) {
                // Posted without waiting. The dispose runnable posted at the end runs after this
                // one, so the dialog field is already set when it is disposed.
                EventQueue.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                String title = ResourceManager.getString("label.communique");
                                String msg = ResourceManager.getString(VerificationDataPanel.class, "PleaseWaitDialog.msg.1");
                                dialog = BasicDialogFactory.getPleaseWaitDialog(title, new StringBuilder(
                                        "<html><div align='center'><font color='navy'>").append(msg).append(
                                        "</font></div></html>").toString());
                                dialog.setVisible(true);
                            }
                        });
            } // end if;

            boolean flag = false;

            // Each file is processed in turn. A failure on one file is logged and does not stop
            // the rest.
            for (int i = 0; i < fileList.length; i++) {
                File f = fileList[i];
                final ResourceIdentifier ri = ResourceIdentifier.toResource(f);
                // A one-element array carries the answer out of the anonymous Runnable, since
                // captured locals must be final.
                final boolean[] known = new boolean[1];
                // The set is only read on the event thread. If the wait is interrupted, known[0]
                // stays false and the file is processed.
                runOnEventThread(new Runnable() {
                    @Override
                    public void run() {
                        known[0] = dataElementSet.contains(ri.toString());
                    }
                });

                // Files already in the set are skipped completely, without hashing.
                if (!known[0]) {
                    VerificationTaskObject taskObject = null;
                    try {
                        // Hashes the file's contents. If this throws, the error is logged,
                        // taskObject stays null and the file is not added.
                        byte[] hash = CryptoHelper.getHash(f);
                        taskObject = new VerificationTaskObject(ri, hash);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, new StringBuilder("Problem z obliczeniem hash'a dla pliku: ").append(
                                ri.toString()).toString(), ex);
                    }   // end try;

                    if (taskObject != null) {
                        try {
                            // Find signatures.
                            SignatureWrapper[] signatureTree = SignatureHelperAdapter.getSignatureTree(
                                    taskObject.getObject().toURI());
                            VerificationTaskObjectSignature[] objectSignatureTree = VerificationTaskObjectSignature.toVerificationTOSTree(
                                    taskObject, signatureTree, task.getSettings(),
                                    TaskManager.getInstance().getCerificateFactory(task.getUID()));
                            taskObject.addObjectSignature(objectSignatureTree);
                        } catch (OutOfMemoryError ex) {
                            // Collect garbage.
                            System.gc();
                            logger.log(Level.SEVERE,
                                    new StringBuilder("Brak pamieci do pozyskania podpisów z pliku: ").append(
                                            taskObject.getObject().toURI().toString()).toString(), ex);
                        } catch (Throwable th) {
                            logger.log(Level.SEVERE,
                                    new StringBuilder("Problem z pozyskaniem podpisów z pliku: ").append(
                                            taskObject.getObject().toURI().toString()).toString(), th);
                        }   // end try;

                        // The task and the set are changed on the event thread only.
                        final VerificationTaskObject addedObject = taskObject;
                        runOnEventThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set.add returns false if the key arrived after the earlier
                                // check. In that case the object is dropped, so the set and the
                                // task stay in step.
                                if (dataElementSet.add(ri.toString())) {
                                    task.addObject(addedObject);
                                }
                            }
                        });
                    }   // end if;

                    // Set flag.
                    flag = true;
                }   // end if;
            }   // end for;

            // Update tree.
            if (flag) {
                // One rebuild after all files, which selects the first signature found.
                runOnEventThread(new Runnable() {
                    @Override
                    public void run() {
                        VerificationDialog.this.updateTree();
                    }
                });
            }   // end if;

            // Dispose dialog.
            if (fileList.length > 0) {
                // Queued behind the runnable that created the please-wait dialog, so dialog is not
                // null when this runs.
                EventQueue.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                dialog.dispose();
                                dialog = null;

                                // Warns when objects were added but the task still reports
                                // incomplete data. An empty task gets no warning.
                                if ((task.getObjectCount() > 0) && !task.isCompleteData()) {
                                    String title = ResourceManager.getString("label.communique");
                                    String msg = new StringBuilder(
                                            "<html><p align='justify'><font color='navy'>").append(
                                            ResourceManager.getString(VerificationAcceptPanel.class, "warning")).append("</font></p></html>").toString();
                                    // This local name hides the field, which was already set to
                                    // null above.
                                    MessageDialog dialog = BasicDialogFactory.getMessageDialog(title, msg);
                                    dialog.setVisible(true);
                                }   // end if;
                            }
                        });
            }   // end if;

            // Runs last: Finish is updated from the final task state, and add and remove are
            // enabled again.
            runOnEventThread(new Runnable() {
                @Override
                public void run() {
                    // Change the state of button.
                    changeButtonState();
                    // Adding finished - buttons are enabled.
                    VerificationDialog.this.addButton.setEnabled(true);
                    VerificationDialog.this.removeButton.setEnabled(true);
                }
            });
        }   // end run;

        /**
         * Runs the given code on the event thread and waits for it.
         *
         * @param runnable        code to run.
         */
        private void runOnEventThread(Runnable runnable) {
            // invokeAndWait blocks this thread until the runnable has run on the event thread. It
            // must not be called from the event thread itself, which this class never does.
            try {
                EventQueue.invokeAndWait(runnable);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag and returns without waiting, so the runnable may not
                // have run yet.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                // An exception thrown inside the runnable is only logged, and the thread continues
                // with the next step.
                logger.log(Level.SEVERE, "Problem z wykonaniem operacji w wątku zdarzeń", ex);
            }   // end try;
        }
    }   // end class AddFilesThread;
}
