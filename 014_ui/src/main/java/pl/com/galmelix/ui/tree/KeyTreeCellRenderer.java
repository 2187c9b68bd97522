package pl.com.galmelix.ui.tree;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The cell renderer of a key dialog's certificate tree (BaseKeyDialog.setupTree sets it on the tree).
 * The dialogs call no member of their own on it: it draws each node as the default tree renderer does.
 */
public class KeyTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;
}
