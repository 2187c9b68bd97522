/*
 * Base for dialogs that show a task's details. It creates a viewer panel in the constructor,
 * closes it on dispose, and offers helpers for a certificate-chain tree and for HTML label text.
 * addCertList turns a certificate array into a single chain in the tree. Double-clicking a node
 * opens the certificate info dialog for that entry.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.util.CertPathTreeCellRenderer;
import pl.com.galmelix.szafir.util.viewer.ViewerComplexPanel;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public abstract class AbstractTaskInfoDialog extends AbstractDialog {

    protected static final String BDL_TITLE = "title";
    protected static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected ViewerComplexPanel viewer = null;

    protected AbstractTaskInfoDialog(Frame parent, boolean modal, String title) {
        super(parent, modal, title);

        // The viewer lives for the life of the dialog; dispose closes it and sets it to null, so a
        // second dispose skips the close.
        viewer = new ViewerComplexPanel(true, true, Logger
                .getLogger(ViewerComplexPanel.class.getName()));
        viewer.setToolbarMode(ViewerComplexPanel.TM_EAST);
    }

    protected void initCertTree(JTree tree) {
        // The tree starts with no model; addCertList fills it in later.
        tree.setModel(null);
        tree.setCellRenderer(new CertPathTreeCellRenderer());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);

    }

    protected void addCertList(CertificateInfoWrapper[] certList, JTree tree,
            JScrollPane treeScrollPane) {
        // A null or empty array leaves the tree without a model and makes it transparent.
        if ((certList != null) && (certList.length > 0)) {
            DefaultMutableTreeNode currentNode = null;
            DefaultMutableTreeNode rootNode = null;
            DefaultMutableTreeNode node = null;

            // Each certificate becomes the child of the one before it. For example, [A, B, C]
            // gives A > B > C, and currentNode ends at C, the deepest node.
            rootNode = new DefaultMutableTreeNode(certList[0]);
            currentNode = rootNode;
            for (int i = 1; i < certList.length; i++) {
                CertificateInfoWrapper certInfo = certList[i];
                node = new DefaultMutableTreeNode(certInfo);
                currentNode.add(node);
                currentNode = node;
            }

            tree.setModel(new DefaultTreeModel(rootNode));
            // Scrolling to the deepest node can move the view sideways, so the horizontal scroll
            // bar is reset to the left afterwards.
            tree.scrollPathToVisible(new TreePath(currentNode.getPath()));
            treeScrollPane.getHorizontalScrollBar().setValue(0);
            tree.addMouseListener(new CertListMouseListener());
            tree.setOpaque(true);

        } else {
            tree.setModel(null);
            tree.setOpaque(false);
        }
    }

    /**
     * The text is inserted as is, without escaping. For example, getHTML("Done", true) gives
     * <html><div align='center'>Done</div></html>.
     */
    protected String getHTML(String text, boolean center) {
        StringBuilder result = new StringBuilder();
        result.append("<html>");

        if (center) {
            result.append("<div align='center'>");
        }

        result.append(text);

        if (center) {
            result.append("</div>");
        }

        result.append("</html>");
        return result.toString();
    }

    private class CertListMouseListener implements MouseListener {

        public CertListMouseListener() {
        }

        public void mouseClicked(MouseEvent evt) {
            // Only double clicks act. The certificate is taken from the tree's current selection,
            // not from the point clicked.
            if (evt.getClickCount() == 2) {
                JTree tree = (JTree) evt.getComponent();
                TreePath treePath = tree.getSelectionPath();

                if (treePath != null) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath
                            .getLastPathComponent();
                    // The user objects are the CertificateInfoWrapper entries that addCertList put
                    // into the nodes.
                    CertificateInfoWrapper certificateInfo = (CertificateInfoWrapper) node
                            .getUserObject();
                    DialogFactory.showCertificateInfoDialog(certificateInfo);
                }
            }
        }

        public void mouseEntered(MouseEvent mouseEvent) {
        }

        public void mouseExited(MouseEvent mouseEvent) {
        }

        public void mousePressed(MouseEvent mouseEvent) {
        }

        public void mouseReleased(MouseEvent mouseEvent) {
        }
    }

    @Override
    public void dispose() {
        if (viewer != null) {
            viewer.close();
            viewer = null;
        }
        super.dispose();
    }
}
