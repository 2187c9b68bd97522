/*
 * Draws each certificate wrapper in a list as its basic subject with a small icon chosen by
 * certificate type and usage; any other value keeps the default rendering.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.util.CryptoHelper;

/**
 * Renderer listy certyfikatów ({@link CertificateInfoWrapper}): ikona rodzaju i podmiot.
 */
public class CertComboBoxCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The super call applies selection colours and the focus border first; for a wrapper only
        // the text and icon are replaced afterwards.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof CertificateInfoWrapper) {
            CertificateInfoWrapper cert = (CertificateInfoWrapper) value;
            setText(cert.getBasicSubject());
            setIcon(CryptoHelper.getIconForCertificate(cert.getCertType(), cert.getCertUsage(), CryptoHelper.CertIconSize.Small));
        }
        return this;
    }
}
