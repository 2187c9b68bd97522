/*
 * Shows a file's signatures as a tree, with the file as root and each signature's children nested
 * below it, plus a panel under the tree with HTML details of the selected signature or timestamp.
 * open() asks SignatureHelperAdapter for the signature tree, builds the Swing model, expands every
 * row and selects the first signature, whose selection event fills the panel. The details are
 * generated for the panel's current width, so resizing the panel regenerates them.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.assistant.compact.AbstractSettingsPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.TimestampSettingsPanel;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.szafir.util.SignatureTreeCellRenderer;
import pl.com.galmelix.util.ParameterValidator;

/**
* SignatureViewer.
*/
public class SignatureViewer extends AbstractViewer {
	private JScrollPane jScrollPane1;
	private JPanel signatureInfoPanel;
	private JLabel signatureInfoLabel;
	private JScrollPane signatureInfoScrollPane;
	private JTree signatureTree;

/**
 * Constructor.
 */
	public SignatureViewer(boolean smallMode) {
		super(smallMode);
		initComponents();

		DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(treeSelectionModel);
		// A JTree built with no arguments shows sample data; clearing the model keeps the tree
		// empty until open() supplies one.
		signatureTree.setModel(null);

		signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
	}

	private void initComponents() {
		signatureInfoPanel = new JPanel();
		signatureInfoScrollPane = new JScrollPane();
		signatureInfoLabel = new JLabel();
		jScrollPane1 = new JScrollPane();
		signatureTree = new JTree();

		// This title is replaced from the resources once a signature or timestamp is selected.
		signatureInfoPanel.setBorder(BorderFactory.createTitledBorder("Informacje o podpisie"));
		signatureInfoPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				signatureInfoPanelComponentResized(evt);
			}
		});
		signatureInfoScrollPane.setBorder(null);

		signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
		signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));

		signatureInfoScrollPane.setViewportView(signatureInfoLabel);

		GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
		signatureInfoPanel.setLayout(signatureInfoPanelLayout);
		signatureInfoPanelLayout.setHorizontalGroup(signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE));
		signatureInfoPanelLayout.setVerticalGroup(signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE));

		jScrollPane1.setMinimumSize(new Dimension(48, 48));
		signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		signatureTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				signatureTreeValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(signatureTree);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
							.addGap(10, 10, 10)
							.addComponent(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
							.addContainerGap()
							.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)))
					.addContainerGap())
		);
		// Vertically the tree takes all spare height while the info panel keeps its preferred
		// height, which open() can set to 120 in min-height mode.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(signatureInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
	}

	/**
	 * The HTML details depend on the panel width, so a resize rebuilds them for the current
	 * selection; the handler does not use its event, so null is passed on.
	 */
	private void signatureInfoPanelComponentResized(ComponentEvent evt) {
		signatureTreeValueChanged(null);
	}

	/**
	 * Ignores evt and reads the current selection, so it also works when called with null. No
	 * selection, the root node (which holds the File) and any other non-signature node all clear
	 * the label.
	 */
	private void signatureTreeValueChanged(TreeSelectionEvent evt) {
		TreePath treePath = signatureTree.getSelectionPath();

		if (treePath != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

			if (node.getUserObject() instanceof SignatureWrapper) {
				SignatureWrapper signature = (SignatureWrapper) node.getUserObject();

				// Type TIMESTAMP_P7 gets the timestamp title and timestamp HTML; every other type
				// gets the signature title and signature HTML. Both are given the panel width
				// minus 24, e.g. 376 for a 400-pixel-wide panel.
				if (signature.getSignatureType() != SignatureType.TIMESTAMP_P7) {
					((TitledBorder) signatureInfoPanel.getBorder()).setTitle(ResourceManager.getString(AbstractSettingsPanel.class, "signatureInfoPanel"));
					signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, signatureInfoPanel.getWidth() - 24));
				}
				else {
					((TitledBorder) signatureInfoPanel.getBorder()).setTitle(ResourceManager.getString(TimestampSettingsPanel.class, "timestampInfoPanel"));
					signatureInfoLabel.setText(CryptoHelper.getTimestampHTMLInfo(signature, signatureInfoPanel.getWidth() - 24));
				}
			}
			else {
				signatureInfoLabel.setText(null);
			}
		}
		else {
			signatureInfoLabel.setText(null);
		}
	}

	public void open(File file) throws Exception {
		ParameterValidator.assertNotNull("file", file);

		// The flag is read from the viewer properties and compared ignoring case, so a missing
		// value leaves the sizes alone. When set, the panel's height is capped at 120 and its
		// preferred height becomes 120 while the preferred width is kept.
		if ("true".equalsIgnoreCase(getProperties().getProperty("SignatureViewer.minHeightMode"))) {
			signatureInfoPanel.setMaximumSize(new Dimension(2048, 120));

			Dimension preferredSize = signatureInfoPanel.getPreferredSize();
			preferredSize.setSize(preferredSize.getWidth(), 120.0);
			signatureInfoPanel.setPreferredSize(preferredSize);
		}

		SignatureWrapper[] signatures = SignatureHelperAdapter.getSignatureTree(file.toURI());
		// With a null or empty result the method returns without touching the tree, so whatever
		// model it held stays.
		if (signatures != null && signatures.length > 0) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(file);

			for (int i = 0; i < signatures.length; i++) {
				addSignatureNode(root, signatures[i]);
			}

			DefaultTreeModel treeModel = new DefaultTreeModel(root);
			signatureTree.setModel(treeModel);

			// getRowCount is re-read on each pass, and expanding a row inserts its children as
			// rows after it, so the loop reaches them too and the whole tree ends up expanded.
			for (int i = 0; i < signatureTree.getRowCount(); i++) {
				signatureTree.expandRow(i);
			}

			// select first signature in tree
			for (int i = 0; i < signatureTree.getRowCount(); i++) {
				TreePath treePath = signatureTree.getPathForRow(i);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

				// Row 0 holds the File root, so the first match is the first signature in display
				// order; selecting it fires signatureTreeValueChanged, which fills the details
				// panel.
				if (node.getUserObject() instanceof SignatureWrapper) {
					signatureTree.setSelectionRow(i);
					break;
				}
			}

			signatureTree.updateUI();
		}
	}

	/**
	 * Adds the signature under node and then its children beneath it, depth first; a null or empty
	 * child array makes the signature a leaf.
	 */
	private void addSignatureNode(DefaultMutableTreeNode node, SignatureWrapper signature) {
		DefaultMutableTreeNode signatureNode = new DefaultMutableTreeNode(signature);
		node.add(signatureNode);

		SignatureWrapper[] childs = signature.getChilds();
		for (int i = 0; childs != null && i < childs.length; i++) {
			addSignatureNode(signatureNode, childs[i]);
		}
	}

	public void close() {}

	public void resize() {}
}
