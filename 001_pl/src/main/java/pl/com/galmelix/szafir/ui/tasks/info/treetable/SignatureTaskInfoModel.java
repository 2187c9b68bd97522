package pl.com.galmelix.szafir.ui.tasks.info.treetable;

import javax.swing.JLabel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoModelHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.TreeNode;
import pl.com.galmelix.szafir.util.treetable.AbstractTreeTableModel;
import pl.com.galmelix.szafir.util.treetable.TreeTableModel;

/**
 * Model danych zadania podpisującego.
 */
public class SignatureTaskInfoModel
    extends AbstractTreeTableModel
    implements TreeTableModel {

    /**
     * Column 0 is the tree column, so its type is the tree model itself; the other three hold the
     * JLabels returned by getValueAt.
     */
    private static final Class[] columnTypes = {TreeTableModel.class, JLabel.class, JLabel.class, JLabel.class};
    // definicja dla pustych wartości klasy JLabel
    private static final JLabel EMPTY_LABEL = new JLabel();

    /**
     * Wewnętrzny konstruktor używany przez getInstance()
     */
    private SignatureTaskInfoModel(TreeNode dataTree) {
        // The root is a plain "root" node with no data row, so getValueAt returns EMPTY_LABEL for
        // every column of it.
        super(dataTree);
    }

    /**
     * Pobiera referencję do nowej instancji za pomocą bazowego <code>SignatureTask</code>-a
     */
    public static SignatureTaskInfoModel getInstance(SignatureTask task) {
        // tworzenie pustego drzewa danych
        TreeNode root = new TreeNode("root");
        // pobranie listy obiektów bazowych
        SignatureTaskObject[] objectList = task.getObjectArray();
        // Iteracja przez wszystkie obiekty rozpatrywanego zadania
        for(int i=0; i<objectList.length; i++) {
            SignatureTaskObject taskObject = objectList[i];
            // sprawdzenie, czy dany obiekt jest katalogiem, czy plikiem
            if(taskObject.getSource().isDirectory()) {
                // A directory object becomes a top-level folder node keyed by its absolute path;
                // its target may be null, so no target label is made then.
                addFolder(root, taskObject.getSource(), taskObject.getTarget());
            } else {
                // A file is placed under a folder node for its parent, so files from one directory
                // share one folder row.
                addFile(root, taskObject);
            }
        }
        return(new SignatureTaskInfoModel(root));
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

    /**
     * A folder with no files added under it also counts as a leaf.
     */
    public boolean isLeaf(Object node) {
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
        return ResourceManager.getString(SignatureTaskInfoModel.class, "column."+column);
    }

    public Class getColumnClass(int column) {
        // Valid columns are 0 to 3; a larger index throws ArrayIndexOutOfBoundsException.
        return(columnTypes[column]);
    }

    /**
     * Column -1 gives the task object for the tree column; any other index past 3 falls through to
     * EMPTY_LABEL.
     */
    public Object getValueAt(Object node, int columnIndex) {
        Object result = null;
        // pobranie obiektu będącego referencją do odpowiedniej wartości
        SignatureDataRow row = (SignatureDataRow) ((TreeNode) node).getNodeObject();
        if(row != null) {
            switch(columnIndex) {
                // kolumna drzewa
                case -1: {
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
            // The shared empty label stands in for a null cell, such as a folder's status or
            // details or an unset target.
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
        if(folderNode == null) {
            // tworzenie nowego wiersza SignatureDataRow
            SignatureDataRow row = new SignatureDataRow();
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
    private static TreeNode addFile(TreeNode root, SignatureTaskObject taskObject) {
        ResourceIdentifier source = taskObject.getSource();
        ResourceIdentifier target = taskObject.getTarget();
        // dodanie nowego katalogu (lub tylko przypisanie wcześniej dodanego)
        TreeNode folderNode = addFolder(root, source.getParent(), target.getParent());
        // A file listed twice in the task keeps only its first row, along with the status it had
        // then.
        TreeNode result = folderNode.getChild(source.getAbsolutePath());
        // jesli nie ma jeszcze odpowiedniego wezla
        if(result == null) {
            // tworzenie nowego wiersza SignatureDataRow
            SignatureDataRow row = new SignatureDataRow();
            row.source = TaskInfoModelHelper.getFileLabel(source, 0);
            // The second argument differs between source (0) and target (16).
            row.target = TaskInfoModelHelper.getFileLabel(target, 16);
            // stworzenie etykiety ze statusem i opisem obiektu
            row.status = new JLabel(taskObject.getStatus().getLabel(), JLabel.CENTER);
            row.details = TaskInfoModelHelper.getDetailsLabel();
            // zapamiętanie obiektu typu SignatureTaskObject
            row.taskObject = taskObject;
            result = new TreeNode(source.getAbsolutePath(), row);
            folderNode.addChild(result);
        }
        return(result);
    }
}
