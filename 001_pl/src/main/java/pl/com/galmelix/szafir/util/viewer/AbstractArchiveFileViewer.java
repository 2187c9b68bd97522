/*
 * Shows the entries of an archive as a folder tree, with details of the clicked file underneath
 * and, outside small mode, extra text from the subclass beside the tree. Subclasses supply the
 * entry list and that text. open() feeds the entries to TreeStructureBuilder, which nests them
 * into Folder objects keyed by path segment, and addNode then turns that Folder tree into Swing
 * nodes. File leaves carry an ArchiveElementLabel so the click handler can read size and date back
 * from the selected node.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

/**
* AbstractArchiveFileViewer.
*/
public abstract class AbstractArchiveFileViewer extends AbstractViewer {
	/**
	 * Formatting given to the caption texts ("file", "size", "date") in the details shown for a
	 * clicked file.
	 */
	private static final HTMLTextAttributes TEXT_BOLD = new HTMLTextAttributes(true);

	/**
	 * Icons are loaded from the classpath once, when the class loads: this one marks the root node
	 * named after the archive, ICON_FOLDER marks folder nodes and ICON_FILE marks file leaves.
	 */
	private static final Icon ICON_PACKAGE = new ImageIcon(AbstractArchiveFileViewer.class.getResource("/pl/com/galmelix/szafir/resources/image/icon-package16.gif"));
	private static final Icon ICON_FOLDER = new ImageIcon(AbstractArchiveFileViewer.class.getResource("/pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif"));
	private static final Icon ICON_FILE = new ImageIcon(AbstractArchiveFileViewer.class.getResource("/pl/com/galmelix/szafir/resources/image/icon-file16.gif"));

	private JScrollPane treeScrollPane;
	private JTree entryTree;
	private JSplitPane jSplitPane1;
	private JScrollPane infoLabelScrollPane;
	private JLabel infoLabel;
	/**
	 * Created only outside small mode; in small mode this field, additionalInfoLabel and
	 * jSplitPane1 stay null, and open() touches them only when not in small mode.
	 */
	private JScrollPane additionalInfoScrollPane;
	private JLabel additionalInfoLabel;

/** 
 * Constructor.
 */
	public AbstractArchiveFileViewer(boolean smallMode) {
		super(smallMode);
		initComponents();

		// Set after initComponents because entryTree is created there; every node's user object is
		// a JLabel (plain for the root and folders, ArchiveElementLabel for files) carrying the
		// text and icon to draw.
		entryTree.setCellRenderer(new ComponentTreeCellRenderer(true));
	}

