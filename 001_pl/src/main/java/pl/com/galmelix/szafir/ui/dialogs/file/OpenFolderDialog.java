/*
 * Shows a folder-picking dialog with a folder tree on the left, a table of the chosen folder's
 * files on the right, a list of special folders, and Select and Cancel buttons that leave the
 * result for getSelectedFolder. Tree nodes load lazily: each unread folder carries a "."
 * placeholder child, which is swapped for its real subfolders when the node expands or when
 * FolderTreeThread walks down to the current directory. Picking a folder records it with
 * setDirectory and starts a FileTableThread, which reads the files off the event thread and then
 * fills the table or shows an empty-folder label. While such a load runs the process flag is set,
 * and tree clicks and special-folder clicks are ignored. When folderForFile is non-empty, only a
 * folder holding an entry of that name is accepted.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.FileTableCellRenderer;
import pl.com.galmelix.util.swing.FileTableModel;

/**
 * Builds the tree from the file manager's roots and reads nothing below them until asked; walking
 * down to the starting directory waits until the dialog is first activated.
 */
public class OpenFolderDialog extends AbstractFileDialog
{
            /**
             * Model of folderTree; its hidden root holds one node per file-system root.
             */
            private DefaultTreeModel treeModel = null;
            /**
             * Hidden top node whose children are the file-system roots; the renderer prints its
             * String as plain text if it is ever drawn.
             */
            private DefaultMutableTreeNode root = null;
            /**
             * One table model reused for every folder; each load clears it before adding the new
             * files.
             */
            private FileTableModel fileTableModel = null;
            /**
             * Result of the dialog; null after Cancel, after Select with no tree selection, or
             * when the selected folder lacks the required entry.
             */
            private File selectedFolder = null;
            /**
             * Name of an entry the chosen folder must contain; null or empty accepts any folder.
             * With "index.txt", folder /data is accepted only if /data/index.txt exists.
             */
            private String folderForFile = null;
            /** prawda oznacza, e dialog zosta po raz pierwszy uaktywniony */
            private boolean first = true;
	private JButton acceptButton;
	private JPanel bottomPanel;
	private JButton cancelButton;
	private JLabel fileNameLabel;
	/** tabela z plikami wybranego folderu */
	private JTable fileTable;
	private JLabel filterLabel;
	private JTextField filterTextField;
	/**
	 * Placeholder panel that the constructor refills with the special folder list.
	 */
	private JPanel folderPanel;
	/** pole tekstowe z nazw folderu w ktrym wskazano pliki */
	private JTextField folderTextField;
	/** drzewo folderow */
	private JTree folderTree;
	/**
	 * Set indeterminate while a background load runs and reset once the file table has been
	 * updated.
	 */
	private JProgressBar jProgressBar1;
	private JScrollPane jScrollPane1;
	private JSplitPane jSplitPane1;
	/** panel z drzewem folderow */
	private JPanel leftPanel;
	/**
	 * Holds either the file table's scroll pane or an empty-folder label, swapped by
	 * FileTableThread.
	 */
	private JPanel rightPanel;
	private JScrollPane rightPanelScrollPane;
  
