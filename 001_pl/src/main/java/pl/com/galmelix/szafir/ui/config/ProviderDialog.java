/*
 * Builds a new crypto provider from user input. One prototype per provider kind sits in the types
 * array, and the type combo box index picks one. A CardLayout shows either the PKCS#11
 * library-file panel or the PKCS#12 certificate-file list for the chosen kind, and validateInput
 * keeps the OK button enabled only while the visible inputs are complete. The constructor copies
 * an existing provider's values into the controls; pressing OK makes a provider in createProvider
 * and stores it in result before the dialog is disposed.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractPKCS11CryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeACryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeBCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeCloudSignerCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS12CryptoProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.LibraryFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Dodawanie i zmiana dostawcy kryptograficznego profilu: rodzaj (karta PKCS#11 albo pliki
 * PKCS#12), nazwa, czy używany, plik biblioteki albo pliki z kluczami. {@link #getResult()} zwraca
 * nowy obiekt dostawcy albo <code>null</code> po anulowaniu; edytowany dostawca się nie zmienia.
 */
public class ProviderDialog extends AbstractDialog implements IProviderDialogListener {

    /**
     * Card names that link each panel in cardPanel to the value showCard asks for.
     */
    private static final String CARD_PKCS11 = "pkcs11";
    private static final String CARD_PKCS12 = "pkcs12";

    /**
     * Prototypes, one per provider kind, in combo box order: index i of typeComboBox is types[i],
     * and createProvider clones the selected one rather than handing it out.
     */
    private final AbstractCryptoProvider[] types = {
        new PKCS11TypeACryptoProvider(), new PKCS11TypeBCryptoProvider(),
        new PKCS11TypeCloudSignerCryptoProvider(), new PKCS12CryptoProvider()
    };

    private final JComboBox typeComboBox = new JComboBox();
    private final JTextField nameTextField = new JTextField(30);
    private final JCheckBox selectedCheckBox = new JCheckBox();
    private final JTextField libraryTextField = new JTextField(30);
    private final DefaultListModel certFileModel = new DefaultListModel();
    private final JList certFileList = new JList(certFileModel);
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final JButton acceptButton = new JButton();

    /**
     * Stays null unless OK is pressed; Cancel resets it, and closing the window leaves it unset.
     */
    private AbstractCryptoProvider result = null;

