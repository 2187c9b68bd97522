/*
 * Builds the tree-table model for a verification task, which has three columns and no target
 * column. getInstance puts folders directly under the root and each checked file under its parent
 * folder, then hangs the file's signature tree below the file node by recursing through
 * addElement, so depth below a file follows the nesting of signatures. Every node holds a
 * VerificationDataRow, but only signature rows carry a status, details and the
 * VerificationTaskObjectSignature that getValueAt returns for the tree column. The helpers are
 * protected static so a subclass can build trees the same way.
 */
package pl.com.galmelix.szafir.ui.tasks.info.treetable;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoModelHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.TreeNode;
import pl.com.galmelix.szafir.util.treetable.AbstractTreeTableModel;
import pl.com.galmelix.szafir.util.treetable.TreeTableModel;

/**
 * Model danych zadania weryfikującego.<br>
 * W zadaniach weryfikujących nie ma kolumny
 * z docelową nazwą zasobu.
 */
public class VerificationTaskInfoModel
    extends AbstractTreeTableModel
    implements TreeTableModel {

    /**
     * Three entries, matching getColumnCount; column 0 is the tree column.
     */
    private static final Class[] columnTypes = {TreeTableModel.class, JLabel.class, JLabel.class};
    // definicja dla pustych wartości klasy JLabel
    private static final JLabel EMPTY_LABEL = new JLabel();

    /**
     * Wewnętrzny konstruktor używany przez getInstance().
     */
    protected VerificationTaskInfoModel(TreeNode dataTree) {
        // Protected so a subclass can pass in a tree it builds with the same helpers.
        super(dataTree);
    }

    /**
     * Pobiera referencję do nowej instancji za pomocą bazowego
     * obiektu typu <code>VerificationTask</code>.
     */
    public static VerificationTaskInfoModel getInstance(VerificationTask task) {
        // tworzenie pustego drzewa danych
        TreeNode root = new TreeNode("root");
        // pobranie listy obiektów bazowych
        VerificationTaskObject[] objectList = task.getObjectArray();
        // Iteracja przez wszystkie obiekty rozpatrywanego zadania
        for(int i=0; i<objectList.length; i++) {
            VerificationTaskObject taskObject = objectList[i];
            // The checked resource comes from getObject, since verification objects have no
            // separate target.
            ResourceIdentifier source = taskObject.getObject();
            // sprawdzenie, czy dany obiekt jest katalogiem, czy plikiem
            if(!source.isDirectory()) {
                // Signature nodes go under whatever node addFile returns, including one already
                // made for an earlier object with the same path, so a repeated file gets its
                // signatures added again under the same row.
                TreeNode fileNode = addFile(root, source);
                // pobranie drzewa podpisów wyrażających zależności
                List objectSignatureTree = taskObject.getObjectSignatureTree();
                // An empty list leaves the file as a leaf row with no signatures below it.
                for(int q=0; q<objectSignatureTree.size(); q++) {
                    VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) objectSignatureTree.get(q);
                    addElement(fileNode, objectSignature);
                }
            } else {
                // A directory object adds only a folder row.
                addFolder(root, source);
            }
        }
        return(new VerificationTaskInfoModel(root));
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
        // File rows with no signatures and signature rows with no children both count as leaves.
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
        return(3);
    }

    public String getColumnName(int column) {
        // Header names come from this class's own resources under keys "column.0" to "column.2".
        return ResourceManager.getString(VerificationTaskInfoModel.class, "column."+column);
    }

    public Class getColumnClass(int column) {
        // Only indexes 0 to 2 are valid; any other throws ArrayIndexOutOfBoundsException.
        return(columnTypes[column]);
    }

    public Object getValueAt(Object node, int columnIndex) {
        Object result = null;
        // pobranie obiektu będącego referencją do odpowiedniej wartości
        VerificationDataRow row = (VerificationDataRow) ((TreeNode) node).getNodeObject();
        if(row != null) {
            switch(columnIndex) {
                // kolumna drzewa
                case -1: {
                    // Folder and file rows have no signature object, so they fall through to the
                    // empty label.
                    result = row.objectSignature;
                    break;
                }
                case 0: {
                    // Unlike the other columns this returns the label's text as a String;
                    // addFolder, addFile and addElement always set source, so every row has a
                    // label to read.
                    result = row.source.getText();
                    break;
                }
                case 1: {
                    result = row.status;
                    break;
                }
                case 2: {
                    result = row.details;
                    break;
                }
            }
        }
        // Jesli result jest null, ustawiamy obiekt bedacy referencja do klasy JLabel
        if(result == null) {
            // Covers the status and details of folder and file rows, which are never set, and any
            // column index outside -1 to 2.
            result = EMPTY_LABEL;
        }
        return(result);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// POMOCNICZE METODY ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    protected static TreeNode addFolder(TreeNode root, ResourceIdentifier source) {
        // pobranie węzła katalogu źródłowego
        TreeNode folderNode = root.getChild(source.getAbsolutePath());
        // Folders are looked up only among the root's direct children, so nested directories
        // become sibling rows under the root.
        if(folderNode == null) {
            // tworzenie nowego wiersza VerificationDataRow
            VerificationDataRow row = new VerificationDataRow();
            row.source = TaskInfoModelHelper.getFolderLabel(source);
            folderNode = new TreeNode(source.getAbsolutePath(), row);
            root.addChild(folderNode);
        }
        return(folderNode);
    }

    protected static TreeNode addFile(TreeNode root, ResourceIdentifier source) {
        // dodanie nowego katalogu (lub tylko przypisanie wcześniej dodanego)
        TreeNode folderNode = addFolder(root, source.getParent());
        TreeNode result = folderNode.getChild(source.getAbsolutePath());
        // jesli nie ma jeszcze odpowiedniego wezla
        if(result == null) {
            // tworzenie nowego wiersza VerificationDataRow
            VerificationDataRow row = new VerificationDataRow();
            // File rows get only a source label; status and details stay empty because results are
            // shown on the signature rows below.
            row.source = TaskInfoModelHelper.getFileLabel(source, 0);
            result = new TreeNode(source.getAbsolutePath(), row);
            folderNode.addChild(result);
        }
        return(result);
    }

    /**
     * Dodaje nowe dane do modelu.
     */
    protected static TreeNode addElement(TreeNode node, VerificationTaskObjectSignature objectSignature) {
        // Icon follows the status: CORRECTLY_VERIFIED gives the green file icon,
        // NEGATIVELY_VERIFIED and ERROR the red one, INCOMPLETELY_VERIFIED the orange one, and
        // every other status the gray one.
        Icon icon;
        // tworzenie nowego wiersza VerificationDataRow
        VerificationDataRow row = new VerificationDataRow();
        // pobranie ikony w zależności od stanu
        if(objectSignature.getStatus() == VerificationTOSStatus.CORRECTLY_VERIFIED) {
            icon = ResourceManager.getImageByRelativePath("assistant/icon-file-green16.gif");
        } else if(objectSignature.getStatus() == VerificationTOSStatus.NEGATIVELY_VERIFIED || objectSignature.getStatus() == VerificationTOSStatus.ERROR) {
            icon = ResourceManager.getImageByRelativePath("assistant/icon-file-red16.gif");
        } else if(objectSignature.getStatus() == VerificationTOSStatus.INCOMPLETELY_VERIFIED) {
            icon = ResourceManager.getImageByRelativePath("assistant/icon-file-orange16.gif");
        } else {
            icon = ResourceManager.getImageByRelativePath("assistant/icon-file-gray16.gif");
        }
        // stworzenie etykiety ze statusem i opisem elementu podpisywanego
        row.source = TaskInfoModelHelper.getElementLabel(objectSignature.getSignature().getCertificateSubject(), icon);
        // Status text is copied once when the tree is built; the label does not follow later
        // changes of the signature's status.
        row.status = new JLabel(objectSignature.getStatus().getLabel(), JLabel.CENTER);
        row.details = TaskInfoModelHelper.getDetailsLabel();
        // zapamiętanie obiektu VerificationTaskObjectSignature
        row.objectSignature = objectSignature;
        // Keyed by certificate subject but added without a lookup, so two signatures with the same
        // subject become two separate rows.
        TreeNode result = new TreeNode(objectSignature.getSignature().getCertificateSubject(), row);
        node.addChild(result);
        // przejście przez wszystkie elementy drzewa
        List childs = objectSignature.getChilds();
        // Each child signature is added under the node just made, depth first, so the rows mirror
        // getChilds: a signature with one child gives file, then signature, then child.
        for(int q=0; q<childs.size(); q++) {
            VerificationTaskObjectSignature child = (VerificationTaskObjectSignature) childs.get(q);
            addElement(result, child);
        }
        // Returns this signature's node; getInstance does not use it, only the recursive calls
        // build on it.
        return(result);
    }
}