  OpenFolderDialog(Frame owner, boolean modal, String id, File directory)
  {
    super(owner, modal, id, directory);
    initComponents();
    setRes2Component();
    root = new DefaultMutableTreeNode("Root");
    treeModel = new DefaultTreeModel(root);
    // Each root gets a "." placeholder child so the tree draws it as expandable;
    // folderTreeTreeWillExpand swaps the placeholder for real subfolders on first expansion.
    File[] rootList=fileManager.getRoots();
    for (int i=0; i<rootList.length; i++)
    {
      DefaultMutableTreeNode node=new DefaultMutableTreeNode(rootList[i]);
      node.add(new DefaultMutableTreeNode("."));
      root.add(node);
    }
    // Replaces the sample model that a JTree built with no arguments starts with.
    folderTree.setModel(treeModel);
    folderTree.setCellRenderer(new FolderTreeCellRenderer());
    folderTree.setRootVisible(false);
    // Single selection keeps getSelectionPath pointing at the one folder every handler acts on.
    DefaultTreeSelectionModel treeSelectionModel=new DefaultTreeSelectionModel();
    treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    folderTree.setSelectionModel(treeSelectionModel);
    // tworzenie modelu tabeli
    String nameLabel=ResourceManager.getString("label.name");
    String sizeLabel=ResourceManager.getString("label.size");
    String dateLabel=ResourceManager.getString("label.date");
    // Replaces the placeholder table model from initComponents with one whose three headers come
    // from resources.
    fileTableModel = new FileTableModel(nameLabel, sizeLabel, dateLabel);
    fileTable.setModel(fileTableModel);
    fileTable.setDefaultRenderer(File.class, new FileTableCellRenderer());
    // wczytanie folderu startowego (domyslnej lokalizacji)
    setDirectory(directory);
    // filtr
    if (StringUtil.isEmpty(folderForFile))
    {
      // With no required entry name the filter row is hidden; setFolderForFile applies the same
      // rule later.
      filterLabel.setVisible(false);
      filterTextField.setVisible(false);
    }
    else
    {
      filterLabel.setVisible(true);
      filterTextField.setVisible(true);
      filterTextField.setText(ResourceManager.getString( OpenFolderDialog.class, 
                                                        "filter.textField" )
                              + ": " + folderForFile );
    }
    // pocaktkowa lokalizacja (foldery specjalne)
    JList specialFolderList = getSpecialFolderList();
    // Made transparent and given folderPanel's background so the list blends with the panel.
    specialFolderList.setOpaque(false);
    specialFolderList.setBackground(folderPanel.getBackground());
    // A click starts FolderTreeThread, which rebuilds the tree path to whatever getDirectory
    // returns at that moment.
    specialFolderList.addMouseListener(new SpecialFolderMouseListener());
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setViewportView(specialFolderList);
    // The 1x1 GridLayout replaces the generated GroupLayout so the scroll pane fills the whole
    // panel.
    folderPanel.setLayout(new GridLayout(1, 1));
    folderPanel.add(scrollPane);
    // domylny przycisk
    getRootPane().setDefaultButton(acceptButton);
    // pakowanie i centrowanie
    packAndCenterByFrame();
  }
  
  /**poustalanie jzyka w komponentach*/
  private void setRes2Component()
  {
    // Overrides the Polish defaults set in initComponents, so it must run after initComponents.
    setTitle(ResourceManager.getString(OpenFolderDialog.class, "title"));
    fileNameLabel.setText(ResourceManager.getString(OpenFolderDialog.class, 
                            "fileName.label")+": ");
    filterLabel.setText(ResourceManager.getString(OpenFolderDialog.class, 
                            "filter.label")+": ");
    acceptButton.setText(ResourceManager.getString("button.select"));
    cancelButton.setText(ResourceManager.getString("button.cancel"));
  }

    /**
     * Read after the dialog is disposed; null unless Select was pressed on an acceptable folder.
     */
    public File getSelectedFolder()
    {
        return selectedFolder;
    }

    public String getFolderForFile()
    {
        return folderForFile;
    }

