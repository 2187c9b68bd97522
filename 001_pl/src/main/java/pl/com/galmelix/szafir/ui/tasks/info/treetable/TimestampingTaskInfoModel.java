/*
 * Builds the tree-table model shown for a timestamping task. getInstance walks the task's objects
 * once and arranges them into two levels under a root: folders directly below the root and files
 * below their parent folder, each node carrying a TimestampingDataRow of labels prepared in
 * advance. The table then reads child counts, children and cells through the
 * AbstractTreeTableModel methods, and getValueAt maps a column index to one field of the row.
 * Status text is copied into its label at build time.
 */
package pl.com.galmelix.szafir.ui.tasks.info.treetable;

import javax.swing.JLabel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoModelHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.TreeNode;
import pl.com.galmelix.szafir.util.treetable.AbstractTreeTableModel;
import pl.com.galmelix.szafir.util.treetable.TreeTableModel;

public class TimestampingTaskInfoModel
    extends AbstractTreeTableModel
    implements TreeTableModel {

    /**
     * Column 0 is declared as TreeTableModel so the table draws the tree there; the other three
     * hold JLabel cells. getColumnClass indexes this array directly, so it must keep the same
     * length as getColumnCount returns (4).
     */
    private static final Class[] columnTypes = {TreeTableModel.class, JLabel.class, JLabel.class, JLabel.class};
    // definicja dla pustych wartości klasy JLabel
    private static final JLabel EMPTY_LABEL = new JLabel();

    /**
     * Private so instances come only from getInstance, which builds the whole tree before handing
     * its root here.
     */
    private TimestampingTaskInfoModel(TreeNode dataTree) {
        super(dataTree);
    }

    /**
     * Objects may arrive in any order. If a file comes before a directory object for its folder,
     * addFile has already made the folder node from the file's target parent, and the later
     * directory object finds that node by path and leaves its target label as it was.
     */
    public static TimestampingTaskInfoModel getInstance(TimestampingTask task) {
        // tworzenie pustego drzewa danych
        TreeNode root = new TreeNode("root");
        // pobranie listy obiektów bazowych
        TimestampingTaskObject[] objectList = task.getObjectArray();
        // Iteracja przez wszystkie obiekty rozpatrywanego zadania
        for(int i=0; i<objectList.length; i++) {
            TimestampingTaskObject taskObject = objectList[i];
            // sprawdzenie, czy dany obiekt jest katalogiem, czy plikiem
            if(taskObject.getSource().isDirectory()) {
                // A directory object produces only a folder row; its contents appear only if they
                // are also listed as separate file objects.
                addFolder(root, taskObject.getSource(), taskObject.getTarget());
            } else {
                // Creates or reuses the parent folder node first, then adds the file under it.
                addFile(root, taskObject);
            }
        }
        return(new TimestampingTaskInfoModel(root));
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// ABSTRACT TREE TABLE MODEL ////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    public int getChildCount(Object node) {
        return(((TreeNode) node).getChildCount());
    }

    public Object getChild(Object node, int i) {
        return(((TreeNode) node).getChild(i));
    }

    public boolean isLeaf(Object node) {
        // A folder row with nothing under it, such as a directory object with no file objects
        // inside it, is also reported as a leaf.
        if(((TreeNode) node).getChildCount() == 0) {
            return(true);
        } else {
            return(false);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// TREE TABLE MODEL ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    public int getColumnCount() {
        return(4);
    }

    public String getColumnName(int column) {
        // Header names are read from the resources of SignatureTaskInfoModel under keys "column.0"
        // to "column.3", so this model shows the same headers as the signing model.
        return ResourceManager.getString(SignatureTaskInfoModel.class, "column."+column);
    }

    public Class getColumnClass(int column) {
        // Only indexes 0 to 3 are valid; any other throws ArrayIndexOutOfBoundsException.
        return(columnTypes[column]);
    }

    public Object getValueAt(Object node, int columnIndex) {
        Object result = null;
        // pobranie obiektu będącego referencją do odpowiedniej wartości
        TimestampingDataRow row = (TimestampingDataRow) ((TreeNode) node).getNodeObject();
        // A node without a row object gives the empty label for every column.
        if(row != null) {
            switch(columnIndex) {
                // kolumna drzewa
                case -1: {
                    // Index -1 stands for the tree column and returns the task object itself
                    // rather than a label; folder rows have no task object, so they get the empty
                    // label here.
                    result = row.taskObject;
                    break;
                }
                case 0: {
                    result = row.source;
                    break;
                }
                case 1: {
                    result = row.target;
                    break;
                }
                case 2: {
                    result = row.status;
                    break;
                }
                case 3: {
                    result = row.details;
                    break;
                }
            }
        }
        // Jesli result jest null, ustawiamy obiekt bedacy referencja do klasy JLabel
        if(result == null) {
            // Covers unknown column indexes and any field a row leaves unset, such as status and
            // details of folder rows or the target of a folder made with a null target; all such
            // cells share this one instance.
            result = EMPTY_LABEL;
        }
        return(result);
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// POMOCNICZE METODY ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    /**
     * Dodaje w modelu węzeł katalogu, o ile jeszcze nie istnieje.
     * Etykieta katalogu docelowego jest ustawiana tylko gdy <code>target != null</code>.
     */
    private static TreeNode addFolder(TreeNode root, ResourceIdentifier source, ResourceIdentifier target) {
        // pobranie węzła katalogu źródłowego
        TreeNode folderNode = root.getChild(source.getAbsolutePath());
        // Folders are looked up only among the root's direct children by absolute path, so nested
        // directories such as /a and /a/b become two sibling rows, not parent and child.
        if(folderNode == null) {
            // tworzenie nowego wiersza TimestampingDataRow
            TimestampingDataRow row = new TimestampingDataRow();
            row.source = TaskInfoModelHelper.getFolderLabel(source);
                if(target != null) {
                    row.target = TaskInfoModelHelper.getFolderLabel(target);
                }
            folderNode = new TreeNode(source.getAbsolutePath(), row);
            root.addChild(folderNode);
        }
        return(folderNode);
    }

    /**
     * Dodaje nowe dane do modelu.
     */
    private static TreeNode addFile(TreeNode root, TimestampingTaskObject taskObject) {
        ResourceIdentifier source = taskObject.getSource();
        ResourceIdentifier target = taskObject.getTarget();
        // dodanie nowego katalogu (lub tylko przypisanie wcześniej dodanego)
        TreeNode folderNode = addFolder(root, source.getParent(), target.getParent());
        // Files are matched within their folder by absolute source path: a second object with the
        // same source path adds nothing and the first object's row stays.
        TreeNode result = folderNode.getChild(source.getAbsolutePath());
        // jesli nie ma jeszcze odpowiedniego wezla
        if(result == null) {
            // tworzenie nowego wiersza TimestampingDataRow
            TimestampingDataRow row = new TimestampingDataRow();
            row.source = TaskInfoModelHelper.getFileLabel(source, 0);
            row.target = TaskInfoModelHelper.getFileLabel(target, 16);
            // stworzenie etykiety ze statusem i opisem obiektu
            row.status = new JLabel(taskObject.getStatus().getLabel(), JLabel.CENTER);
            row.details = TaskInfoModelHelper.getDetailsLabel();
            // zapamiętanie obiektu typu TimestampingTaskObject
            row.taskObject = taskObject;
            // Keyed by the same absolute path the lookup above uses, so later objects with this
            // path find this node.
            result = new TreeNode(source.getAbsolutePath(), row);
            folderNode.addChild(result);
        }
        return(result);
    }
}
