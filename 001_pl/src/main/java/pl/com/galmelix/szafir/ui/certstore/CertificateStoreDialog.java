/*
 * Lets the user manage two certificate lists in separate tabs: recipient certificates held by
 * EncryptionCertificateManager, which can be added from a file, removed or inspected, and CA
 * certificates read from the configured local store, whose CRL address can be edited. Each list is
 * a JList over its own DefaultListModel, filled by loadRecipients and loadCA. After a successful
 * add or remove, the recipient model is rebuilt from the manager, so it mirrors the manager's
 * current contents. Button actions are plain Runnables wrapped by createButton, and recipient
 * changes are reported to the console through ConsoleWriterHelper.
 */
package pl.com.galmelix.szafir.ui.certstore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.CRLRevocationInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.certstore.EncryptionCertificateManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Magazyn certyfikatów: certyfikaty odbiorców (do szyfrowania, {@link EncryptionCertificateManager})
 * oraz certyfikaty urzędów certyfikacji z magazynu lokalnego (adres listy CRL).
 */
public class CertificateStoreDialog extends AbstractDialog {

    private static final Logger logger = Logger.getLogger(CertificateStoreDialog.class.getName());

    /**
     * Holds CertificateInfoWrapper objects taken straight from the manager; the details and remove
     * actions cast the selected value back to that type.
     */
    private final DefaultListModel recipientModel = new DefaultListModel();
    private final JList recipientList = new JList(recipientModel);
    /**
     * Holds CACert objects from the local store; editCrlAddress casts the selection back to CACert
     * and changes that object in place.
     */
    private final DefaultListModel caModel = new DefaultListModel();
    private final JList caList = new JList(caModel);

    public CertificateStoreDialog(Frame parent, boolean modal) {
        super(parent, modal, ResourceManager.getString(CertificateStoreDialog.class, "title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Components are built before the models are filled and before packing, so
        // packAndCenterByFrame sizes the dialog around the finished layout.
        initComponents();
        addEscapeAction();
        loadRecipients();
        loadCA();
        packAndCenterByFrame();
    }

    private void initComponents() {
        recipientList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recipientList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // Shows the certificate's basic subject instead of the wrapper itself; the default
                // renderer still paints selection and focus, and any non-wrapper value is passed
                // through unchanged.
                Object text = (value instanceof CertificateInfoWrapper) ? ((CertificateInfoWrapper) value).getBasicSubject() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        caList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        caList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // CA entries are shown by their RFC1485 name and rendered the same way as the
                // recipient list.
                Object text = (value instanceof CACert) ? ((CACert) value).getRFC1485() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });

        JPanel recipientButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        recipientButtons.add(createButton(ResourceManager.getString("button.add"), new Runnable() {
            public void run() {
                addRecipient();
            }
        }));
        recipientButtons.add(createButton(ResourceManager.getString("button.remove"), new Runnable() {
            public void run() {
                removeRecipient();
            }
        }));
        recipientButtons.add(createButton(ResourceManager.getString("button.details"), new Runnable() {
            public void run() {
                // Nothing happens when no recipient is selected; with single selection, at most
                // one certificate is shown.
                Object value = recipientList.getSelectedValue();
                if (value != null) {
                    DialogFactory.showCertificateInfoDialog((CertificateInfoWrapper) value);
                }
            }
        }));
        JPanel recipientPanel = new JPanel(new BorderLayout());
        recipientPanel.add(new JScrollPane(recipientList), BorderLayout.CENTER);
        recipientPanel.add(recipientButtons, BorderLayout.SOUTH);

        JPanel caButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        caButtons.add(createButton(ResourceManager.getString(CertificateStoreDialog.class, "button.crlAddress"), new Runnable() {
            public void run() {
                editCrlAddress();
            }
        }));
        JPanel caPanel = new JPanel(new BorderLayout());
        caPanel.add(new JScrollPane(caList), BorderLayout.CENTER);
        caPanel.add(caButtons, BorderLayout.SOUTH);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(ResourceManager.getString(CertificateStoreDialog.class, "tab.recipients"), recipientPanel);
        tabbedPane.addTab(ResourceManager.getString(CertificateStoreDialog.class, "tab.ca"), caPanel);
        // pack uses this 560 by 360 preferred size for the tab area, whatever the lists contain.
        tabbedPane.setPreferredSize(new Dimension(560, 360));

        JPanel closeButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        closeButtons.add(createButton(ResourceManager.getString("button.close"), new Runnable() {
            public void run() {
                dispose();
            }
        }));

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(tabbedPane, BorderLayout.CENTER);
        content.add(closeButtons, BorderLayout.SOUTH);
        setContentPane(content);
    }

