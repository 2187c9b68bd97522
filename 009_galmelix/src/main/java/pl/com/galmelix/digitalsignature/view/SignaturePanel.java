/*
 * Shows one signature in a three-tab panel. The first tab holds a tree of the signature and the
 * signatures it counter-signs, above a details pane; the other two are a content tab and a
 * verification tab. showSignature builds the tree model, and selecting a node or resizing the
 * details pane re-renders the chosen signature as HTML sized to the pane. showText swaps the
 * single child of the content tab. showEntry and showValue swap the single child of the
 * verification tab, using a ResultPanel that setViewer must supply first. A shared mode, read and
 * written through static EscapeDialog calls, decides how much of this work runs.
 */
package pl.com.galmelix.digitalsignature.view;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.BaseKeyDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;
import pl.com.galmelix.digitalsignature.util.CertificateViews;
import pl.com.galmelix.digitalsignature.util.ResourcePath;
import pl.com.galmelix.szafir.util.SignatureTreeCellRenderer;
import pl.com.galmelix.filehash.ResultPanel;
import pl.com.galmelix.digitalsignature.util.pdfview.ListPanel;
import pl.com.galmelix.transport.DataContainer;

public class SignaturePanel extends JPanel {
	private static final long serialVersionUID = -2100109365322731968L;
	private JPanel verifyPanel;
	private JScrollPane treeScroll;
	private JTabbedPane tabbedPane;
	private JLabel infoLabel;
	private JPanel infoPanel;
	private JScrollPane infoScroll;
	private JPanel treePanel;
	private JTree signatureTree;
	private JPanel contentPanel;
	/**
	 * Supplied by setViewer. showEntry and showValue dereference it, so it must be set before
	 * either is called.
	 */
	ResultPanel viewer = null;

	/**
	 * Seven slots. The first unpack call fills from slot 0 and returns the index where the second
	 * call continues.
	 */
	private static final String[] strings = new String[7];

	static {
		int next = unpack("", 12, 28, 0);
		unpack("", 5, 28, next);
	}
	
