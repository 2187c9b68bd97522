/*
 * Draws nodes of a signature tree. A File user object shows its bare name with the file icon. A
 * SignatureWrapper shows the signer subject, its signature-type label in brackets and a signature
 * icon. Any other value keeps the default text and icon.
 */
package pl.com.galmelix.szafir.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Renderer drzewa podpisów pliku: korzeń to plik podpisu, węzły - podpisy (podpisujący i format)
 * z kontrasygnatami jako dziećmi.
 */
public class SignatureTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // Called first so selection colours, focus border and default text are set before text and
        // icon are replaced.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Tree nodes are unwrapped to their user object, and plain values passed directly are
        // inspected as they are.
        Object object = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (object instanceof File) {
            setText(((File) object).getName());
            setIcon(ResourceManager.getImage(ResourceManager.ICON_FILE));
        } else if (object instanceof SignatureWrapper) {
            SignatureWrapper signature = (SignatureWrapper) object;
            setText(signature.getCertificateSubject() + " [" + CryptoHelper.getSignatureTypeLabel(signature.getSignatureType()) + "]");
            setIcon(ResourceManager.getImageByRelativePath("tasks/icon-task-type-signature16.png"));
        }
        return this;
    }
}