	private void initComponents() {
		setLayout(new BorderLayout());

		treeScrollPane = new JScrollPane();
		entryTree = new JTree();
		entryTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		entryTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				entryTreeMouseClicked(evt);
			}
		});
		treeScrollPane.setViewportView(entryTree);

		// Small mode shows the tree alone in the centre; otherwise the tree sits on the left of a
		// split pane with the additional-info label on the right. The details label goes at the
		// bottom in both modes.
		if (isSmallMode()) {
			add(treeScrollPane, BorderLayout.CENTER);
		}
		else {
			treeScrollPane.setPreferredSize(new Dimension(500, 100));
			jSplitPane1 = new JSplitPane();
			jSplitPane1.setLeftComponent(treeScrollPane);

			additionalInfoScrollPane = new JScrollPane();
			additionalInfoScrollPane.setPreferredSize(new Dimension(200, 200));
			additionalInfoLabel = new JLabel();
			additionalInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
			additionalInfoLabel.setText("AdditionalInfo");
			additionalInfoLabel.setVerticalAlignment(SwingConstants.TOP);
			additionalInfoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			additionalInfoScrollPane.setViewportView(additionalInfoLabel);

			jSplitPane1.setRightComponent(additionalInfoScrollPane);

			add(jSplitPane1, BorderLayout.CENTER);
		}

		infoLabelScrollPane = new JScrollPane();
		infoLabel = new JLabel();
		infoLabel.setPreferredSize(new Dimension(100, 50));
		infoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		infoLabel.setVerticalAlignment(SwingConstants.TOP);
		infoLabelScrollPane.setViewportView(infoLabel);

		add(infoLabelScrollPane, BorderLayout.SOUTH);
	}

	private void entryTreeMouseClicked(MouseEvent evt) {
		// Reads the selection rather than the click point, so a click that leaves the selection
		// unchanged shows the same node's details again, and a click with nothing selected does
		// nothing.
		TreePath treePath = entryTree.getSelectionPath();
		if (treePath != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			Object obj = node.getUserObject();

			// Only file leaves hold an ArchiveElementLabel; the root and folder nodes hold plain
			// JLabels and clear the details. Such a label always wraps a non-directory element,
			// because addElement never stores directory elements, so its date is non-null here.
			if (obj instanceof ArchiveElementLabel) {
				ArchiveElementLabel label = (ArchiveElementLabel) obj;

				HTMLBuilder builder = new HTMLBuilder();
				builder.addText(ResourceManager.getString(AbstractArchiveFileViewer.class, "label.file") + ":", TEXT_BOLD);
				builder.addNBSP(3);
				builder.addText(label.getText());
				builder.addBR();
				builder.addText(ResourceManager.getString(AbstractArchiveFileViewer.class, "label.size") + ":", TEXT_BOLD);
				builder.addNBSP(3);
				// The size is shown as the raw long, e.g. 2048, with no unit scaling.
				builder.addText("" + label.getArchiveElement().getSize());
				builder.addBR();
				builder.addText(ResourceManager.getString(AbstractArchiveFileViewer.class, "label.date") + ":", TEXT_BOLD);
				builder.addNBSP(3);
				builder.addText(DateTimeHelper.toString(label.getArchiveElement().getDate(), "yyyy-MM-dd HH:mm:ss"));

				infoLabel.setText(builder.toHTMLString());
			}
			else {
				infoLabel.setText(null);
			}
		}
	}

	public void open(File file) throws Exception {
		ParameterValidator.assertNotNull("file", file);

		// The root folder is named after the archive's file name, not its full path.
		TreeStructureBuilder builder = new TreeStructureBuilder(file.getAbsolutePath());

		if (!isSmallMode()) {
			String additionalInfo = null;

			// Any failure from getAdditionalInfo is swallowed and treated like empty text, which
			// hides the right-hand pane.
			try {
				additionalInfo = getAdditionalInfo(file);
			}
			catch (Exception ex) {}

			if (StringUtil.isEmpty(additionalInfo)) {
				additionalInfoScrollPane.setVisible(false);
			}
			else {
				additionalInfoLabel.setText(additionalInfo);
			}
		}

		// A null array from getArchiveElements leaves a tree holding only the root.
		builder.add(getArchiveElements(file));
		Folder structure = builder.getStructure();

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new JLabel(structure.getName(), ICON_PACKAGE, SwingConstants.LEFT));
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		addNode(root, structure);

		// The whole model is replaced on each open, so nodes from an earlier file do not remain.
		entryTree.setModel(treeModel);
		entryTree.updateUI();
	}

	public void close() {}

	public void resize() {}

	protected abstract ArchiveElement[] getArchiveElements(File file) throws Exception;

	protected abstract String getAdditionalInfo(File file) throws Exception;

	/**
	 * Copies a Folder's children under node in two passes so that all subfolders come before
	 * files, each pass following the TreeMap's sorted key order. Example: children "b.txt", "a"
	 * (folder) and "c" (folder) come out as a, c, then b.txt. Each subfolder is filled recursively
	 * before it is attached.
	 */
	private void addNode(DefaultMutableTreeNode node, Folder folder) {
		Iterator iterator = folder.getChilds().keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Object obj = folder.childs.get(key);

			if (obj instanceof Folder) {
				Folder fld = (Folder) obj;
				DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(new JLabel(fld.getName(), ICON_FOLDER, SwingConstants.LEFT));

				addNode(folderNode, fld);
				node.add(folderNode);
			}
		}

		iterator = folder.getChilds().keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Object obj = folder.childs.get(key);

			if (obj instanceof Folder) {
				// do nothing
			}
			else {
				ArchiveElement element = (ArchiveElement) obj;
				// The map key, which is the last path segment, becomes the label text, so the leaf
				// shows the bare file name.
				node.add(new DefaultMutableTreeNode(new ArchiveElementLabel(key, element)));
			}
		}
	}

