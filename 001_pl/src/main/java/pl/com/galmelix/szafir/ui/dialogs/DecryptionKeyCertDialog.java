/*
 * Lets the user pick the key certificate used for decryption. An HTML label lists the recipients
 * (issuer and serial number) the data was encrypted for, and a combo box holds the decryption
 * certificates loaded from the certificate manager, its selection driving an HTML details label.
 * Reload reads the certificates again; accept stores the selected entry in result and disposes,
 * while cancel or closing the window leaves result null. getKeyCertInfo is read after the modal
 * dialog returns.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;

/**
 * Wybór certyfikatu (klucza prywatnego) do odszyfrowania. Pokazuje, dla jakich certyfikatów
 * (wystawca, numer seryjny) plik zaszyfrowano, i certyfikaty do deszyfrowania dostępne
 * w urządzeniach. {@link #getKeyCertInfo()} zwraca wybrany certyfikat albo <code>null</code>.
 */
public class DecryptionKeyCertDialog extends JDialog {

    /**
     * Width passed to the HTML certificate description, which sets the layout width of the details
     * label.
     */
    private static final int INFO_WIDTH = 420;

    private final ICertificateManager certificateManager;
    private final Logger logger;
    private final JComboBox certComboBox = new JComboBox();
    private final JLabel certInfoLabel = new JLabel();
    private final JButton acceptButton = new JButton();
    /**
     * Stays null unless accept is pressed; cancel sets it back to null.
     */
    private KeyCertInfo result = null;

    public DecryptionKeyCertDialog(Frame parent, boolean modal, ICertificateManager certificateManager,
            List<IssuerAndSerialNumberWrapper> issuerAndSerialNumber, Logger logger) {
        super(parent, ResourceManager.getString(DecryptionKeyCertDialog.class, "title"), modal);
        this.certificateManager = certificateManager;
        this.logger = logger;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Components are built before loadCertificates so the combo and accept button exist, and
        // pack runs after loading so the size fits the loaded content.
        initComponents(issuerAndSerialNumber);
        loadCertificates();
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents(List<IssuerAndSerialNumberWrapper> recipients) {
        StringBuilder html = new StringBuilder("<html><b>")
                .append(ResourceManager.getString(DecryptionKeyCertDialog.class, "recipients.label"))
                .append("</b><br>");
        // A null list is treated like an empty one, leaving only the heading.
        for (int i = 0; recipients != null && i < recipients.size(); i++) {
            IssuerAndSerialNumberWrapper recipient = recipients.get(i);
            // Issuer and serial are escaped because the label renders HTML; a value containing '<'
            // would otherwise start a tag. Each entry reads issuer [serial].
            html.append(escape(recipient.getIssuer())).append(" [").append(escape(recipient.getSerialNumber())).append("]<br>");
        }
        html.append("</html>");
        JLabel recipientsLabel = new JLabel(html.toString());
        recipientsLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 8, 4));

        certComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // Only the basic subject is displayed; the model still holds the KeyCertInfo,
                // which accept and showInfo read back.
                Object text = (value instanceof KeyCertInfo) ? ((KeyCertInfo) value).getBasicSubject() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        certComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Item events come for both the deselected and the selected item, so the details
                // may be rebuilt twice; each call reads the current selection.
                showInfo();
            }
        });
        certInfoLabel.setVerticalAlignment(SwingConstants.TOP);

        JPanel certPanel = new JPanel(new BorderLayout(0, 4));
        certPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(DecryptionKeyCertDialog.class, "certPanel.title")));
        certPanel.add(certComboBox, BorderLayout.NORTH);
        certPanel.add(certInfoLabel, BorderLayout.CENTER);

        // The reload label comes from KeyCertDialog's resource key.
        JButton reloadButton = new JButton(ResourceManager.getString(KeyCertDialog.class, "button.reload"));
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadCertificates();
            }
        });
        acceptButton.setText(ResourceManager.getString("button.select"));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The combo only holds KeyCertInfo entries, so the cast holds; accept is disabled
                // when the list is empty.
                result = (KeyCertInfo) certComboBox.getSelectedItem();
                dispose();
            }
        });
        JButton cancelButton = new JButton(ResourceManager.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                result = null;
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(reloadButton);
        buttons.add(acceptButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(0, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(recipientsLabel, BorderLayout.NORTH);
        content.add(certPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(acceptButton);
    }

    private void loadCertificates() {
        KeyCertInfo[] certs = null;
        try {
            // Certificates are read only when reloadCert reports success; otherwise, or on any
            // exception (logged as a warning), the list ends up empty instead of failing the
            // dialog.
            if (certificateManager.reloadCert()) {
                certs = certificateManager.getCertificatesForDecryption();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z odczytem certyfikatów", ex);
        }
        // A null array becomes an empty model; DefaultComboBoxModel built from a non-empty array
        // selects its first item.
        certComboBox.setModel(new DefaultComboBoxModel(certs == null ? new KeyCertInfo[0] : certs));
        // Accept is usable only when at least one certificate is listed.
        acceptButton.setEnabled(certComboBox.getItemCount() > 0);
        // Refreshes the details for the new model's selection, or clears them when the list is
        // empty.
        showInfo();
    }

    private void showInfo() {
        KeyCertInfo cert = (KeyCertInfo) certComboBox.getSelectedItem();
        // A null text empties the label.
        certInfoLabel.setText(cert == null ? null : CryptoHelper.getCertHTMLInfo(cert, INFO_WIDTH, true, true, true));
    }

    private static String escape(String text) {
        // Ampersands are replaced first so the entities added for < and > are not escaped a second
        // time; null becomes empty text.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public KeyCertInfo getKeyCertInfo() {
        return result;
    }
}