    /**
     * Adapts a Runnable to a button's ActionListener, so each button's behaviour can be written as
     * one method call.
     */
    private JButton createButton(String text, final Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                action.run();
            }
        });
        return button;
    }

    /**
     * Rebuilds the recipient model from scratch; clearing it first means repeated calls after add
     * or remove never duplicate entries.
     */
    private void loadRecipients() {
        recipientModel.clear();
        List<CertificateInfoWrapper> list = EncryptionCertificateManager.getInstance().getCertificateInfoList();
        for (CertificateInfoWrapper certInfo : list) {
            recipientModel.addElement(certInfo);
        }
    }

    /**
     * Clears and refills the CA model. A null element list yields an empty tab, and any Throwable
     * from the configuration or the store is logged, leaving whatever entries were added before
     * the failure.
     */
    private void loadCA() {
        caModel.clear();
        try {
            LocalStore localStore = ConfigManager.getInstance().getLocalStore();
            List<CACert> list = localStore.getElements();
            for (int i = 0; list != null && i < list.size(); i++) {
                caModel.addElement(list.get(i));
            }
        } catch (Throwable th) {
            logger.log(Level.WARNING, "Problem z odczytem magazynu lokalnego", th);
        }
    }

    /**
     * Asks for a single certificate file and passes it to the manager; the selection is read after
     * setVisible returns, and a null file means nothing is done.
     */
    private void addRecipient() {
        OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION,
                "CertificateStoreDialog", null);
        dialog.setVisible(true);
        File file = dialog.getSelectedFile();
        if (file != null) {
            try {
                EncryptionCertificateManager.getInstance().addCertificate(file);
                ConsoleWriterHelper.getInstance().write(ResourceManager.getString(CertificateStoreDialog.class, "console.msg.101"));
                loadRecipients();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z dodaniem certyfikatu", ex);
                BasicDialogFactory.showMessageDialog(ResourceManager.getString(CertificateStoreDialog.class, "msg.101"));
            }
        }
    }

    private void removeRecipient() {
        Object value = recipientList.getSelectedValue();
        // The console message and the reload happen only when a recipient is selected and the
        // manager reports that it removed it; a false result leaves the list untouched without any
        // message.
        if (value != null && EncryptionCertificateManager.getInstance().removeCertificate((CertificateInfoWrapper) value)) {
            ConsoleWriterHelper.getInstance().write(ResourceManager.getString(CertificateStoreDialog.class, "console.msg.102"));
            loadRecipients();
        }
    }

    /**
     * Edits the CRL address on the selected CACert object; a null result from the address dialog
     * leaves the certificate as it was.
     */
    private void editCrlAddress() {
        CACert caCert = (CACert) caList.getSelectedValue();
        if (caCert != null) {
            CRLRevocationInfo crlInfo = caCert.getCrlRevocationInfo();
            // A CA without revocation info opens the dialog with a null address.
            String current = (crlInfo == null) ? null : crlInfo.getCRLAddress();
            CRLAddressDialog dialog = new CRLAddressDialog(MainFrameFactory.getMainFrame(), true, current);
            dialog.setVisible(true);
            if (dialog.getResult() != null) {
                // With no existing revocation info, a new CRLRevocationInfo is attached, holding
                // the entered address and an empty list; otherwise only the address of the
                // existing info is replaced, keeping its other data.
                if (crlInfo == null) {
                    caCert.setCrlRevocationInfo(new CRLRevocationInfo(dialog.getResult(), (List<String>) new ArrayList<String>()));
                } else {
                    crlInfo.setCRLAddress(dialog.getResult());
                }
            }
        }
    }
}