/**
 * The Class ArchiveElementLabel.
 */
	private class ArchiveElementLabel extends JLabel {
		/**
		 * Ties a tree leaf back to its archive entry so the click handler can show its size and
		 * date.
		 */
		private ArchiveElement archiveElement = null;

		public ArchiveElementLabel(String text, ArchiveElement archiveElement) {
			setText(text);
			setIcon(ICON_FILE);

			this.archiveElement = archiveElement;
		}

		public ArchiveElement getArchiveElement() {
			return archiveElement;
		}
	}

/**
 * The Class TreeStructureBuilder.
 */
	private class TreeStructureBuilder {
		/**
		 * Top folder under which every added entry is nested.
		 */
		private Folder root = null;

		public TreeStructureBuilder(String archiveFile) {
			// Backslashes become slashes before taking the text after the last slash; with no
			// slash lastIndexOf gives -1, so the whole string is kept. Example: "C:\docs\a.zip"
			// gives "a.zip".
			archiveFile = archiveFile.replace('\\', '/');
			String name = archiveFile.substring(archiveFile.lastIndexOf("/") + 1);
			root = new Folder(name);
		}

		public void add(ArchiveElement[] elements) {
			// A null array is treated as empty.
			for (int i = 0; elements != null && i < elements.length; i++) {
				addElement(root, elements[i]);
			}
		}

		/**
		 * Walks the entry's path one segment at a time from root, reusing a Folder already stored
		 * under that segment or creating one. For a file the last segment stores the element
		 * itself; for a directory every segment becomes a Folder and the element is not stored.
		 * Example: "docs/img/a.png" creates or reuses docs and img, then puts the element under
		 * "a.png". A later entry with the same final name replaces the earlier value, and a
		 * non-folder value met mid-path is replaced by a new Folder.
		 */
		public void addElement(Folder root, ArchiveElement element) {
			String elementPath = element.getPath().replace('\\', '/');
			String[] path = StringUtil.toTokenArray(elementPath, "/");

			Folder fld = root;
			for (int i = 0; i < path.length; i++) {
				if (!element.isDirectory() && i == path.length - 1) {
					fld.childs.put(path[i], element);
				}
				else {
					Object obj = fld.childs.get(path[i]);

					if (obj != null && obj instanceof Folder) {
						fld = (Folder) obj;
					}
					else {
						Folder tmp = new Folder(path[i]);
						fld.childs.put(tmp.name, tmp);
						fld = tmp;
					}
				}
			}
		}

		public Folder getStructure() {
			return root;
		}
	}

/**
 * The Class Folder.
 */
	private class Folder {
		private String name = null;
		/**
		 * Sorted by path segment; each value is either a Folder or a file ArchiveElement.
		 */
		private Map childs = new TreeMap();

		public Folder(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Map getChilds() {
			return childs;
		}
	}

/**
 * The Class ArchiveElement.
 */
	protected class ArchiveElement {
		private String path = null;
		private boolean directory = false;
		private long size = 0L;
		private Date date = null;

		/**
		 * The path-only form makes a directory entry, which keeps size 0 and a null date.
		 */
		public ArchiveElement(String path) {
			ParameterValidator.assertNotEmpty("path", path);

			this.path = path;
			directory = true;
		}

		/**
		 * File entry: the path must be non-empty, size between 0 and Long.MAX_VALUE and date
		 * non-null; all checks run before any field is set.
		 */
		public ArchiveElement(String path, long size, Date date) {
			ParameterValidator.assertNotEmpty("path", path);
			ParameterValidator.assertRange("size", size, 0L, Long.MAX_VALUE);
			ParameterValidator.assertNotNull("date", date);

			this.path = path;
			this.size = size;
			this.date = date;
			directory = false;
		}

		public String getPath() {
			return path;
		}

		public boolean isDirectory() {
			return directory;
		}

		public long getSize() {
			return size;
		}

		public Date getDate() {
			return date;
		}
	}
}
