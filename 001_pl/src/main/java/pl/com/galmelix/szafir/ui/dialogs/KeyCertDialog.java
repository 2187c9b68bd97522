/*
 * Lets the user pick a signing certificate, a time-stamping certificate, or both, depending on the
 * mode passed in. For each needed role createCertPanel builds a titled panel with a combo box and
 * an HTML details label. loadCertificates fills both combos from the certificate manager and
 * enables accept only when every needed list has entries. Accept copies the selections of the
 * needed roles and sets accept, while cancel or closing leaves both results null and accept false;
 * the getters are read after the modal dialog returns.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.util.CryptoHelper;

/**
 * Wybór certyfikatu (klucza prywatnego) do podpisu i/lub do znakowania czasem, zależnie od trybu
 * ({@link KeyCertDialogMode}). Certyfikaty podaje {@link ICertificateManager}. Po zamknięciu
 * przyciskiem wyboru {@link #getCertForSig()} i {@link #getCertForTS()} zwracają wybrane
 * certyfikaty; po anulowaniu - <code>null</code>.
 */
public class KeyCertDialog extends JDialog implements KeyCertDialogMode {

    private static final int INFO_WIDTH = 420;

    /**
     * A KeyCertDialogMode constant decoded by isForSig and isForTS; any value other than the three
     * constants they test selects neither role.
     */
    private final int mode;
    private final ICertificateManager certificateManager;
    private final Logger logger;

    private final JComboBox certForSigComboBox = new JComboBox();
    private final JComboBox certForTSComboBox = new JComboBox();
    private final JLabel certForSigLabel = new JLabel();
    private final JLabel certForTSLabel = new JLabel();
    private final JButton acceptButton = new JButton();

    private KeyCertInfo certForSig = null;
    private KeyCertInfo certForTS = null;
    /**
     * True only after accept, which tells a confirmed choice apart from a cancel, since a
     * certificate field is null both after a cancel and for a role not in use.
     */
    private boolean accept = false;

    public KeyCertDialog(Frame parent, boolean modal, int mode, String title,
            ICertificateManager certificateManager, Logger logger) {
        super(parent, title, modal);
        this.mode = mode;
        this.certificateManager = certificateManager;
        this.logger = logger;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initComponents();
        loadCertificates();
        pack();
        setLocationRelativeTo(parent);
    }

    private boolean isForSig() {
        // Both-certificate mode counts for signing as well as for time stamping.
        return mode == MODE_BOTH_CERT || mode == MODE_CERT_FOR_SIG;
    }

    private boolean isForTS() {
        return mode == MODE_BOTH_CERT || mode == MODE_CERT_FOR_TS;
    }

    private void initComponents() {
        // Zero rows and one column: the grid adds a row per panel, so one or two panels stack
        // vertically.
        JPanel center = new JPanel(new GridLayout(0, 1, 0, 8));
        center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (isForSig()) {
            center.add(createCertPanel(ResourceManager.getString(KeyCertDialog.class, "certForSigPanel.title"),
                    certForSigComboBox, certForSigLabel));
        }
        if (isForTS()) {
            center.add(createCertPanel(ResourceManager.getString(KeyCertDialog.class, "certForTSPanel.title"),
                    certForTSComboBox, certForTSLabel));
        }

        JButton reloadButton = new JButton(ResourceManager.getString(KeyCertDialog.class, "button.reload"));
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadCertificates();
            }
        });
        acceptButton.setText(ResourceManager.getString("button.select"));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only the roles in use are read, so the other field stays null; its combo is
                // always empty anyway.
                if (isForSig()) {
                    certForSig = (KeyCertInfo) certForSigComboBox.getSelectedItem();
                }
                if (isForTS()) {
                    certForTS = (KeyCertInfo) certForTSComboBox.getSelectedItem();
                }
                accept = true;
                dispose();
            }
        });
        JButton cancelButton = new JButton(ResourceManager.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(reloadButton);
        buttons.add(acceptButton);
        buttons.add(cancelButton);

        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(acceptButton);
    }

    /**
     * Shared by both roles; the combo and label are final parameters so each listener updates its
     * own matching label.
     */
    private JPanel createCertPanel(String title, final JComboBox comboBox, final JLabel infoLabel) {
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Only the basic subject is displayed; the model keeps the KeyCertInfo that accept
                // and showInfo read back.
                Object text = (value instanceof KeyCertInfo) ? ((KeyCertInfo) value).getBasicSubject() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        comboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                showInfo(comboBox, infoLabel);
            }
        });
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        panel.add(comboBox, BorderLayout.NORTH);
        panel.add(infoLabel, BorderLayout.CENTER);
        return panel;
    }

    private void showInfo(JComboBox comboBox, JLabel infoLabel) {
        KeyCertInfo cert = (KeyCertInfo) comboBox.getSelectedItem();
        if (cert == null) {
            infoLabel.setText(null);
        } else if (cert.isLocked()) {
            infoLabel.setText(CryptoHelper.getLockCertHTMLInfo(cert, INFO_WIDTH, true, true, true));
        } else {
            infoLabel.setText(CryptoHelper.getCertHTMLInfo(cert, INFO_WIDTH, true, true, true));
        }
    }

    /**
     * Wczytuje certyfikaty od menedżera; gdy ich brak - komunikat.
     */
    private void loadCertificates() {
        // Empty arrays by default, so a role not in use, a failed reload or an exception leaves
        // that combo empty.
        KeyCertInfo[] forSig = new KeyCertInfo[0];
        KeyCertInfo[] forTS = new KeyCertInfo[0];
        try {
            // Lists are fetched only after a successful reloadCert; any exception is logged as a
            // warning and the empty defaults stay.
            if (certificateManager.reloadCert()) {
                if (isForSig()) {
                    forSig = certificateManager.getCertificatesForSig(false);
                }
                if (isForTS()) {
                    forTS = certificateManager.getCertificatesForTS(false);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z odczytem certyfikatów", ex);
        }
        // Null results from the manager are treated as empty.
        certForSigComboBox.setModel(new DefaultComboBoxModel(forSig == null ? new KeyCertInfo[0] : forSig));
        certForTSComboBox.setModel(new DefaultComboBoxModel(forTS == null ? new KeyCertInfo[0] : forTS));
        // Both labels are refreshed; the label of an unused role is simply cleared.
        showInfo(certForSigComboBox, certForSigLabel);
        showInfo(certForTSComboBox, certForTSLabel);
        // Example: in both-certificate mode with two signing certificates and no time-stamping
        // ones, empty is true and accept is disabled.
        boolean empty = (isForSig() && certForSigComboBox.getItemCount() == 0)
                || (isForTS() && certForTSComboBox.getItemCount() == 0);
        acceptButton.setEnabled(!empty);
        // isShowing is false during the constructor call, so the message appears only on a reload
        // from the visible dialog, not when the dialog is first built.
        if (empty && isShowing()) {
            BasicDialogFactory.showMessageDialog(ResourceManager.getString(KeyCertDialog.class, "msg.101"));
        }
    }

    public KeyCertInfo getCertForSig() {
        return certForSig;
    }

    public KeyCertInfo getCertForTS() {
        return certForTS;
    }

    /**
     * Czy wybór zatwierdzono.
     */
    public boolean isAccept() {
        return accept;
    }
}