	public SignaturePanel(BaseKeyDialog dialog) {
		// This limit is what gets raised by one and stored as the new mode if the shared mode is
		// still 0 at the end of the constructor.
		int mode = EscapeDialog.getLimit();
		initComponents();
		// GridLayout(1, 1) replaces the GroupLayout from initComponents, so each of these tabs
		// shows a single child that fills it. showText, showEntry and showValue rely on this when
		// they swap that child.
		contentPanel.setLayout(new GridLayout(1, 1));
		verifyPanel.setLayout(new GridLayout(1, 1));
		DefaultTreeSelectionModel model = new DefaultTreeSelectionModel();
		model.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(model);
		// The tree stays empty until showSignature supplies a model.
		signatureTree.setModel(null);
		signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
		// Tabs are added in the order tree, content, verify, so index 2 opens the panel on the
		// verification tab.
		tabbedPane.setSelectedIndex(2);
		if (EscapeDialog.getMode() == 0) {
			mode++;
			EscapeDialog.setMode(mode);
		}
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        tabbedPane = new JTabbedPane();
        treePanel = new JPanel();
        treeScroll = new JScrollPane();
        signatureTree = new JTree();
        infoPanel = new JPanel();
        infoScroll = new JScrollPane();
        infoLabel = new JLabel();
        contentPanel = new JPanel();
        verifyPanel = new JPanel();

        tabbedPane.setFont(new java.awt.Font(strings[1], java.awt.Font.PLAIN, 11));

        // Two equal rows: the tree on top and the signature details below.
        treePanel.setLayout(new java.awt.GridLayout(2, 1));

        signatureTree.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        signatureTree.setFont(new java.awt.Font(strings[5], java.awt.Font.PLAIN, 11));
        signatureTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                signatureTreeValueChanged(evt);
            }
        });

        treeScroll.setViewportView(signatureTree);

        treePanel.add(treeScroll);

        infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings[4]), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[5], java.awt.Font.PLAIN, 11)));
        // A resize re-renders the details so the HTML width follows the panel's new size.
        infoPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                onInfoResized(evt);
            }
        });

        infoScroll.setBorder(null);

        infoLabel.setFont(new java.awt.Font(strings[5], java.awt.Font.PLAIN, 11));
        infoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        infoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        infoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 4, 4));
        infoScroll.setViewportView(infoLabel);

        org.jdesktop.layout.GroupLayout infoPanelLayout = new org.jdesktop.layout.GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(infoScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
        );
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, infoScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
        );

        treePanel.add(infoPanel);

        tabbedPane.addTab(MessageManager.getMessage(strings[3]), treePanel);

        org.jdesktop.layout.GroupLayout contentPanelLayout = new org.jdesktop.layout.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 417, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 179, Short.MAX_VALUE)
        );
        // This tab title is used as is, unlike the other two, which go through MessageManager.
        tabbedPane.addTab(strings[6], contentPanel);

        org.jdesktop.layout.GroupLayout verifyPanelLayout = new org.jdesktop.layout.GroupLayout(verifyPanel);
        verifyPanel.setLayout(verifyPanelLayout);
        verifyPanelLayout.setHorizontalGroup(
            verifyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 417, Short.MAX_VALUE)
        );
        verifyPanelLayout.setVerticalGroup(
            verifyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 179, Short.MAX_VALUE)
        );
        tabbedPane.addTab(MessageManager.getMessage(strings[2]), verifyPanel);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    private void signatureTreeValueChanged(TreeSelectionEvent evt) {
        updateInfo(evt);
    }

    private void onInfoResized(ComponentEvent evt) {
        // updateInfo reads the selection from the tree itself and ignores the event, so null is
        // enough here.
        updateInfo((TreeSelectionEvent)null);
    }
    
    /**
     * With a nonzero mode, this clears the label when nothing is selected or when the selected
     * node does not hold a SignatureWrapper, such as the root. Otherwise it fills the label with
     * the HTML that CertificateViews builds for that signature.
     */
    private void updateInfo(TreeSelectionEvent evt) {
    	int mode = EscapeDialog.getMode();
    	TreePath path = signatureTree.getSelectionPath();
    	Object selected = path;
    	if (mode != 0) {
    		if (selected == null) {
    			infoLabel.setText(null);
    			return;
    		}
    		selected = path.getLastPathComponent();
    	}
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode) selected;
    	Object userObject = node.getUserObject();
    	if (mode != 0) {
    		if (!(userObject instanceof SignatureWrapper)) {
    			infoLabel.setText(null);
    			return;
    		}
    		userObject = node.getUserObject();
    	}
    	SignatureWrapper signature = (SignatureWrapper) userObject;
    	// The HTML width is the panel width less 44; for example, a 445 pixel panel asks for 401.
    	infoLabel.setText(CertificateViews.getSignatureHtml(signature, infoPanel.getWidth() - 44));
    	if (mode == 0) {
    		infoLabel.setText(null);
    	}
    	if (mode != 0) {
    		return;
    	}
    	infoLabel.setText(null);
    }

    public void showText(String content) {
    	try {
	        ListPanel listPanel = new ListPanel(true);
	        // getBytes uses the platform default charset. If loading throws, the old child stays
	        // because removeAll has not run yet, and the trace is only printed.
	        listPanel.loadData(content.getBytes());
	        contentPanel.removeAll();
	        contentPanel.add(listPanel);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void showSignature(SignatureWrapper signature) {
    	int mode = EscapeDialog.getLimit();
        URI file = signature.getSignatureFile();
        DefaultMutableTreeNode root;
        // The root label is a fixed string when the mode is nonzero or the signature has no file.
        // Otherwise it is the file that the signature URI resolves to through ResourcePath.
        if (mode == 0 && file == null) {
        	root = new DefaultMutableTreeNode(strings[0]);
        } else {
        	if (mode == 0) {
        		file = signature.getSignatureFile();
        	}
        	ResourcePath resourcePath = ResourcePath.fromUri(file);
        	root = new DefaultMutableTreeNode(resourcePath.toFile());
        	if (mode != 0) {
        		root = new DefaultMutableTreeNode(strings[0]);
        	}
        }
	    // The signature chain hangs under the root; the nested node that comes back is not needed
	    // here.
	    addSignatureNode(root, signature);
        DefaultTreeModel model = new DefaultTreeModel(root);
        signatureTree.setModel(model);
        int row = 0;
        // getRowCount grows as rows expand, so this loop reaches every newly shown descendant.
        // With a nonzero mode it returns after the first row and selects nothing.
        while (row < signatureTree.getRowCount()) {
            signatureTree.expandRow(row);
            row++;
            if (mode != 0) {
                return;
            }
            if (mode != 0) {
                break;
            }
        }
        // The tree is a single chain, so the last row is the given signature. Selecting it fires
        // the listener that fills the details.
        signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
    }

    public void setViewer(ResultPanel viewer) {
    	this.viewer = viewer;
    }

    public void showEntry(DataContainer entry, int position, BaseKeyDialog mode) {
        // The entry starts transferring in the viewer at the given position before the viewer
        // becomes the verify tab's only child.
        viewer.startTransfer(entry, position);
        verifyPanel.removeAll();
        verifyPanel.add(viewer);
    }

    public void showValue(String value, BaseKeyDialog mode) {
        // Same swap as showEntry, but the viewer shows plain text instead of starting a transfer.
        viewer.showText(value);
        verifyPanel.removeAll();
        verifyPanel.add(viewer);
    }

    /**
     * While the signature is a counter-signature, this recurses through getParent first, so
     * ancestors are attached before it and each signature nests under the one it signs. If C signs
     * B and B signs A, base gets A, A gets B, B gets C, and C's node is returned.
     */
    private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode base, SignatureWrapper signature) {
        if(signature.isCounterSignature()) {
            base = addSignatureNode(base, signature.getParent());
        }
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(signature);
        base.add(childNode);
        return childNode;
    }

	// Decodes the length-prefixed masked chunks of the packed text into strings
	private static int unpack(String packed, int length, int base, int index) {
		int pos = 0;
		// The loop ends only when a chunk reaches or passes the end of the text. Each chunk's
		// chars are XORed with base ^ mask(i) and stored at strings[index++].
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] ^= base ^ mask(i);
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			// The char after a chunk is the next chunk's length, and pos moves past it.
			length = packed.charAt(pos++);
		}
	}

	/**
	 * The key repeats every 7 positions. At i = 3 the char is XORed with base ^ 47, which here is
	 * 28 ^ 47 = 51.
	 */
	private static int mask(int i) {
		switch (i % 7) {
		case 0:
			return 4;
		case 1:
			return 16;
		case 2:
			return 81;
		case 3:
			return 47;
		case 4:
			return 85;
		case 5:
			return 32;
		default:
			return 49;
		}
	}
}
