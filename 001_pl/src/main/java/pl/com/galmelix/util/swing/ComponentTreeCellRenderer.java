package pl.com.galmelix.util.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders tree nodes whose user objects are Swing components (labels with icons) by showing the
 * component itself; other nodes as the default renderer does.
 */
public class ComponentTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final boolean showSelection;

	/** @param showSelection true paints a selected node with the selection colours */
	public ComponentTreeCellRenderer(boolean showSelection) {
		this.showSelection = showSelection;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// DefaultMutableTreeNode is unwrapped to its user object; any other value is checked as it
		// is.
		Object userObject = value instanceof DefaultMutableTreeNode
				? ((DefaultMutableTreeNode) value).getUserObject() : value;
		if (!(userObject instanceof JComponent)) {
			// The original value is passed on, not the user object.
			return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}
		JComponent component = (JComponent) userObject;
		boolean paintSelected = showSelection && selected;
		// Opaque only when painted selected, so other nodes let the tree background show through.
		component.setOpaque(paintSelected);
		// Selection colours come from the look and feel.
		component.setBackground(paintSelected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
		component.setForeground(paintSelected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
		return component;
	}
}
