/*
 * Renders each certificate-path tree node as its basic subject in bold HTML with a small icon
 * chosen from the certificate type and usage. Each node must be a DefaultMutableTreeNode holding a
 * CertificateInfoWrapper.
 */
package pl.com.galmelix.szafir.util;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

/**
 * Specjalizowany renderer używany przy wyświetlaniu szczegółów dotyczących certyfikatów ścieżki certyfikatów.
 *
 */
public class CertPathTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The superclass call applies selection colours, font and focus border first, and the text
		// and icons set afterwards override only those parts.
		super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;		
		
		if (node.getUserObject() instanceof CertificateInfoWrapper) {
			CertificateInfoWrapper certInfo = (CertificateInfoWrapper) node.getUserObject();
			
			StringBuilder buffer = new StringBuilder();
			
			buffer.append("<html>");
			buffer.append("<b>");
			buffer.append(certInfo.getBasicSubject());
			buffer.append("</b>");
			buffer.append("</html>");
			
			setText(buffer.toString());
			setIcon(CryptoHelper.getIconForCertificate(
					certInfo.getCertType(), 
					certInfo.getCertUsage(), 
					CryptoHelper.CertIconSize.Small));
			
			// Reusing the same icon keeps it unchanged when the tree is disabled.
			setDisabledIcon(getIcon());
		} else {
			// Any other user object is rejected rather than drawn with default text.
			throw new IllegalArgumentException();
		}
		
		return this;
	}
}
