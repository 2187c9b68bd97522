package pl.com.galmelix.ui.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the task-list tree SigningProcessor shows: each node's user object is the JLabel
 * helper.Utils built for it (text, icon, colours, font set there), and that label is what is drawn.
 * Nodes without a label are drawn as the default renderer draws them.
 */
public class TaskTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Client-property key under which each label's own background is saved before selection first
	 * repaints it.
	 */
	private static final String NORMAL_BACKGROUND = "TaskTreeRenderer.normalBackground";

	private final boolean selectionShown;
	private final boolean focusShown;

	/**
	 * @param selectionShown	whether a selected node's label takes the selection background
	 * @param focusShown		whether the node with the focus gets the focus border
	 */
	public TaskTreeRenderer(boolean selectionShown, boolean focusShown) {
		this.selectionShown = selectionShown;
		this.focusShown = focusShown;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Values that are not DefaultMutableTreeNode are drawn the default way.
		Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (!(userObject instanceof JLabel)) {
			// The two constructor switches mask selection and focus here too.
			return super.getTreeCellRendererComponent(tree, value, selected && selectionShown, expanded, leaf, row,
					hasFocus && focusShown);
		}
		JLabel label = (JLabel) userObject;
		if (label.getClientProperty(NORMAL_BACKGROUND) == null) {
			// The label's background is saved once and wrapped in an array, so "no background of
			// its own" is stored as null and is not confused with a missing key.
			label.putClientProperty(NORMAL_BACKGROUND, new Color[] { label.isBackgroundSet() ? label.getBackground() : null });
		}
		if (selected && selectionShown) {
			label.setBackground(getBackgroundSelectionColor());
		} else {
			// Restores the saved background; without this a label selected once would keep the
			// selection colour.
			label.setBackground(((Color[]) label.getClientProperty(NORMAL_BACKGROUND))[0]);
		}
		// A null border removes the focus border again when focus moves away.
		label.setBorder(hasFocus && focusShown ? BorderFactory.createLineBorder(getBorderSelectionColor()) : null);
		return label;
	}
}
