package pl.com.galmelix.digitalsignature.dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDescriptions;

/** A key's certificate details window (run under xvfb-run). */
class KeyPanelTest {

    @Test
    void showsTheCertificateAndClosesOnOk() {
        final Date from = new Date();
        KeyCertInfo key = new KeyCertInfo() {
            @Override public String getBasicSubject() { return "Jan Kowalski"; }
            @Override public String getExtendedSubject() { return "CN=Jan Kowalski, O=Firma, C=PL"; }
            @Override public String getBasicIssuer() { return "CA"; }
            @Override public String getExtendedIssuer() { return "CN=CA, C=PL"; }
            @Override public String getSerial() { return "0A1B"; }
            @Override public Boolean getQualified() { return Boolean.FALSE; }
            @Override public Date getValidityNotBefore() { return from; }
            @Override public Date getValidityNotAfter() { return from; }
        };
        KeyPanel panel = new KeyPanel(null, false, CertificateDescriptions.toCertData(key));
        panel.setVisible(true);
        JLabel details = (JLabel) ((JScrollPane) panel.getContentPane().getComponent(0)).getViewport().getView();
        assertTrue(details.getText().contains("CN=Jan Kowalski, O=Firma, C=PL"));
        assertTrue(details.getText().contains("CN=CA, C=PL"));
        assertTrue(details.getText().contains("0A1B"));

        JButton ok = (JButton) ((Container) panel.getContentPane().getComponent(1)).getComponent(0);
        ok.doClick();
        assertFalse(panel.isDisplayable());
    }
}
