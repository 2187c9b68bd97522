package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** Expands the task tree down to the given node (its path from the root). */
class TreeNodesTask implements Runnable {

	final BaseKeyDialog dialog;
	final TreeNode[] nodes;

	TreeNodesTask(BaseKeyDialog dialog, TreeNode[] nodes) {
		this.dialog = dialog;
		this.nodes = nodes;
	}

	@Override
	public void run() {
		// The nodes must be ordered root first, because TreePath treats the first element as the
		// root.
		this.dialog.tree.expandPath(new TreePath(this.nodes));
	}
}
