/*
 * Shows and edits one profile's eArchiwum settings: an enabled flag, a server address and a
 * certificate. The constructor builds the controls, replaces their built-in texts with resource
 * strings, then loads the profile values through params2Components. A non-default profile can
 * inherit the default profile's settings; it then shows those values read-only, while the default
 * profile hides the inherit option. The enabled flag is written to the profile as soon as it is
 * ticked; the address and certificate live only in the controls and the certificateInfo field
 * until components2params copies them into the profile.
 */
package pl.com.galmelix.szafir.ui.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.EArchiwumProperties;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.earchiwum.EACertificateManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.UIHelper;

/**
 * Reads and writes the profile and defaultProfile fields of AbstractConfigPanel, and overrides its
 * components2params and restoreDefaults hooks.
 */
public class EArchiwumPanel extends AbstractConfigPanel {

    private static final Logger logger = Logger.getLogger(EArchiwumPanel.class.getName());

    /**
     * The certificate currently shown; it changes only through setCertificate, and null means
     * none. In inherit mode it holds the default profile's certificate, which components2params
     * would then copy into this profile.
     */
    private CertificateInfoWrapper certificateInfo = null;

    /**
     * The order matters: setRes2Component and params2Components use the component fields, which
     * stay null until initComponents creates them.
     */
    public EArchiwumPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        setRes2Component();
        params2Components();
    }

    /**
     * Replaces the hardcoded Polish texts from initComponents. The inherit checkbox text is looked
     * up under AbstractConfigPanel's key, and the button texts under shared keys. The casts rely
     * on initComponents giving both panels a TitledBorder.
     */
    private void setRes2Component() {
        useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        selectButton.setText(ResourceManager.getString("button.select"));
        detailsButton.setText(ResourceManager.getString("button.details"));
        enabledCheckBox.setText(ResourceManager.getString(EArchiwumPanel.class, "enabledCheckBox"));
        addressLabel.setText(ResourceManager.getString(EArchiwumPanel.class, "address.label")+": ");
        ((TitledBorder) certPanel.getBorder()).setTitle(ResourceManager.getString(EArchiwumPanel.class, "certPanel.title"));
        ((TitledBorder) serverPanel.getBorder()).setTitle(ResourceManager.getString(EArchiwumPanel.class, "serverPanel.title"));
        // Runs after the titles are set, changing only the font of the same border objects.
        UIHelper.setFontBold(((TitledBorder) certPanel.getBorder()));
        UIHelper.setFontBold(((TitledBorder) serverPanel.getBorder()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        useDefaultCheckBox = new javax.swing.JCheckBox();
        certPanel = new javax.swing.JPanel();
        selectButton = new javax.swing.JButton();
        certIcon = new javax.swing.JLabel();
        certInfoScrollPane = new javax.swing.JScrollPane();
        certInfoLabel = new javax.swing.JLabel();
        detailsButton = new javax.swing.JButton();
        enabledCheckBox = new javax.swing.JCheckBox();
        serverPanel = new javax.swing.JPanel();
        addressLabel = new javax.swing.JLabel();
        urlTextField = new javax.swing.JTextField();

        // The box starts selected before its listener is added at the next step, so this gives no
        // event; a later setSelected(false) from params2Components does fire one.
        useDefaultCheckBox.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("Używaj domyślnej konfiguracji");
        useDefaultCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useDefaultCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        certPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Certyfikat dla eArchiwum", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", java.awt.Font.PLAIN, 11)));
        selectButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        selectButton.setText("Wybierz");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        // This icon never stays: the constructor always reaches setCertificate, which sets a
        // certificate icon or clears it to none.
        certIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png"))); // NOI18N

        certInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        certInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Wrapping the label in a scroll pane lets long HTML certificate text scroll instead of
        // stretching the panel.
        certInfoScrollPane.setViewportView(certInfoLabel);

        detailsButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 10));
        detailsButton.setText("Szczegóły");
        detailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout certPanelLayout = new javax.swing.GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        // Horizontally: 10 pixel margins, an info area starting at 516 and free to grow, and a
        // stretchable gap that pushes the details button to the right edge, level with the icon.
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(certPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(certInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)
                    .addComponent(selectButton, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(certPanelLayout.createSequentialGroup()
                        .addComponent(certIcon)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 407, Short.MAX_VALUE)
                        .addComponent(detailsButton)))
                .addGap(10, 10, 10))
        );
        // Vertically: the select button sits above the info area, which starts at 130 and takes
        // any extra height, with the icon and details button aligned on a shared baseline below
        // it.
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addComponent(selectButton)
                .addGap(6, 6, 6)
                .addComponent(certInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                .addGap(6, 6, 6)
                .addGroup(certPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(certIcon)
                    .addComponent(detailsButton)))
        );

        enabledCheckBox.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        enabledCheckBox.setText("Włącz obsługę eArchiwum");
        enabledCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        enabledCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                enabledCheckBoxItemStateChanged(evt);
            }
        });

        serverPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Serwer eArchiwum", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", java.awt.Font.PLAIN, 11)));
        addressLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        addressLabel.setText("Adres: ");

        urlTextField.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));

        javax.swing.GroupLayout serverPanelLayout = new javax.swing.GroupLayout(serverPanel);
        serverPanel.setLayout(serverPanelLayout);
        serverPanelLayout.setHorizontalGroup(
            serverPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(serverPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(addressLabel)
                .addGap(4, 4, 4)
                .addComponent(urlTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        serverPanelLayout.setVerticalGroup(
            serverPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(serverPanelLayout.createSequentialGroup()
                .addGroup(serverPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(addressLabel)
                    .addComponent(urlTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        // Stacks the two checkboxes, the certificate panel and the server panel. Only the
        // certificate panel grows vertically; the server panel keeps its preferred height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(useDefaultCheckBox)
            .addComponent(enabledCheckBox)
            .addComponent(serverPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(certPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(useDefaultCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(enabledCheckBox)
                .addGap(6, 6, 6)
                .addComponent(certPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serverPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Programmatic setSelected calls in params2Components fire this too. The profile's own flag
     * therefore follows whatever is shown, including the default profile's value in inherit mode.
     * The details button is not touched here.
     */
    private void enabledCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_enabledCheckBoxItemStateChanged
        // Writes the flag straight into the profile and enables or disables the dependent controls
        // to match, leaving unsaved address and certificate edits in place.
        profile.getEArchiwumProperties().setEnabled(enabledCheckBox.isSelected());
        selectButton.setEnabled(enabledCheckBox.isSelected());
        urlTextField.setEnabled(enabledCheckBox.isSelected());
}//GEN-LAST:event_enabledCheckBoxItemStateChanged

    private void detailsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_detailsButtonActionPerformed
        // Reachable only while certificateInfo is non-null, because setCertificate enables this
        // button only then.
        DialogFactory.showCertificateInfoDialog(certificateInfo);
}//GEN-LAST:event_detailsButtonActionPerformed

    /**
     * Opens the certificate chooser and reads its selection once setVisible returns. Any exception
     * is logged and reported to the user, and the current certificate is left as it was.
     */
    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed
        try {
            String title = ResourceManager.getString(KeyCertDialog.class, "config.eArchiwum.title");
            // MODE_CERT_FOR_SIG goes with reading the result through getCertForSig below.
            KeyCertDialog keyCertDialog = DialogFactory.getKeyCertDialog(
                    KeyCertDialog.MODE_CERT_FOR_SIG, title, new EACertificateManager(true));
            keyCertDialog.setVisible(true);
            KeyCertInfo certInfo = keyCertDialog.getCertForSig();

            // A null result keeps the certificate already shown. This handler never clears the
            // certificate; only loading a profile without one does.
            if (certInfo != null) {
                CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
                // The choice stays in this panel until components2params stores it in the profile.
                setCertificate(factory.createCertificateInfoWrapper(certInfo, false));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
            BasicDialogFactory.showMessageDialog(
                    ResourceManager.getString(KeyCertDialog.class, "msg.101"));
        }
    }//GEN-LAST:event_selectButtonActionPerformed

    /**
     * Keeps the field, label, icon, tooltip and details button in step, so any certificate change
     * must go through here. Null clears all four controls.
     */
    private void setCertificate(CertificateInfoWrapper certificate) {
        certificateInfo = certificate;
        if (certificate!=null) {
            certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(certificateInfo, 464));
            certIcon.setIcon(CryptoHelper.getIconForCertificate(
                    certificateInfo.getCertType(),
                    certificateInfo.getCertUsage(),
                    CryptoHelper.CertIconSize.Normal));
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
     * Stores the choice, then reloads every control from whichever profile now applies. Unsaved
     * address or certificate edits are lost. Example: unticking on a non-default profile stores
     * false, and params2Components shows the profile's own values, editable as its enabled flag
     * allows.
     */
    private void useDefaultCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_useDefaultCheckBoxItemStateChanged
        profile.getEArchiwumProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        params2Components();
    }//GEN-LAST:event_useDefaultCheckBoxItemStateChanged

    /**
     * The inherit branch runs only for a non-default profile whose flag is set. The other branch
     * covers both the default profile and a non-default profile using its own settings.
     */
    private void params2Components() {
        EArchiwumProperties prop = profile.getEArchiwumProperties();
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            useDefaultCheckBox.setVisible(true);
            useDefaultCheckBox.setSelected(true);
            EArchiwumProperties defaultProp = defaultProfile.getEArchiwumProperties();
            enabledCheckBox.setSelected(defaultProp.isEnabled());
            urlTextField.setText(defaultProp.getServiceURL());
            setCertificate(defaultProp.getCertificate());

            // These must follow setSelected above, because that call can fire
            // enabledCheckBoxItemStateChanged, which would enable selectButton and urlTextField
            // again.
            enabledCheckBox.setEnabled(false);
            selectButton.setEnabled(false);
            urlTextField.setEnabled(false);
        } else {
            // The default profile has nothing to inherit from, so the box is hidden for it.
            useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
            // If the box was ticked, this fires the inherit listener, which stores false and runs
            // this method again. In that second run the box is already unticked, so nothing fires
            // and the recursion stops after one level.
            useDefaultCheckBox.setSelected(false);
            enabledCheckBox.setSelected(prop.isEnabled());
            urlTextField.setText(prop.getServiceURL());
            setCertificate(prop.getCertificate());

            enabledCheckBox.setEnabled(true);
            // The chooser and address stay editable only while the stored flag is on; the details
            // button follows setCertificate instead.
            selectButton.setEnabled(prop.isEnabled());
            urlTextField.setEnabled(prop.isEnabled());
        }
    }

    @Override
    public void components2params() {
        EArchiwumProperties prop = profile.getEArchiwumProperties();
        prop.setEnabled(enabledCheckBox.isSelected());
        prop.setServiceURL(urlTextField.getText());
        prop.setCertificate(certificateInfo);
    }

    @Override
    public void restoreDefaults() {
        Profile startProfile = ConfigManager.getStartDefaultProfile();
        if (profile.isDefaultProfile()) {
            profile.setEArchiwumProperties(startProfile.getEArchiwumProperties());
        } else {
            profile.getEArchiwumProperties().setUseDefaultConfig(true);
        }
        params2Components();
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel addressLabel;
    private javax.swing.JLabel certIcon;
    /**
     * Holds the HTML summary from CryptoHelper.getCertHTMLInfo, or no text when no certificate is
     * set.
     */
    private javax.swing.JLabel certInfoLabel;
    private javax.swing.JScrollPane certInfoScrollPane;
    private javax.swing.JPanel certPanel;
    /**
     * Enabled only while a certificate is set, which setCertificate controls.
     */
    private javax.swing.JButton detailsButton;
    private javax.swing.JCheckBox enabledCheckBox;
    /**
     * Editable only when the profile uses its own settings and the eArchiwum flag is on.
     */
    private javax.swing.JButton selectButton;
    private javax.swing.JPanel serverPanel;
    /**
     * Its text reaches the profile only through components2params; the enabled listener never
     * reads it.
     */
    private javax.swing.JTextField urlTextField;
    private javax.swing.JCheckBox useDefaultCheckBox;
    // End of variables declaration//GEN-END:variables

}
