package pl.com.galmelix.filehash;

import pl.com.galmelix.util.StringUtil;

class FileTreeBuilder {
	private FileNode root;
	final FileTree tree;
	
	public FileTreeBuilder(FileTree tree, String name) {
		this.tree = tree;
		this.root = null;
		name = name.replace('\\', '/');
		name = name.substring(name.lastIndexOf("/") + 1);
		this.root = new FileNode(tree, name);
	}

	/**
	 * Add FileEntry objects to the tree
	 * @param entries FileEntry objects to add
	 */
	public void addEntries(FileEntry[] entries) {
		
		for (int i = 0; entries != null && i < entries.length; i++) {
			this.addEntry(root, entries[i]);
		}
		
	}

	/**
	 * Add one entry to the tree, create missing intermediate nodes
	 * @param parent parent of new node
	 * @param entry entry to add
	 */
	public void addEntry(FileNode parent, FileEntry entry) {
		
		String path = entry.getPath();		
		String[] nodes = StringUtil.toTokenArray(path.replace('\\', '/'), "/");
		FileNode node = parent;
		Object object;
		
		for (int i = 0; i < nodes.length; i++) {
			 			
			if (!entry.isDirectory() && (i == nodes.length - 1)) {
				FileNode.getChildren(node).put(nodes[i], entry);
				continue;
			}
			
			object = FileNode.getChildren(node).get(nodes[i]);
			
			if (object == null || !(object instanceof FileNode)) {
				FileNode child = new FileNode(tree, nodes[i]);
				FileNode.getChildren(node).put(FileNode.getName(child), child);
				node = child;
			}
			else node = (FileNode) object;				
		}
		
	}

	/**
	 * Get result tree
	 * @return root file node
	 */
	public FileNode getRoot() {
		return this.root;
	}
	
}