    public ProviderDialog(Frame parent, boolean modal, AbstractCryptoProvider provider) {
        super(parent, modal, ResourceManager.getString(ProviderDialog.class, "title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initComponents();
        addEscapeAction();
        if (provider != null) {
            // The matching kind is found by exact class, so a subclass of a listed kind matches
            // none and the combo keeps its first entry. A change of selection fires the item
            // listener, which runs showCard.
            for (int i = 0; i < types.length; i++) {
                if (types[i].getClass() == provider.getClass()) {
                    typeComboBox.setSelectedIndex(i);
                }
            }
            nameTextField.setText(provider.getDisplayName());
            selectedCheckBox.setSelected(provider.isSelected());
            // Only the inputs of the provider's own kind are copied; a PKCS#11 provider without a
            // library file shows an empty path.
            if (provider instanceof AbstractPKCS11CryptoProvider) {
                File libraryFile = ((AbstractPKCS11CryptoProvider) provider).getLibraryFile();
                libraryTextField.setText(libraryFile == null ? "" : libraryFile.getAbsolutePath());
            } else if (provider instanceof PKCS12CryptoProvider) {
                PKCS12CryptoProvider p12 = (PKCS12CryptoProvider) provider;
                for (int i = 0; i < p12.getCertFileCount(); i++) {
                    certFileModel.addElement(p12.getCertFile(i));
                }
            }
        } else {
            // A new provider starts as used.
            selectedCheckBox.setSelected(true);
        }
        // showCard runs after all fields are filled, so the visible card and the OK button's state
        // match the final values.
        showCard();
        packAndCenterByFrame();
    }

    private void initComponents() {
        for (int i = 0; i < types.length; i++) {
            typeComboBox.addItem(types[i].getDisplayType());
        }
        typeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                showCard();
            }
        });
        selectedCheckBox.setText(ResourceManager.getString(ProviderDialog.class, "selectedCheckBox"));
        // Any edit of the name, including deletions, revalidates at once, so the OK button follows
        // the text as it is typed.
        nameTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                validateInput();
            }

            public void removeUpdate(DocumentEvent e) {
                validateInput();
            }

            public void changedUpdate(DocumentEvent e) {
                validateInput();
            }
        });

        JPanel common = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 4, 3, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        common.add(new JLabel(ResourceManager.getString(ProviderDialog.class, "type.label")), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        common.add(typeComboBox, c);
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        common.add(new JLabel(ResourceManager.getString(ProviderDialog.class, "name.label")), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        common.add(nameTextField, c);
        c.gridy = 2;
        // gridx 1 puts the checkbox under the name field, after the empty label column.
        c.gridx = 1;
        common.add(selectedCheckBox, c);

        JPanel pkcs11Panel = new JPanel(new BorderLayout(4, 4));
        pkcs11Panel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(ProviderDialog.class, "library.title")));
        // The library path cannot be typed; it changes only through the select button below, which
        // is why that action calls validateInput itself instead of relying on a document listener.
        libraryTextField.setEditable(false);
        pkcs11Panel.add(libraryTextField, BorderLayout.CENTER);
        JButton libraryButton = new JButton(ResourceManager.getString("button.select"));
        libraryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LibraryFileDialog dialog = new LibraryFileDialog((Frame) getOwner(), true);
                dialog.setVisible(true);
                // Nothing changes when the library dialog returns no file.
                if (dialog.getSelectedLibraryFile() != null) {
                    libraryTextField.setText(dialog.getSelectedLibraryFile().getAbsolutePath());
                    validateInput();
                }
            }
        });
        pkcs11Panel.add(libraryButton, BorderLayout.EAST);
        JPanel pkcs11Wrapper = new JPanel(new BorderLayout());
        pkcs11Wrapper.add(pkcs11Panel, BorderLayout.NORTH);

        JPanel pkcs12Panel = new JPanel(new BorderLayout(4, 4));
        pkcs12Panel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(ProviderDialog.class, "certFiles.title")));
        JScrollPane certScrollPane = new JScrollPane(certFileList);
        certScrollPane.setPreferredSize(new Dimension(360, 100));
        pkcs12Panel.add(certScrollPane, BorderLayout.CENTER);
        JPanel certButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton addButton = new JButton(ResourceManager.getString("button.add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION,
                        "ProviderDialog", null);
                dialog.setVisible(true);
                // A file already in the list, judged by File.equals, is not added again; no
                // selection leaves the list unchanged.
                if (dialog.getSelectedFile() != null && !certFileModel.contains(dialog.getSelectedFile())) {
                    certFileModel.addElement(dialog.getSelectedFile());
                    validateInput();
                }
            }
        });
        JButton removeButton = new JButton(ResourceManager.getString("button.remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int idx = certFileList.getSelectedIndex();
                // idx is -1 when nothing is selected, so removing is skipped.
                if (idx >= 0) {
                    certFileModel.remove(idx);
                    validateInput();
                }
            }
        });
        certButtons.add(addButton);
        certButtons.add(removeButton);
        pkcs12Panel.add(certButtons, BorderLayout.SOUTH);

        cardPanel.add(pkcs11Wrapper, CARD_PKCS11);
        cardPanel.add(pkcs12Panel, CARD_PKCS12);

        acceptButton.setText(ResourceManager.getString("button.ok"));
        // OK can be clicked only while validateInput has enabled it, so createProvider sees a
        // non-empty name and the input its kind needs.
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                result = createProvider();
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
        buttons.add(acceptButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(common, BorderLayout.NORTH);
        content.add(cardPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter activates OK through the root pane, subject to the same enabled state.
        getRootPane().setDefaultButton(acceptButton);
    }

    private AbstractCryptoProvider getSelectedType() {
        // Math.max turns the -1 index of an empty selection into the first kind.
        return types[Math.max(0, typeComboBox.getSelectedIndex())];
    }

    private void showCard() {
        // Every kind that is not a PKCS12CryptoProvider uses the library card, including the
        // cloud-signer kind; validation follows because switching kinds changes which input is
        // required.
        cardLayout.show(cardPanel, (getSelectedType() instanceof PKCS12CryptoProvider) ? CARD_PKCS12 : CARD_PKCS11);
        validateInput();
    }

    private void validateInput() {
        // OK needs a name that is not blank after trimming, plus at least one certificate file for
        // PKCS#12, or a non-blank library path for any other kind. For example, a name of two
        // spaces with a library chosen still disables OK.
        boolean ok = nameTextField.getText().trim().length() > 0;
        if (getSelectedType() instanceof PKCS12CryptoProvider) {
            ok = ok && certFileModel.getSize() > 0;
        } else {
            ok = ok && libraryTextField.getText().trim().length() > 0;
        }
        setAcceptButtonEnabled(ok);
    }

    /**
     * The one place that sets the OK button's state; it is public as part of
     * IProviderDialogListener.
     */
    public void setAcceptButtonEnabled(boolean enabled) {
        acceptButton.setEnabled(enabled);
    }

    private AbstractCryptoProvider createProvider() {
        // The provider is made by calling clone on the selected prototype and is then filled from
        // the controls; the provider passed to the constructor is only read.
        AbstractCryptoProvider provider = (AbstractCryptoProvider) getSelectedType().clone();
        provider.setDisplayName(nameTextField.getText().trim());
        provider.setSelected(selectedCheckBox.isSelected());
        // PKCS#11 kinds get a File built from the trimmed path; PKCS#12 gets every listed file, in
        // list order.
        if (provider instanceof AbstractPKCS11CryptoProvider) {
            ((AbstractPKCS11CryptoProvider) provider).setLibraryFile(new File(libraryTextField.getText().trim()));
        } else if (provider instanceof PKCS12CryptoProvider) {
            for (int i = 0; i < certFileModel.getSize(); i++) {
                // The file dialog lists FileSystemView shell folders; the configuration keeps plain files.
                ((PKCS12CryptoProvider) provider).addCertFile(new File(((File) certFileModel.get(i)).getPath()));
            }
        }
        return provider;
    }

    /**
     * Nowy dostawca albo <code>null</code>, gdy zmiany anulowano.
     */
    public AbstractCryptoProvider getResult() {
        return result;
    }
}
