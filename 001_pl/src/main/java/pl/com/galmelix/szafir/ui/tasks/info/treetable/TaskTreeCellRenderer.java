/*
 * Paints each row of the task tree, taking text and icon from the type of the node's user object.
 * A plain string is drawn as a root with the tasks icon, and a task by its name, icon and status
 * colour. A directory identifier is drawn by its full path, signing and verification objects by
 * name with a folder, system or generic file icon, and a verification signature by its text with
 * the package icon. The base renderer runs first so selection colours, font and default text are
 * in place, and each branch overwrites only what it needs. Any other user object type is rejected
 * with an exception.
 */
package pl.com.galmelix.szafir.ui.tasks.info.treetable;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * Renderer dla komórek drzewa, które wyświetla
 * listę zadań oraz zawartość tych zadań.
 */
public class TaskTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Loaded once when the class initialises and shared by every node whose user object is a
     * String.
     */
    private static final ImageIcon ICON_TASKS = ResourceManager.getImageByRelativePath("tasks/icon-tasks16.gif");

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // wywołanie metody klasy bazowej
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
        // obiekt wykonujący operacje biznesowe na plikach
        FileManager fileManager = FileManager.getInstance();
        // The cast assumes the tree is built from DefaultMutableTreeNode; any other node type
        // fails here with a ClassCastException before any branch runs.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if(node.getUserObject() instanceof String) {
            String text = (String) node.getUserObject();
            // ustawienie nazwy roota
            this.setText(text);
            this.setIcon(ICON_TASKS);
        } else if(node.getUserObject() instanceof AbstractTask) {
            // pobranie referencji do zadania
            AbstractTask task = (AbstractTask) node.getUserObject();
            this.setText(task.getName());
            this.setIcon(task.getIcon());
            // ustawienie kolorów dla nazwy zadania
            if(!isSelected) {
                // Applied only to unselected rows so the selection text colour set by the base
                // call stays readable; the base call resets the foreground on every call, so one
                // task's colour does not carry over to the next row painted.
                this.setForeground(task.getStatus().getColor());
            }
        } else if(node.getUserObject() instanceof ResourceIdentifier) {
            ResourceIdentifier ri = (ResourceIdentifier) node.getUserObject();
            // A ResourceIdentifier that is not a directory falls through with the text and icon
            // the base call already set from the node.
            if(ri.isDirectory()) {
                this.setText(ri.getAbsolutePath());
                this.setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif"));
            }
        } else if(node.getUserObject() instanceof SignatureTaskObject) {
            SignatureTaskObject taskObject = (SignatureTaskObject) node.getUserObject();
            ResourceIdentifier ri = taskObject.getSource();
            this.setText(ri.getName());
            if(ri.isDirectory()) {
                this.setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif"));
            } else {
                // Any exception from the system icon lookup falls back to the generic file icon,
                // so one file whose icon cannot be read does not stop the rest of the tree from
                // painting.
                try {
                    this.setIcon(fileManager.getSystemIcon(taskObject.getSource().toFile()));
                } catch (Exception ex) {
                    this.setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-file16.gif"));
                } // try
            } // if
        } else if(node.getUserObject() instanceof VerificationTaskObject) {
            VerificationTaskObject taskObject = (VerificationTaskObject) node.getUserObject();
            ResourceIdentifier ri = taskObject.getObject();
            this.setText(ri.getName());
            if(ri.isDirectory()) {
                this.setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif"));
            } else {
                try {
                    this.setIcon(fileManager.getSystemIcon(taskObject.getObject().toFile()));
                } catch (Exception ex) {
                    this.setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-file16.gif"));
                } // try
            } // if
        } else if(node.getUserObject() instanceof VerificationTaskObjectSignature) {
            VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) node.getUserObject();
            this.setText(objectSignature.toString());
            this.setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-package16.gif"));
        } else {
            // Reached for any user object outside the six handled types, so the tree must hold no
            // other kind of node data.
            throw new IllegalArgumentException();
        }
        // ustawienie tzw. disabledIcon na tę samą ikonę, która jest aktualnie wyświetlana
        this.setDisabledIcon(this.getIcon());
        // The same renderer instance is returned for every row, which is why each branch sets text
        // and icon afresh and the disabled icon is copied from the current icon on every call
        // rather than once.
        return(this);
    }

}
