package pl.com.galmelix.szafir.ui.tasks.info.treetable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.szafir.util.TreeNode;

/**
 * Renderer dla komórek w kolumnie drzewa do konkretnych
 * wierszy w rozdzielacz.<br>
 */
public class TaskInfoTreeCellRenderer extends DefaultTreeCellRenderer {

    public TaskInfoTreeCellRenderer() {
        setOpaque(false);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // wartość value musi być reprezentowana przez pl.com.galmelix.szafir.util.TreeNode
        if(!(value instanceof TreeNode)) {
            // The message names a different package than the TreeNode actually checked.
            throw new IllegalArgumentException("Argument 'value' is not pl.com.galmelix.digitalsignature.util.TreeNode");
        }
        // wywołanie metody klasy bazowej
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
        JLabel component;
        TreeNode node = (TreeNode) value;
        Object nodeObject = node.getNodeObject();
        if(nodeObject instanceof SignatureDataRow) {
            // pobranie etykiety źródła z wiersza danych
            component = ((SignatureDataRow) nodeObject).source;
        } else if (nodeObject instanceof VerificationDataRow) {
            component = ((VerificationDataRow) nodeObject).source;
        } else if (nodeObject instanceof TimestampingDataRow) {
            component = ((TimestampingDataRow) nodeObject).source;
        } else {
            // Nodes without a known row, such as the root, show an empty text and no icon.
            component = new JLabel();
        }
        // przepisanie tekstu i ikony z etykiety
        this.setText(component.getText());
        this.setIcon(component.getIcon());
        return(this);
    }

}