    /**
     * Refreshes the filter row and the folder field at once, so it may be called after
     * construction. When the name is empty the filter is hidden and folderTextField is left
     * unchanged; otherwise the field shows the current directory only if it contains the named
     * entry, and is cleared if it does not.
     */
    public void setFolderForFile(String folderForFile)
    {
        this.folderForFile = folderForFile;
        if (StringUtil.isEmpty(folderForFile))
        {
          filterLabel.setVisible(false);
          filterTextField.setVisible(false);
        }
        else
        {
          filterLabel.setVisible(true);
          filterTextField.setVisible(true);
          filterTextField.setText(ResourceManager.getString( OpenFolderDialog.class, 
                                                             "filter.textField" )
                                  + ": " + folderForFile );
          File dir=getDirectory();
          // With directory /data and folderForFile "index.txt" the checked path is
          // /data/index.txt.
          File file=new File(dir.getAbsolutePath()+File.separator+folderForFile);
          if (file.exists()) folderTextField.setText(dir.getAbsolutePath()); 
          else folderTextField.setText(null);
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the FormEditor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        // Generated layout; the folderPanel layout and the table model set here are placeholders
        // that the constructor replaces.
        folderPanel = new JPanel();
        jSplitPane1 = new JSplitPane();
        leftPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        folderTree = new JTree();
        rightPanel = new JPanel();
        rightPanelScrollPane = new JScrollPane();
        fileTable = new JTable();
        bottomPanel = new JPanel();
        fileNameLabel = new JLabel();
        folderTextField = new JTextField();
        cancelButton = new JButton();
        acceptButton = new JButton();
        filterLabel = new JLabel();
        filterTextField = new JTextField();
        jProgressBar1 = new JProgressBar();

        // Closing the window only disposes it, so selectedFolder keeps its value, which is null
        // unless Select set it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        folderPanel.setMinimumSize(new Dimension(110, 200));

        GroupLayout folderPanelLayout = new GroupLayout(folderPanel);
        folderPanel.setLayout(folderPanelLayout);
        folderPanelLayout.setHorizontalGroup(
            folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 110, Short.MAX_VALUE)
        );
        folderPanelLayout.setVerticalGroup(
            folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        leftPanel.setMinimumSize(new Dimension(256, 100));
        leftPanel.setOpaque(false);
        leftPanel.setPreferredSize(new Dimension(256, 100));

        // Will-expand loads subfolders and will-collapse discards them; clicks and selection
        // changes both end in folderTreeMouseClicked.
        folderTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillCollapse(TreeExpansionEvent evt)throws ExpandVetoException  {
                folderTreeTreeWillCollapse(evt);
            }
            @Override
            public void treeWillExpand(TreeExpansionEvent evt)throws ExpandVetoException  {
                folderTreeTreeWillExpand(evt);
            }
        });
        folderTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                folderTreeMouseClicked(evt);
            }
        });
        folderTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                folderTreeValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(folderTree);

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE)
        );

        jSplitPane1.setLeftComponent(leftPanel);

        rightPanelScrollPane.setBackground(new Color(255, 255, 255));

        fileTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Title 1", "Title 2", "Title 3"
            }
        ) {
            // The placeholder table has three columns, none editable.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        fileTable.setGridColor(new Color(240, 240, 240));
        fileTable.setRowSelectionAllowed(false);
        fileTable.setSelectionForeground(new Color(0, 51, 255));
        rightPanelScrollPane.setViewportView(fileTable);

        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
            rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(rightPanelScrollPane, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
        );
        rightPanelLayout.setVerticalGroup(
            rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(rightPanelScrollPane, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE)
        );

        jSplitPane1.setRightComponent(rightPanel);

        fileNameLabel.setText("Folder: ");

        // Read-only; the handlers fill it with the folder Select would accept, or clear it.
        folderTextField.setEditable(false);

        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setText("Wybierz");
        acceptButton.setMaximumSize(new Dimension(80, 23));
        acceptButton.setMinimumSize(new Dimension(80, 23));
        acceptButton.setPreferredSize(new Dimension(80, 23));
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        filterLabel.setText("Filtr: ");

        filterTextField.setEditable(false);

        jProgressBar1.setDoubleBuffered(true);
        jProgressBar1.setMaximumSize(new Dimension(32767, 12));
        jProgressBar1.setMinimumSize(new Dimension(10, 12));
        jProgressBar1.setOpaque(true);
        jProgressBar1.setPreferredSize(new Dimension(100, 12));

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fileNameLabel)
                            .addComponent(filterLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                                .addComponent(filterTextField, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(folderTextField)))
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(folderTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fileNameLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterLabel)
                    .addComponent(filterTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(folderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPane1)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSplitPane1)
                    .addComponent(folderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>

    /**
     * Passes null so a selection change counts like a double click, and keyboard or programmatic
     * selection also loads the table. The selection that FolderTreeThread sets arrives here while
     * process is still set and is ignored.
     */
    private void folderTreeValueChanged(TreeSelectionEvent evt)
    {
      folderTreeMouseClicked(null);
     }

    /**
     * Does nothing while a load runs. A null event, or a double click, on a File node with no
     * children reads its subfolders; a node has no children after an expansion or FolderTreeThread
     * found none under it. A Windows shortcut node instead makes its target the directory and
     * rebuilds the tree there. After that, any File node becomes the current directory, the folder
     * field is updated, and a FileTableThread loads the table.
     */
    private void folderTreeMouseClicked(MouseEvent evt)
    {
      if (!process)
        {
        TreePath treePath=folderTree.getSelectionPath();
        if (treePath!=null)
        {
          DefaultMutableTreeNode node=(DefaultMutableTreeNode)treePath.getLastPathComponent();
          if ( (evt==null || evt.getClickCount()==2) 
               && node.getUserObject() instanceof File 
               && node.getChildCount()==0 )
          {
            File f=(File)node.getUserObject();
            if (FileManager.isWindowsShortcut(f)) 
            {
              // The return skips the table load here; FolderTreeThread ends by calling this method
              // again for the node it selects.
              setDirectory(FileManager.getRealPathForShortcut(f));
                FolderTreeThread thread=new FolderTreeThread(jProgressBar1);
                thread.start();
                return;
            }else
            {
              File[] fileList=fileManager.getDirs(f);
              // getDirs may return null here, and then nothing is added.
              for (int i=0; fileList!=null && i<fileList.length; i++)
              {
                DefaultMutableTreeNode subfolderNode=new DefaultMutableTreeNode(fileList[i]);
                subfolderNode.add(new DefaultMutableTreeNode("."));
                node.add(subfolderNode);
              }
            }
          }
          // Runs for single clicks as well, since only the subfolder read above needs a double
          // click; the hidden root holds a String and is skipped.
          if ( node.getUserObject() instanceof File )
          {
            File dir=(File)node.getUserObject();
            // Same rule as acceptButtonActionPerformed, so the field shows exactly the folder
            // Select would return and is empty when Select would give null.
            if (StringUtil.isEmpty(folderForFile)) 
              folderTextField.setText(dir.getAbsolutePath());
            else
            {
              File file=new File(dir.getAbsolutePath()+File.separator+folderForFile);
              if (file.exists()) folderTextField.setText(dir.getAbsolutePath()); 
              else folderTextField.setText(null);
            }
            // Records this folder as the current directory, which FolderTreeThread walks back to
            // on its next run.
            setDirectory(dir);
            FileTableThread thread=new FileTableThread(dir, jProgressBar1);
            thread.start();
          }
        }
        else folderTextField.setText(null);
        }
    }

    /**
     * Loads a node's subfolders just before it opens, but only when its sole child is the "."
     * placeholder, so nodes already loaded by a click or by FolderTreeThread are not read again. A
     * File that is not a directory is left with no children. Expanding /data with its placeholder
     * drops the placeholder and adds /data/a and /data/b, each with a placeholder of its own.
     */
    private void folderTreeTreeWillExpand(TreeExpansionEvent evt)throws ExpandVetoException 
    {
            DefaultMutableTreeNode node=(DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
            if (node.getUserObject() instanceof File 
                && node.getChildCount()==1 
                && ( (DefaultMutableTreeNode)node.getChildAt(0) ).getUserObject().equals(".") )
            {
              node.removeAllChildren();
              File f=(File)node.getUserObject();
              if ( f.isDirectory() )
              {
                File[] fileList=fileManager.getDirs(f);
                for (int i=0; i<fileList.length; i++)
                {
                  DefaultMutableTreeNode subfolderNode=new DefaultMutableTreeNode(fileList[i]);
                  subfolderNode.add(new DefaultMutableTreeNode("."));
                  node.add(subfolderNode);
                }
              }
            }
    }

    /**
     * Drops the loaded subtree and puts the placeholder back, so the next expansion reads the
     * folder from disk again and shows changes made in between.
     */
    private void folderTreeTreeWillCollapse(TreeExpansionEvent evt)throws ExpandVetoException 
    {
            DefaultMutableTreeNode node=(DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
            node.removeAllChildren();
            node.add( new DefaultMutableTreeNode(".") );
    }

    /**
     * Uses the tree selection rather than folderTextField and applies the same required-entry
     * check, so Select on a folder without the entry yields null; in every case the dialog closes.
     */
    private void acceptButtonActionPerformed(ActionEvent evt)
    {
            // wybrano folder docelowy (nie musi by niepusty)
            TreePath treePath=folderTree.getSelectionPath();
            if (treePath!=null)
            {
              DefaultMutableTreeNode node=(DefaultMutableTreeNode)treePath.getLastPathComponent();
              File dir=(File)node.getUserObject();
              if (StringUtil.isEmpty(folderForFile)) selectedFolder=dir;
              else
              {
                File file=new File(dir.getAbsolutePath()+File.separator+folderForFile);
                if (file.exists()) selectedFolder=dir; else selectedFolder=null;
              }
            }
            else selectedFolder=null;
            dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Discards any result set earlier, so getSelectedFolder returns null after Cancel.
        selectedFolder=null;
        dispose();
    }

    /**
     * Left empty, so directory changes reported through this hook do not touch the tree or table;
     * those are refreshed by the handlers and threads.
     */
    @Override
    protected void changeDirectory(File directory)
    {
    }

  /**
   * The first activation has a FolderTreeThread build the tree path down to the starting directory
   * on the event queue. It runs here, not in the constructor, so the dialog is already on screen
   * while the folders are read. Each later activation reloads the current selection, so changes
   * made on disk while the dialog was inactive are shown.
   */
  @Override
  public void windowActivated(WindowEvent evt)
  {
    /** prawda oznacza, e dialog zosta po raz pierwszy uaktywniony */
    if (first)
    { 
      // Cleared before the thread starts, so every later activation only reloads the selection.
      first = false;
      FolderTreeThread thread=new FolderTreeThread(jProgressBar1);
      thread.start();
    }
    else
    {
      // If a load is still running, process is set and this call does nothing.
      folderTreeMouseClicked(null);
    }
  }
  
  /**
   * Draws String nodes (the placeholder and the hidden root) as plain text with no icon, and File
   * nodes with the system's display name and icon.
   */
  private class FolderTreeCellRenderer extends DefaultTreeCellRenderer
  {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      DefaultMutableTreeNode node=(DefaultMutableTreeNode)value;
      if (node.getUserObject() instanceof String)
      {
        setText((String)node.getUserObject());
        setIcon(null);
      }      
      else if (node.getUserObject() instanceof File)
      {
        File f=(File)node.getUserObject();
        String name=f.getName();
        String displayName=fileManager.getSystemDisplayName(f);
        // When the display name is a prefix of the real name, the rest of the name is appended.
        // Name "notes.txt" with display name "notes" gives "notes" + "notes.txt".substring(5) =
        // "notes.txt"; an equal or empty display name yields the plain name.
        if (name!=null && name.length()>0 && name.startsWith(displayName))
        {
          displayName=displayName+name.substring(displayName.length());
        }
        setText(displayName);
        setIcon(fileManager.getSystemIcon(f));
        // The same icon is used in the disabled state, so disabled nodes still show their system
        // icon.
        setDisabledIcon(getIcon());
      }
      return this;
    }
  }

  /**
   * Reads one folder's files on its own thread and hands every Swing change to the event queue in
   * three queued steps: start the progress bar, show the files or an empty-folder label, stop the
   * progress bar.
   */
  private class FileTableThread extends Thread
  {
    private File dir = null;
    private JProgressBar progressBar = null;
    private File[] files = null;
    
    public FileTableThread(File dir, JProgressBar progressBar)
    {
      this.dir = dir;
      this.progressBar = progressBar;
    }

    /** Wczytuje pliki folderu w tle i pokazuje je w tabeli. */
    @Override
    public void run()
    {
      // Keeps tree clicks and special-folder clicks from starting another load until the files
      // have been read.
      process=true;
      fileTable.setEnabled(false);
      EventQueue.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          if (progressBar!=null) progressBar.setIndeterminate(true);
        }
      }); 
      // The only slow step, done off the event thread; a null result is shown like an empty folder
      // below.
      files=fileManager.getFiles(dir);
EventQueue.invokeLater(new Runnable() 
{
  @Override
  public void run()
  {
            // Both branches empty rightPanel first, because it may hold either the scroll pane or
            // the label from the previous load; the 1x1 GridLayout makes the single child fill the
            // panel.
            if (files!=null && files.length>0)
            {
              fileTableModel.clear();
              fileTableModel.addFiles(files);
              fileTable.setModel(fileTableModel);
              rightPanel.removeAll();
              rightPanel.setLayout(new GridLayout(1, 1));
              rightPanel.add(rightPanelScrollPane);
              rightPanel.setBackground(new Color(255, 255, 255));
              rightPanel.updateUI();
            }
            else 
            {
              rightPanel.removeAll();
              rightPanel.setLayout(new GridLayout(1, 1));
              JLabel emptyFolderLabel=new JLabel(ResourceManager.getString(OpenFolderDialog.class, 
                                                                "emptyFolder.label"), SwingConstants.CENTER);
              emptyFolderLabel.setFont(new Font("sansserif", Font.BOLD, 12));
              rightPanel.add(emptyFolderLabel);
              // The empty-folder label sits on a non-white background, unlike the white table
              // area.
              rightPanel.setBackground(new Color(236, 233, 216));
              rightPanel.updateUI();
            }
  }
});
            EventQueue.invokeLater(new Runnable()
            {
              @Override
              public void run()
              {
                if (progressBar!=null) progressBar.setIndeterminate(false);
              }
            }); 
      // Cleared as soon as the updates are queued, so process may already be false before the
      // queued table update has run.
      process = false;
      folderTree.setEnabled(true);
      fileTable.setEnabled(true);
    }
  }
  
  /**
   * Walks the tree from the hidden root down to getDirectory(), reloading each folder on the way,
   * then selects the deepest match and loads its table. This thread only sets process and queues
   * two runnables; the file reads and tree changes all run on the event thread.
   */
  private class FolderTreeThread extends Thread
  {
    private JProgressBar progressBar = null;
    private TreePath treePath = null;
    
    public FolderTreeThread(JProgressBar progressBar)
    { this.progressBar = progressBar; }

    @Override
    public void run()
    {
          // Set before anything is queued, so clicks are ignored until the queued walk clears the
          // flag.
          process = true;
          EventQueue.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              if (progressBar!=null) progressBar.setIndeterminate(true);
            }
          }); 
          // The tree is read and changed on the event thread only, as the user's clicks and
          // expansions change it, so no paint or tree event meets a half-changed node.
          EventQueue.invokeLater(new Runnable()
          {
          @Override
          public void run()
          {
          DefaultMutableTreeNode node=root;
          ArrayList folderList=new ArrayList();
          // Collects the ancestors, inserting each at the front so the list runs from the top
          // folder down to the directory. If getParentDirectory leads from C to B to A and then
          // null, the list becomes [A, B, C].
          File folder=getDirectory();
          while (folder!=null)
          {
            folderList.add(0, folder);
            folder=fileManager.getParentDirectory(folder);
          }
          // At each level, the child equal to the next folder is reloaded and becomes the current
          // node. If no child matches, node stays where it is and the next folder is searched
          // among the same children, so the walk ends at the deepest folder it found.
          for (int index=0; index<folderList.size(); index++)
          {
            File currentFolder=(File)folderList.get(index);
            Enumeration childEnum=node.children();
            while (childEnum.hasMoreElements())
            {
              DefaultMutableTreeNode child=(DefaultMutableTreeNode)childEnum.nextElement();
              File f=(File)child.getUserObject();
              if (currentFolder.equals(f))
              {
                node=child;
                // Discards the placeholder or any stale subtree before re-reading, so the path
                // shows what is on disk now.
                node.removeAllChildren();
                File[] fileList=fileManager.getDirs(f);
                for (int i=0; i<fileList.length; i++)
                {
                  DefaultMutableTreeNode subfolderNode=new DefaultMutableTreeNode(fileList[i]);
                  subfolderNode.add(new DefaultMutableTreeNode("."));
                  node.add(subfolderNode);
                }
                break;
              }
            }
          }
          // ustalamy odpowiednia scezke w drzewie folderow (takze rozwiniejemy skrajny wezel)
                treePath=new TreePath(node.getPath());
                // The selection event this fires reaches folderTreeMouseClicked while process is
                // still true and is ignored; the explicit call below does the load.
                folderTree.setSelectionPath(treePath);
                // Nodes were changed directly without model events; updateUI, queued to run after
                // this walk, makes the tree redraw from the model before the path is scrolled into
                // view.
                EventQueue.invokeLater(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    folderTree.updateUI();
                    folderTree.scrollPathToVisible(treePath);
                  }
                }); 
          // For a selected File node, the FileTableThread started by the call below also resets
          // the progress bar left indeterminate above.
          process = false;
          // Loads the table for the selected node once process is cleared.
          folderTreeMouseClicked(null);
          }
          });
    }
  } 
  
  /**
   * Only clicks matter: a click while no load runs rebuilds the tree path to the current
   * directory. The other methods exist because MouseListener requires them, and do nothing.
   */
  private class SpecialFolderMouseListener implements MouseListener
  {

    @Override
    public void mouseClicked(MouseEvent evt)
    {
      if (!process)
      {
        FolderTreeThread thread=new FolderTreeThread(jProgressBar1);
        thread.start();
      }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

  }
}
