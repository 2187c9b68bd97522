/*
 * Swing panel that edits a profile's encryption settings: a certificate restriction with an
 * optionally chosen certificate, the encryption algorithm, a compression flag and an output
 * folder. The constructor builds the widgets, applies resource texts, then loads values with
 * params2Components. components2params writes the edited values back into the profile's
 * EncryptionProperties. A non-default profile can defer to the default profile; the controls then
 * show the default profile's values and are disabled. The chosen certificate lives in
 * certificateInfo, which setCertificate, the details button and components2params share. The
 * limitation combo box listener clears it whenever a specific certificate is not required.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.certstore.EncryptionCertificateManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.EncryptionProperties;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.EncryptionKeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.util.CertificateLimitationType;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.StringUtil;

/**
 * Relies on the inherited profile and defaultProfile fields passed to super, and overrides
 * components2params and restoreDefaults.
 */
public class EncryptionPanel extends AbstractConfigPanel {

    private static final Logger logger = Logger.getLogger(EncryptionPanel.class.getName());
    /**
     * Certificate currently shown in the cert panel; null means none is chosen. Only
     * setCertificate assigns it, and components2params stores it as is, null included.
     */
    private CertificateInfoWrapper certificateInfo = null;

    /**
     * Order matters: initComponents creates every widget the later calls touch, and
     * setRes2Component installs the CertificateLimitationType model that params2Components selects
     * from. The details button starts disabled until a certificate is set.
     */
    public EncryptionPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        setRes2Component();
        detailsButton.setEnabled(false);
        params2Components();
    }

    /**
     * Replaces the literal texts set in initComponents with resource strings. It also swaps the
     * limitation combo box's string model for one holding two enum constants, so later
     * getSelectedItem calls return CertificateLimitationType values that the == checks in the
     * listener can match.
     */
    private void setRes2Component() {
        useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        selectButton.setText(ResourceManager.getString("button.select"));
        detailsButton.setText(ResourceManager.getString("button.details"));
        CertificateLimitationType[] limitationComboBoxModel = {CertificateLimitationType.EVERY_DEFINITE_CERT, CertificateLimitationType.ADVISABLE_CERT};
        limitationComboBox.setModel(new DefaultComboBoxModel<CertificateLimitationType>(limitationComboBoxModel));
        ((TitledBorder)certPanel.getBorder()).setTitle(ResourceManager.getString(EncryptionPanel.class, "certPanel.title"));

        // Index 0 is the only tab, added with defaultPanel in initComponents, so this must run
        // after initComponents.
        tabbedPane.setTitleAt(0, ResourceManager.getString(EncryptionPanel.class, "defaultPanel.title"));
        algorithmLabel.setText(ResourceManager.getString(EncryptionPanel.class, "algorithm.label") + ": ");
        compressionCheckBox.setText(ResourceManager.getString(EncryptionPanel.class, "compression.checkBox"));
        encryptionFolderLabel.setText(ResourceManager.getString(EncryptionPanel.class, "encryptionFolder.label") + ":");
        encryptionFolderButton.setText(ResourceManager.getString(EncryptionPanel.class, "encryptionFolder.button"));

        UIHelper.setFontBold((TitledBorder)certPanel.getBorder());
    }

    /**
     * Copies EncryptionProperties into the widgets. For a non-default profile with
     * useDefaultConfig set, the values come from the default profile and the controls are
     * disabled; otherwise the profile's own values are shown and editable. The profile's own
     * properties are not changed here.
     */
    private void params2Components() {
        EncryptionProperties prop = this.profile.getEncryptionProperties();
        // The default profile never takes this branch, so its own values are always shown and
        // editable.
        if (!this.profile.isDefaultProfile() && (prop.isUseDefaultConfig())) {
            prop = this.defaultProfile.getEncryptionProperties();
            useDefaultCheckBox.setVisible(true);
            useDefaultCheckBox.setSelected(true);
            // A stored certificate maps to ADVISABLE_CERT and none maps to EVERY_DEFINITE_CERT.
            // The limitation is selected first: if the selection changes, the item listener fires,
            // and EVERY_DEFINITE_CERT clears the certificate, so setCertificate must follow it.
            limitationComboBox.setSelectedItem((prop.getCertificate() == null) ? CertificateLimitationType.EVERY_DEFINITE_CERT : CertificateLimitationType.ADVISABLE_CERT);
            if (prop.getCertificate() != null) {
                setCertificate(prop.getCertificate());
            } else {
                setCertificate(null);
            }
            // Lists every EncryptionType in declaration order, so list index equals ordinal; an
            // algorithm with ordinal 1 is selected at index 1. It replaces the two strings set in
            // initComponents, which the cast in components2params needs.
            DefaultComboBoxModel algorithmComboBoxModel = new DefaultComboBoxModel();
            for (int i = 0; i < EncryptionType.values().length; i++) {
                algorithmComboBoxModel.addElement(EncryptionType.values()[i]);
            }
            algorithmComboBox.setModel(algorithmComboBoxModel);
            algorithmComboBox.setSelectedIndex(prop.getAlgorithm().ordinal());
            compressionCheckBox.setSelected(prop.isCompression());
            encryptionFolderTextField.setText(prop.getEncryptionFolder());
            // Disables the cert panel and the tab contents for a profile that defers to defaults;
            // the tabbed pane itself is enabled again right after the group call.
            UIHelper.setEnabled(certPanel, false);
            UIHelper.setEnabled(tabbedPane, false);
            tabbedPane.setEnabled(true);
        } else {
            UIHelper.setEnabled(certPanel, true);
            UIHelper.setEnabled(tabbedPane, true);
            // Shown only for non-default profiles, since the default profile has no other profile
            // to defer to.
            useDefaultCheckBox.setVisible(!this.profile.isDefaultProfile());
            // On first load this flips the checkbox from the true set in initComponents, which
            // fires useDefaultCheckBoxItemStateChanged. That writes useDefaultConfig false and
            // runs params2Components once more before this call returns.
            useDefaultCheckBox.setSelected(false);

            // Same order as the branch above: limitation first, then the certificate, so the
            // listener cannot clear a certificate set afterwards.
            limitationComboBox.setSelectedItem((prop.getCertificate() == null) ? CertificateLimitationType.EVERY_DEFINITE_CERT : CertificateLimitationType.ADVISABLE_CERT);
            if (prop.getCertificate() != null) {
                setCertificate(prop.getCertificate());
            } else {
                setCertificate(null);
            }
            DefaultComboBoxModel algorithmComboBoxModel = new DefaultComboBoxModel();
            for (int i = 0; i < EncryptionType.values().length; i++) {
                algorithmComboBoxModel.addElement(EncryptionType.values()[i]);
            }
            algorithmComboBox.setModel(algorithmComboBoxModel);
            algorithmComboBox.setSelectedIndex(prop.getAlgorithm().ordinal());
            compressionCheckBox.setSelected(prop.isCompression());
            encryptionFolderTextField.setText(prop.getEncryptionFolder());
        }
        // Re-runs the limitation rule directly because setSelectedItem fires no event when the
        // selection is unchanged. The handler ignores its event, so null is accepted. This fixes
        // the select button's enabled state after either branch.
        limitationComboBoxItemStateChanged(null);
    }

    /**
     * Writes the widgets into the profile's own EncryptionProperties. The cast relies on
     * params2Components having installed the EncryptionType model. The limitation choice is not
     * stored itself; it shows only through certificateInfo, which the listener clears when
     * EVERY_DEFINITE_CERT is picked. useDefaultConfig is written earlier, by the checkbox
     * listener.
     */
    @Override
    public void components2params() {
        EncryptionProperties prop = this.profile.getEncryptionProperties();
        prop.setCertificate(certificateInfo);
        prop.setAlgorithm((EncryptionType)algorithmComboBox.getSelectedItem());
        prop.setCompression(compressionCheckBox.isSelected());
        prop.setEncryptionFolder(encryptionFolderTextField.getText());
    }

    /**
     * The default profile takes the start default profile's encryption properties. Any other
     * profile is only switched to defer to the default profile, and its own stored values are left
     * in place. params2Components then refreshes the widgets from the result.
     */
    @Override
    public void restoreDefaults() {
        Profile startProfile = ConfigManager.getStartDefaultProfile();
        if (this.profile.isDefaultProfile()) {
            this.profile.setEncryptionProperties(startProfile.getEncryptionProperties());
        } else {
            this.profile.getEncryptionProperties().setUseDefaultConfig(true);
        }
        params2Components();
    }


    /**
     * Builds the widgets, their listeners and the GroupLayouts. Texts and models set here are
     * initial values: setRes2Component replaces the texts and the limitation model, and
     * params2Components replaces the algorithm model and all selections.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        useDefaultCheckBox = new JCheckBox();
        certPanel = new JPanel();
        selectButton = new JButton();
        limitationComboBox = new JComboBox();
        certIcon = new JLabel();
        certInfoScrollPane = new JScrollPane();
        certInfoLabel = new JLabel();
        detailsButton = new JButton();
        tabbedPane = new JTabbedPane();
        defaultPanel = new JPanel();
        encryptionFolderLabel = new JLabel();
        encryptionFolderTextField = new JTextField();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        algorithmLabel = new JLabel();
        algorithmComboBox = new JComboBox();
        jPanel4 = new JPanel();
        compressionCheckBox = new JCheckBox();
        encryptionFolderButton = new JButton();

        useDefaultCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Set before the listener is added below, so this fires no event during construction.
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("U\u017cywaj domy\u015blnej konfiguracji");
        useDefaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useDefaultCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                EncryptionPanel.this.useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        certPanel.setBorder(BorderFactory.createTitledBorder(null, "Certyfikat dla podpisu", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        selectButton.setFont(new Font("Arial", Font.PLAIN, 11));
        selectButton.setText("Wybierz");
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EncryptionPanel.this.selectButtonActionPerformed(evt);
            }
        });

        limitationComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Replaced by the enum model in setRes2Component before any value is selected.
        limitationComboBox.setModel(new DefaultComboBoxModel(new String[] { "Dowolny certyfikat", "Dowolny kwalifikowany certyfikat", "Dowolny niekwalifikowany certyfikat", "Wskazany certyfikat" }));
        limitationComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                EncryptionPanel.this.limitationComboBoxItemStateChanged(evt);
            }
        });

        // Initial icon only; setCertificate replaces it with one matching the chosen certificate,
        // or removes it.
        certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png")));

        certInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        certInfoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The label sits in a scroll pane so long certificate HTML can scroll inside the fixed
        // panel.
        certInfoScrollPane.setViewportView(certInfoLabel);

        detailsButton.setFont(new Font("Arial", Font.PLAIN, 10));
        detailsButton.setText("Szczeg\u00f3\u0142y");
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EncryptionPanel.this.detailsButtonActionPerformed(evt);
            }
        });

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        // The limitation combo box stretches beside the select button, the info pane spans the
        // full width, and the details button is pushed to the right of the icon.
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(certPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(certPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(certInfoScrollPane)
                        .addGroup(Alignment.TRAILING, certPanelLayout.createSequentialGroup()
                            .addComponent(limitationComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGap(6, 6, 6)
                            .addComponent(selectButton))
                        .addGroup(certPanelLayout.createSequentialGroup()
                            .addComponent(certIcon)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(detailsButton)))
                    .addGap(10, 10, 10))
        );
        // The info pane prefers a height of 79 and takes any extra vertical space in the cert
        // panel.
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(certPanelLayout.createSequentialGroup()
                    .addGroup(certPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(selectButton)
                        .addComponent(limitationComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(6, 6, 6)
                    .addComponent(certInfoScrollPane, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                    .addGap(6, 6, 6)
                    .addGroup(certPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(certIcon)
                        .addComponent(detailsButton)))
        );

        tabbedPane.setFont(new Font("Arial", Font.PLAIN, 11));

        encryptionFolderLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        encryptionFolderLabel.setText("Miejsce zapisywania plik\u00f3w zaszyfrowanych: ");

        encryptionFolderTextField.setFont(new Font("Arial", Font.PLAIN, 11));

        // Two equal columns: the algorithm choice on the left and the compression flag on the
        // right.
        jPanel2.setLayout(new GridLayout(1, 2));

        algorithmLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        algorithmLabel.setText("AlgorytM: ");

        algorithmComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Replaced by the EncryptionType model in params2Components, so this index is not the
        // final selection.
        algorithmComboBox.setModel(new DefaultComboBoxModel(new String[] { "PKCS #7", "XAdES"}));
        algorithmComboBox.setSelectedIndex(1);
        algorithmComboBox.setMinimumSize(new Dimension(90, 26));
        algorithmComboBox.setPreferredSize(new Dimension(90, 26));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addComponent(algorithmLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(algorithmComboBox, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(110, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(algorithmLabel)
                        .addComponent(algorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(27, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel3);

        compressionCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        compressionCheckBox.setText("kompresjA");
        compressionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(compressionCheckBox)
                    .addContainerGap(198, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(compressionCheckBox)
                    .addContainerGap(38, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel4);

        encryptionFolderButton.setFont(new Font("Arial", Font.PLAIN, 11));
        encryptionFolderButton.setText("Wska\u017c katalog");
        encryptionFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EncryptionPanel.this.encryptionFolderButtonActionPerformed(evt);
            }
        });

        GroupLayout defaultPanelLayout = new GroupLayout(defaultPanel);
        defaultPanel.setLayout(defaultPanelLayout);
        defaultPanelLayout.setHorizontalGroup(
            defaultPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(defaultPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(defaultPanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jPanel2, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(defaultPanelLayout.createSequentialGroup()
                            .addGroup(defaultPanelLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(encryptionFolderLabel)
                                .addComponent(encryptionFolderTextField))
                            .addGap(6, 6, 6)
                            .addComponent(encryptionFolderButton)))
                    .addGap(10, 10, 10))
        );
        defaultPanelLayout.setVerticalGroup(
            defaultPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, defaultPanelLayout.createSequentialGroup()
                    .addContainerGap(12, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(6, 6, 6)
                    .addComponent(encryptionFolderLabel)
                    .addGap(6, 6, 6)
                    .addGroup(defaultPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(encryptionFolderTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(encryptionFolderButton))
                    .addGap(11, 11, 11))
        );

        // The single tab, index 0, whose title setRes2Component resets.
        tabbedPane.addTab(" Parametry domy\u015blne ", defaultPanel);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(useDefaultCheckBox)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addComponent(tabbedPane)))
                    .addGap(10, 10, 10))
        );
        // The tabbed pane keeps a fixed height of 153 while certPanel absorbs extra vertical
        // space.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(useDefaultCheckBox)
                    .addGap(6, 6, 6)
                    .addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
    }

    /**
     * Stores the checkbox state in the profile immediately, without waiting for components2params.
     * When checked, it also copies the certificate, algorithm, compression and folder from the
     * default profile into the profile's own properties, matching what params2Components then
     * shows. When unchecked, those values stay as the starting point for editing.
     */
    private void useDefaultCheckBoxItemStateChanged(ItemEvent evt) {
        this.profile.getEncryptionProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        if (useDefaultCheckBox.isSelected()) {
            EncryptionProperties properties = this.profile.getEncryptionProperties();
            EncryptionProperties defaultProperties = this.defaultProfile.getEncryptionProperties();
            properties.setCertificate(defaultProperties.getCertificate());
            properties.setAlgorithm(defaultProperties.getAlgorithm());
            properties.setCompression(defaultProperties.isCompression());
            properties.setEncryptionFolder(defaultProperties.getEncryptionFolder());
        }

        params2Components();
    }

    /**
     * The button is enabled only while setCertificate holds a non-null certificate, so
     * certificateInfo is set when this runs.
     */
    private void detailsButtonActionPerformed(ActionEvent evt) {
        DialogFactory.showCertificateInfoDialog(certificateInfo);
    }

    /**
     * The only place that changes certificateInfo; it keeps the label, icon, tooltip and details
     * button in step with it. Null clears the first three and disables details.
     */
    private void setCertificate(CertificateInfoWrapper certificate) {
        this.certificateInfo = certificate;
        if (certificate != null) {
            certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(certificateInfo, 464));
            certIcon.setIcon(CryptoHelper.getIconForCertificate(certificateInfo.getCertType(), certificateInfo.getCertUsage(), CryptoHelper.CertIconSize.Normal));
            certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certificateInfo.getCertType()));
            detailsButton.setEnabled(true);
        } else {
            certInfoLabel.setText(null);
            certIcon.setIcon(null);
            certIcon.setToolTipText(null);
            detailsButton.setEnabled(false);
        }
    }

    /**
     * ADVISABLE_CERT enables the select button only when defaults are not in use and the
     * encryption certificate manager lists at least one certificate. Any other choice disables the
     * button and drops the chosen certificate. The event is unused, so params2Components passes
     * null.
     */
    private void limitationComboBoxItemStateChanged(ItemEvent evt) {
        if (limitationComboBox.getSelectedItem() == CertificateLimitationType.ADVISABLE_CERT) {
            selectButton.setEnabled(!useDefaultCheckBox.isSelected() && EncryptionCertificateManager.getInstance().getCertificateInfoList().size() > 0);
        } else {
            selectButton.setEnabled(false);
            setCertificate(null);
        }
    }

    /**
     * Opens the certificate chooser over the main frame with the manager's certificate list and
     * reads its result once setVisible returns. A null result keeps the current certificate.
     */
    private void selectButtonActionPerformed(ActionEvent evt) {
        try {
            EncryptionKeyCertDialog keyCertDialog = new EncryptionKeyCertDialog(MainFrameFactory.getMainFrame(), true, EncryptionCertificateManager.getInstance().getCertificateInfoList(), logger);
            keyCertDialog.setVisible(true);
            CertificateInfoWrapper certInfo = keyCertDialog.getKeyCertInfo();
            if (certInfo != null) {
                setCertificate(certInfo);

            }
        } catch (Exception ex) {
            // Any failure while building or showing the chooser is logged at SEVERE and reported
            // with a resource message. The certificate stays unchanged.
            logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
            BasicDialogFactory.showMessageDialog(ResourceManager.getString(KeyCertDialog.class, "msg.101"));

        }
    }

    /**
     * Starts the folder chooser at the typed path when there is one, else with no start folder;
     * both calls pass the same key string. A null selection leaves the text field as is. The path
     * reaches the profile only through components2params.
     */
    private void encryptionFolderButtonActionPerformed(ActionEvent evt) {
        OpenFolderDialog dialog;
        if (StringUtil.isEmpty(encryptionFolderTextField.getText())) {
            dialog = FileDialogFactory.getOpenFolderDialog("DefaultSignatureFolder");
        } else {
            dialog = FileDialogFactory.getOpenFolderDialog(new File(encryptionFolderTextField.getText()), "DefaultSignatureFolder");
        }
        dialog.setVisible(true);
        File folder = dialog.getSelectedFolder();
        if (folder != null) {
            encryptionFolderTextField.setText(folder.getAbsolutePath());
        }
    }


    /**
     * Widget fields created in initComponents; the anonymous listeners there forward events to the
     * private handlers above.
     */
    private ButtonGroup buttonGroup1;
    private JLabel algorithmLabel;
    private JComboBox algorithmComboBox;
    private JScrollPane certInfoScrollPane;
    private JPanel defaultPanel;
    private JButton detailsButton;
    private JLabel certIcon;
    private JCheckBox useDefaultCheckBox;
    private JPanel jPanel2;
    private JLabel encryptionFolderLabel;
    private JTextField encryptionFolderTextField;
    private JLabel certInfoLabel;
    private JPanel jPanel4;
    private JPanel certPanel;
    private JTabbedPane tabbedPane;
    private JPanel jPanel3;
    private JComboBox limitationComboBox;
    private JButton selectButton;
    private JButton encryptionFolderButton;
    private JCheckBox compressionCheckBox;

}
