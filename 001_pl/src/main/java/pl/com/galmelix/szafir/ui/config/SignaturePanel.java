/*
 * Builds the signature section of a profile settings dialog and keeps it in step with the
 * profile's SignatureProperties. params2Components copies the properties into the widgets, and
 * components2params copies the edited values back. A profile that is not the default one and is
 * flagged to use the default configuration shows the default profile's values with its editors
 * disabled, and writes nothing back. The format radio buttons rebuild a format-specific sub-panel
 * and switch the format on the active signature task template. The limitation combo box decides
 * whether a specific certificate can be chosen and kept.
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
import java.io.FileInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.SignatureProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.ui.assistant.compact.ISignatureDialogHelper;
import pl.com.galmelix.szafir.ui.assistant.compact.ITaskParamsChangeListener;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureASiCSPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.SignaturePAdESPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.SignaturePKSC7Panel;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureXAdESPanel;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureFormatPanel;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.util.Base64Util;
import pl.com.galmelix.szafir.util.CertificateLimitationType;
import pl.com.galmelix.szafir.util.CertificateManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.StringUtil;

/**
 * Implements both the task-parameter listener and the signature dialog helper, so that
 * formatButtonItemStateChanged can pass this one instance to each format sub-panel in both roles.
 */
public class SignaturePanel extends AbstractConfigPanel implements ITaskParamsChangeListener, ISignatureDialogHelper {
    private static final Logger logger = Logger.getLogger(SignaturePanel.class.getName());
    /**
     * Holds the format-specific panel now shown inside formatParamsPanel.
     * formatButtonItemStateChanged replaces it on every rebuild and never reuses it.
     */
    private JPanel formatParamsContentPanel = null;
    /**
     * Holds the certificate currently shown in certPanel, or null when none is shown.
     * setCertificate is the only method that assigns it, and components2params stores it into the
     * profile as it stands.
     */
    private CertificateInfoWrapper certificateInfo = null;

    private JRadioButton asicsButton;
    private JLabel certIcon;
    private JLabel certInfoLabel;
    private JScrollPane certInfoScrollPane;
    private JPanel certPanel;
    private JButton dataFolderButton;
    private JLabel dataFolderLabel;
    private JTextField dataFolderTextField;
    private JPanel defaultPanel;
    private JButton detailsButton;
    private ButtonGroup formatButtonGroup;
    private JPanel formatPanel;
    private JPanel formatParamsPanel;
    private JPanel jPanel5;
    /**
     * Declared raw because initComponents fills it with strings first. setRes2Component then gives
     * it CertificateLimitationType items, which the identity check and the cast elsewhere in this
     * class depend on.
     */
    private JComboBox limitationComboBox;
    private JRadioButton padesButton;
    private JRadioButton pkcs7Button;
    private JLabel policyFileLabel;
    private JTextField policyFileTextField;
    private JLabel policyIDLabel;
    private JTextField policyIDTextField;
    private JPanel policyPanel;
    private JButton selectButton;
    private JButton selectPolicyFileButton;
    private JButton signatureFolderButton;
    private JLabel signatureFolderLabel;
    private JLabel signatureFolderMsgLabel;
    private JTextField signatureFolderTextField;
    /**
     * Tab indexes 0, 1 and 2 follow the addTab order in initComponents: signature parameters,
     * policy, then folders. setRes2Component relies on that order when it sets the titles.
     */
    private JTabbedPane tabbedPane;
    /**
     * Selected means the profile inherits the default profile's signature settings. The box is
     * hidden when the edited profile is itself the default one.
     */
    private JCheckBox useDefaultCheckBox;
    private JRadioButton xadesButton;

    /**
	 * Creates new form SignaturePanel.
	 */
	public SignaturePanel(Profile profile, Profile defaultProfile) {
		super(profile, defaultProfile);
		
		// Widgets must exist before resources are applied. setRes2Component must also run before
		// params2Components, because only then does the combo box hold enum items that
		// setSelectedItem can match.
		initComponents();
		setRes2Component();
		
		// No certificate is loaded yet, so the details dialog would have nothing to show.
		detailsButton.setEnabled(false);
        
        // Fills the widgets from the profile. This also builds the first format sub-panel through
        // formatButtonItemStateChanged.
        params2Components();
	}

    /**
     * Replaces the built-in captions with localized strings from ResourceManager. It also swaps
     * the limitation combo box model for enum values, so it must run after initComponents.
     */
    private void setRes2Component() {
        useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        selectButton.setText(ResourceManager.getString("button.select"));
        detailsButton.setText(ResourceManager.getString("button.details"));
        {
            // The array order fixes the display order of the options. Selection and storage go
            // through the enum items and their ordinals, not through positions in this list.
            CertificateLimitationType[] limitationComboBoxModel = new CertificateLimitationType[]{CertificateLimitationType.EVERY_DEFINITE_CERT,
                    CertificateLimitationType.QUALIFIED_CERT,
                    CertificateLimitationType.UNQUALIFIED_CERT,
                    CertificateLimitationType.PERSONAL_CERT,
                    CertificateLimitationType.ADVISABLE_CERT};
            limitationComboBox.setModel(new DefaultComboBoxModel<CertificateLimitationType>(limitationComboBoxModel));
        }
        ((TitledBorder)certPanel.getBorder()).setTitle(
                ResourceManager.getString(SignaturePanel.class, "certPanel.title"));
        // Index-based titles assume all three tabs were already added by initComponents;
        // setTitleAt throws IndexOutOfBoundsException for an index without a tab.
        tabbedPane.setTitleAt(0, ResourceManager.getString(SignaturePanel.class, "defaultPanel.title"));
        tabbedPane.setTitleAt(1, ResourceManager.getString(SignaturePanel.class, "policyPanel.title"));
        tabbedPane.setTitleAt(2, ResourceManager.getString(SignaturePanel.class, "foldersPanel.title"));
        
        padesButton.setText(ResourceManager.getString(SignatureFormatPanel.class, "padesRadioButton.label"));
        
        signatureFolderLabel.setText(ResourceManager.getString(SignaturePanel.class, "signatureFolder.label") + ":");
        signatureFolderMsgLabel.setText(ResourceManager.getString(SignaturePanel.class, "signatureFolder.message"));
        signatureFolderButton.setText(ResourceManager.getString(SignaturePanel.class, "signatureFolder.button"));
        dataFolderLabel.setText(ResourceManager.getString(SignaturePanel.class, "dataFolder.label") + ":");
        // The data-folder button shows the same caption text as the signature-folder button.
        dataFolderButton.setText(ResourceManager.getString(SignaturePanel.class, "signatureFolder.button"));
        
        policyIDLabel.setText(ResourceManager.getString(SignaturePanel.class, "policyID.label") + ": ");
        policyFileLabel.setText(ResourceManager.getString(SignaturePanel.class, "policyFile.label")+ ": ");
        selectPolicyFileButton.setText(ResourceManager.getString(SignaturePanel.class, "selectPolicyFile.button")+ " ");
        
    }
	
	/**
	 * Copies the profile's signature settings into the widgets, choosing one of two sources. The
	 * first branch shows the default profile's settings read-only; the second shows the profile's
	 * own settings, editable. Both branches end by forcing the limitation and format handlers to
	 * run, so the select button, the certificate area and the format sub-panel match the loaded
	 * values even when no selection actually changed.
	 */
	private void params2Components() {
        SignatureProperties prop = profile.getSignatureProperties();
        // Inheritance applies only to a profile that is not the default and whose properties ask
        // for it. The default profile always shows its own values.
        if(!profile.isDefaultProfile() && prop.isUseDefaultConfig()){
            SignatureProperties defaultProp = defaultProfile.getSignatureProperties();
            
            useDefaultCheckBox.setVisible(true);
            // If the box was unselected, this fires its ItemListener. That writes the flag back to
            // the profile and re-enters params2Components before this call goes on.
            useDefaultCheckBox.setSelected(true);
            
            // The stored limitation is an int ordinal into CertificateLimitationType.values(). A
            // stored value outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException
            // here.
            limitationComboBox.setSelectedItem(CertificateLimitationType.values()[defaultProp.getLimitationType()]);
            // Runs after the combo box selection, because a selection change fires
            // limitationComboBoxItemStateChanged, which can clear the certificate. The explicit
            // handler call below still clears it unless the limitation is ADVISABLE_CERT.
            setCertificate(defaultProp.getCertificate());
            
            SignatureTask taskTemplate = defaultProp.getSignatureTaskTemplate();
            
            // Exactly one radio button is chosen from the template's format. A format that matches
            // none of the four families throws, and the panel is then left half filled.
            if(taskTemplate.getFormat().isPKCS7()){
                this.pkcs7Button.setSelected(true);
            } else if(taskTemplate.getFormat().isXAdES()){
                this.xadesButton.setSelected(true);
            } else if(taskTemplate.getFormat().isPADES()){
                this.padesButton.setSelected(true);
            } else if(taskTemplate.getFormat().isASIC()){
                this.asicsButton.setSelected(true);
            } else {
                throw new RuntimeException("Format is incorrect");
            }
            
            dataFolderTextField.setText(defaultProp.getDefaultDataFolder());
            signatureFolderTextField.setText(defaultProp.getDefaultSignatureFolder());
            policyIDTextField.setText(defaultProp.getPolicyID());
            policyFileTextField.setText(defaultProp.getPolicyFileHash());
            
            // Passing null forces the handlers to run. setSelectedItem and setSelected fire item
            // events only when the state actually changes, so without these calls an unchanged
            // selection would leave stale controls.
            limitationComboBoxItemStateChanged(null);
            formatButtonItemStateChanged(null);
            // Disables the inherited values only after they are loaded and the sub-panel is
            // rebuilt. That way the new format sub-panel is disabled as well.
            UIHelper.setEnabled(certPanel, false);
            UIHelper.setEnabled(tabbedPane,false);
            // Only the tab pane itself is turned back on; its contents stay as the
            // UIHelper.setEnabled call above left them.
            tabbedPane.setEnabled(true);
            
        } else {
            // Re-enables everything first, undoing any earlier inherited state, before the
            // profile's own values are loaded.
            UIHelper.setEnabled(certPanel, true);
            UIHelper.setEnabled(tabbedPane,true);
            
            // setSelected(false) fires the checkbox listener if the box was selected, as it is
            // right after initComponents. That listener stores false as the profile's use-default
            // flag and re-enters params2Components.
            useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
            useDefaultCheckBox.setSelected(false);
            
            limitationComboBox.setSelectedItem(CertificateLimitationType.values()[prop.getLimitationType()]);
            
            // A stored certificate is shown only when the limitation asks for a specific
            // certificate. For any other limitation, the certificate area starts empty.
            if(prop.getLimitationType() == CertificateLimitationType.ADVISABLE_CERT.ordinal()){
                setCertificate(prop.getCertificate());
            } else {
                setCertificate(null);
            }
            
            SignatureTask taskTemplate = prop.getSignatureTaskTemplate();
            if(taskTemplate.getFormat().isPKCS7()){
                this.pkcs7Button.setSelected(true);
            } else if(taskTemplate.getFormat().isXAdES()){
                this.xadesButton.setSelected(true);
            } else if(taskTemplate.getFormat().isPADES()){
                this.padesButton.setSelected(true);
            } else if(taskTemplate.getFormat().isASIC()){
                this.asicsButton.setSelected(true);
            } else {
                throw new RuntimeException("Format is incorrect");
            }
            
            // Values go in as stored. components2params later writes these fields back unchanged
            // unless the user edits them.
            dataFolderTextField.setText(prop.getDefaultDataFolder());
            signatureFolderTextField.setText(prop.getDefaultSignatureFolder());
            policyIDTextField.setText(prop.getPolicyID());
            policyFileTextField.setText(prop.getPolicyFileHash());
            
            // Forces the same handler refresh as in the inherited branch. Here the widgets are
            // left enabled.
            limitationComboBoxItemStateChanged(null);
            formatButtonItemStateChanged(null);
        }
	}
	
	/**
	 * Writes the widget values back into the profile's own SignatureProperties. It does nothing
	 * while the profile inherits from the default, so the default values shown on screen are never
	 * copied into the profile.
	 */
	@Override
	public void components2params(){
        SignatureProperties prop = profile.getSignatureProperties();
        if(!profile.isDefaultProfile() && prop.isUseDefaultConfig()){
            return;
        }
        
        // The cast needs the enum model installed by setRes2Component. The enum's ordinal is
        // stored, matching the values()[...] lookup in params2Components.
        prop.setLimitationType(((CertificateLimitationType)limitationComboBox.getSelectedItem()).ordinal());
        // Stores whatever certificate is shown, including null. After a non-specific limitation,
        // limitationComboBoxItemStateChanged will have cleared it.
        prop.setCertificate(certificateInfo);
        prop.setDefaultDataFolder(dataFolderTextField.getText());
        prop.setDefaultSignatureFolder(signatureFolderTextField.getText());
        // A policy is stored only as a complete pair. For example, an identifier entered with no
        // policy file chosen stores null for both the identifier and the hash.
        if (StringUtil.isEmpty(policyIDTextField.getText()) || StringUtil.isEmpty(policyFileTextField.getText())){
            prop.setPolicyID(null);
            prop.setPolicyFileHash(null);
        } else {
            prop.setPolicyID(policyIDTextField.getText());
            prop.setPolicyFileHash(policyFileTextField.getText());
        }
    }

    /**
     * Resets the signature settings and redraws the panel. The default profile gets the signature
     * properties of ConfigManager's start default profile. Any other profile is simply switched
     * back to inheriting, and its own stored values are kept.
     */
    @Override
    public void restoreDefaults() {
        Profile startProfile = ConfigManager.getStartDefaultProfile();
    
        if (profile.isDefaultProfile()) {
            profile.setSignatureProperties(startProfile.getSignatureProperties());
        } else {
            profile.getSignatureProperties().setUseDefaultConfig(true);
        }
        
        // Reloads the widgets so they show the restored state at once.
        params2Components();
    }

    /**
     * Creates and lays out all widgets with built-in captions. setRes2Component afterwards
     * replaces some of them with localized text. Each listener only forwards to a private handler
     * method.
     */
    private void initComponents() {
        formatButtonGroup = new ButtonGroup();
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
        formatPanel = new JPanel();
        pkcs7Button = new JRadioButton();
        xadesButton = new JRadioButton();
        padesButton = new JRadioButton();
        asicsButton = new JRadioButton();
        formatParamsPanel = new JPanel();
        policyPanel = new JPanel();
        policyIDLabel = new JLabel();
        policyFileLabel = new JLabel();
        policyIDTextField = new JTextField();
        policyFileTextField = new JTextField();
        selectPolicyFileButton = new JButton();
        jPanel5 = new JPanel();
        signatureFolderLabel = new JLabel();
        signatureFolderTextField = new JTextField();
        signatureFolderButton = new JButton();
        dataFolderLabel = new JLabel();
        dataFolderTextField = new JTextField();
        dataFolderButton = new JButton();
        signatureFolderMsgLabel = new JLabel();

        useDefaultCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Starting selected matters: in the non-inheriting branch of params2Components,
        // setSelected(false) then fires the listener once.
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("U\u017cywaj domy\u015blnej konfiguracji");
        useDefaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            useDefaultCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        certPanel.setBorder(BorderFactory.createTitledBorder(null, "Certyfikat dla podpisu", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.BOLD, 11)));
        certPanel.setFont(new Font("Arial", Font.PLAIN, 11));
        selectButton.setFont(new Font("Arial", Font.PLAIN, 10));
        selectButton.setText("Wybierz");
            selectButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    selectButtonActionPerformed(evt);
                }
            });

        limitationComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // A temporary string model. setRes2Component replaces it with enum items before any
        // selection is made.
        limitationComboBox.setModel(new DefaultComboBoxModel(new String[]{"Dowolny certyfikat", "Dowolny kwalifikowany certyfikat", "Dowolny niekwalifikowany certyfikat", "Wskazany certyfikat"}));
        // Fires for both the deselected and the selected item. The handler ignores the event and
        // reads the current selection, so both calls lead to the same state.
        limitationComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                limitationComboBoxItemStateChanged(evt);
            }
        });

        certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png")));
        certInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        certInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        certInfoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        certInfoScrollPane.setViewportView(certInfoLabel);

        detailsButton.setFont(new Font("Arial", Font.PLAIN, 10));
        detailsButton.setText("Szczeg\u00f3\u0142y");
        detailsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(certPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addGroup(certPanelLayout.createSequentialGroup()
                            .addComponent(certIcon)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(certInfoScrollPane))
                       .addComponent(limitationComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(10, 10, 10)
                    .addGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                       .addComponent(detailsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                       .addComponent(selectButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(10, 10, 10))
        );
        certPanelLayout.setVerticalGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(certPanelLayout.createSequentialGroup()
                    .addGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                       .addComponent(selectButton)
                       .addComponent(limitationComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(6, 6, 6)
                    .addGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                       .addComponent(detailsButton)
                       .addComponent(certInfoScrollPane, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
                       .addComponent(certIcon))
                    .addGap(11, 11, 11))
        );

        tabbedPane.setFont(new Font("Arial", Font.PLAIN, 11));
        tabbedPane.setPreferredSize(new Dimension(750, 208));
        formatPanel.setBorder(BorderFactory.createTitledBorder(null, " Format: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.BOLD, 11)));
        formatPanel.setFont(new Font("Arial", Font.PLAIN, 11));
        // The button group keeps at most one format selected. Selecting one fires a DESELECTED
        // event on the old button and a SELECTED event on the new one.
        formatButtonGroup.add(pkcs7Button);
        pkcs7Button.setFont(new Font("Arial", Font.PLAIN, 11));
        pkcs7Button.setText("CAdES (PKCS#7)");
        pkcs7Button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            pkcs7Button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    pkcs7ButtonItemStateChanged(evt);
                }
            });

        formatButtonGroup.add(xadesButton);
        xadesButton.setFont(new Font("Arial", Font.PLAIN, 11));
        xadesButton.setText("XAdES");
        xadesButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            xadesButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    xadesButtonItemStateChanged(evt);
                }
            });

        formatButtonGroup.add(padesButton);
        padesButton.setFont(new Font("Arial", Font.PLAIN, 11));
        padesButton.setText("PAdES");
        padesButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            padesButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    padesButtonItemStateChanged(evt);
                }
            });

        formatButtonGroup.add(asicsButton);
        asicsButton.setFont(new Font("Arial", Font.PLAIN, 11));
        asicsButton.setText("ASiC-S");
        asicsButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            asicsButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    asicsButtonItemStateChanged(evt);
                }
            });

        GroupLayout formatPanelLayout = new GroupLayout(formatPanel);
        formatPanel.setLayout(formatPanelLayout);
        formatPanelLayout.setHorizontalGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(formatPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addComponent(pkcs7Button)
                       .addComponent(xadesButton)
                       .addComponent(padesButton)
                       .addComponent(asicsButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        formatPanelLayout.setVerticalGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(formatPanelLayout.createSequentialGroup()
                    .addGap(11, 11, 11)
                    .addComponent(pkcs7Button)
                    .addGap(6, 6, 6)
                    .addComponent(xadesButton)
                    .addGap(6, 6, 6)
                    .addComponent(padesButton)
                    .addGap(6, 6, 6)
                    .addComponent(asicsButton)
                    .addContainerGap(30, Short.MAX_VALUE))
        );
        // A 1x1 grid makes the single format sub-panel added later fill the whole area.
        formatParamsPanel.setLayout(new GridLayout(1, 1));

        GroupLayout defaultPanelLayout = new GroupLayout(defaultPanel);
        defaultPanel.setLayout(defaultPanelLayout);
        defaultPanelLayout.setHorizontalGroup(defaultPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(defaultPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(formatPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(6, 6, 6)
                    .addComponent(formatParamsPanel, GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE)
                    .addGap(10, 10, 10))
        );
        defaultPanelLayout.setVerticalGroup(defaultPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(GroupLayout.Alignment.TRAILING, defaultPanelLayout.createSequentialGroup()
                    .addGap(11, 11, 11)
                    .addGroup(defaultPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                       .addComponent(formatParamsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                       .addComponent(formatPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(11, 11, 11))
        );
        // First tab, index 0. setRes2Component retitles it by that index.
        tabbedPane.addTab(" Parametry podpisu", defaultPanel);

        policyIDLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        policyIDLabel.setText("Identyfikator pliktyki: ");
        policyFileLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        policyFileLabel.setText("Plik polityki (skr\u00f3t):");
        policyIDTextField.setFont(new Font("Arial", Font.PLAIN, 11));
        // Read-only, so the hash can only come from selectPolicyFileButtonActionPerformed, never
        // from typing.
        policyFileTextField.setEditable(false);
        policyFileTextField.setFont(new Font("Arial", Font.PLAIN, 11));
        selectPolicyFileButton.setFont(new Font("Arial", Font.PLAIN, 11));
        selectPolicyFileButton.setText("Wska\u017c plik");
        selectPolicyFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectPolicyFileButtonActionPerformed(evt);
            }
        });

        GroupLayout policyPanelLayout = new GroupLayout(policyPanel);
        policyPanel.setLayout(policyPanelLayout);
        policyPanelLayout.setHorizontalGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(policyPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addComponent(policyIDLabel)
                       .addComponent(policyFileLabel))
                    .addGap(4, 4, 4)
                    .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addGroup(policyPanelLayout.createSequentialGroup()
                            .addComponent(policyFileTextField, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                            .addGap(6, 6, 6)
                            .addComponent(selectPolicyFileButton))
                       .addComponent(policyIDTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE))
                    .addGap(10, 10, 10))
        );
        policyPanelLayout.setVerticalGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(policyPanelLayout.createSequentialGroup()
                    .addGap(11, 11, 11)
                    .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                       .addComponent(policyIDLabel)
                       .addComponent(policyIDTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(6, 6, 6)
                    .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                       .addComponent(policyFileLabel)
                       .addComponent(policyFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                       .addComponent(selectPolicyFileButton))
                    .addContainerGap(104, Short.MAX_VALUE))
        );
        // Second tab, index 1.
        tabbedPane.addTab(" Polityka ", policyPanel);

        signatureFolderLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        signatureFolderLabel.setText("Miejsce zapisywania plik\u00f3w z podpisem (*): ");
        signatureFolderTextField.setFont(new Font("Arial", Font.PLAIN, 11));
        signatureFolderButton.setFont(new Font("Arial", Font.PLAIN, 11));
        signatureFolderButton.setText("Wska\u017c katalog");
        signatureFolderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                signatureFolderButtonActionPerformed(evt);
            }
        });

        dataFolderLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        dataFolderLabel.setText("Domy\u015blny katalog z danymi do podpisu: ");
        dataFolderTextField.setFont(new Font("Arial", Font.PLAIN, 11));
        dataFolderButton.setFont(new Font("Arial", Font.PLAIN, 11));
        dataFolderButton.setText("Wska\u017c katalog");
        dataFolderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dataFolderButtonActionPerformed(evt);
            }
        });

        signatureFolderMsgLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        signatureFolderMsgLabel.setText("(*) Nie dotyczy dodawania podpis\u00f3w do istniej\u0105cych plik\u00f3w z podpisami.");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(jPanel5Layout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                            .addComponent(dataFolderTextField, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(dataFolderButton))
                       .addGroup(jPanel5Layout.createSequentialGroup()
                            .addComponent(signatureFolderTextField, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(signatureFolderButton))
                       .addGroup(jPanel5Layout.createSequentialGroup()
                            .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                               .addComponent(dataFolderLabel)
                               .addComponent(signatureFolderLabel)
                               .addComponent(signatureFolderMsgLabel))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(10, 10, 10))
        );
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(jPanel5Layout.createSequentialGroup()
                    .addGap(11, 11, 11)
                    .addComponent(dataFolderLabel)
                    .addGap(6, 6, 6)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                       .addComponent(dataFolderButton)
                       .addComponent(dataFolderTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(6, 6, 6)
                    .addComponent(signatureFolderLabel)
                    .addGap(6, 6, 6)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                       .addComponent(signatureFolderTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                       .addComponent(signatureFolderButton))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 36, Short.MAX_VALUE)
                    .addComponent(signatureFolderMsgLabel)
                    .addGap(11, 11, 11))
        );
        // Third tab, index 2.
        tabbedPane.addTab("Źród\u0142a / wyniki podpisu", jPanel5);

        // The outer layout stacks the checkbox, the certificate panel, then the tab pane. The tab
        // pane is fixed at its preferred height, and the certificate panel takes any spare
        // vertical space.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                     .addComponent(useDefaultCheckBox)
                     .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                    .addComponent(useDefaultCheckBox)
                    .addGap(6, 6, 6)
                    .addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * Stores the checkbox state as the profile's use-default flag, then reloads the widgets.
     * Unchecking shows the profile's own stored values; the inherited ones are not copied over.
     */
    private void useDefaultCheckBoxItemStateChanged(ItemEvent evt) {
        profile.getSignatureProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        params2Components();
    }

    /**
     * Only reachable while a certificate is shown, because setCertificate disables the button when
     * certificateInfo is null.
     */
    private void detailsButtonActionPerformed(ActionEvent evt) {
        DialogFactory.showCertificateInfoDialog(certificateInfo);
    }

    /**
     * The single place that changes certificateInfo. It keeps the label, icon, tooltip and details
     * button in step: all are filled for a certificate and all are cleared for null.
     */
    private void setCertificate(CertificateInfoWrapper certificate){
        certificateInfo = certificate;
        
        if(certificate != null){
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
     * Only ADVISABLE_CERT allows choosing a specific certificate. Every other limitation disables
     * the select button and drops any shown certificate, so components2params stores null for it.
     */
    private void limitationComboBoxItemStateChanged(ItemEvent evt) {
        if(limitationComboBox.getSelectedItem() == CertificateLimitationType.ADVISABLE_CERT){
            selectButton.setEnabled(true);
        } else {
            selectButton.setEnabled(false);
            
            setCertificate(null);
        }
    }

    /**
     * Opens the certificate chooser in signing-certificate mode and shows the chosen certificate.
     */
    private void selectButtonActionPerformed(ActionEvent evt) {
        try {
            String title = ResourceManager.getString(KeyCertDialog.class, "config.signining.title");
            KeyCertDialog keyCertDialog = DialogFactory.getKeyCertDialog(KeyCertDialog.MODE_CERT_FOR_SIG,
               title, new CertificateManager(false));
            
            keyCertDialog.setVisible(true);
            // The result is read as soon as setVisible returns. A null result, such as when
            // nothing was chosen, leaves the current certificate unchanged.
            KeyCertInfo certInfo = keyCertDialog.getCertForSig();

            if (certInfo != null) {
                CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
                setCertificate(factory.createCertificateInfoWrapper(certInfo, false));
            }
        } catch (Exception ex) {
            // Any exception from building or running the dialog is logged and reported to the
            // user. certificateInfo stays as it was.
            logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
            BasicDialogFactory.showMessageDialog(ResourceManager.getString(KeyCertDialog.class, "msg.101"));
        }
    }

    /**
     * Lets the user choose a policy file, then stores the Base64 text of its SHA-1 digest in the
     * read-only hash field. The policy identifier is typed separately.
     */
    private void selectPolicyFileButtonActionPerformed(ActionEvent evt) {
        OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION, SignaturePanel.class.getName(), null);
        dialog.setTitle(ResourceManager.getString(SignaturePanel.class, "selectPolicyFile.dialog.title"));
        dialog.setPreview(false);
        dialog.setVisible(true);
        
        File f = dialog.getSelectedFile();
        // A cancelled dialog or a path that no longer exists leaves the field unchanged.
        if(f != null && f.exists()){
            FileInputStream is = null;
            
            try{
                is = new FileInputStream(f);
                
                // The digest covers the whole file content read from the stream.
                byte[] buffor = CryptoHelper.getPublicProvider().hashMessage(is, SupportedDigestAlgorithm.SHA1);
                String hash = Base64Util.encode(buffor);
                policyFileTextField.setText(hash);
                
            } catch (Exception ex){
                // On a read or hashing failure, the previous hash text stays in the field.
                ex.printStackTrace();
                
            } finally {
                // Closes the stream on every path; a failure while closing is ignored.
                if(is != null)
                    try{ is.close(); }catch(Exception ex){}
            }
        }
    }

    /**
     * Each format button forwards to the shared handler, which decides from the current button
     * selection rather than from the event source.
     */
    private void pkcs7ButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    private void xadesButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    /**
     * Opens a folder chooser that starts at the typed data folder when one is entered. A chosen
     * folder replaces the text with its absolute path; cancelling leaves it unchanged.
     */
    private void dataFolderButtonActionPerformed(ActionEvent evt) {
        OpenFolderDialog dialog;
        if(StringUtil.isEmpty(dataFolderTextField.getText())){
            dialog = FileDialogFactory.getOpenFolderDialog("DefaultSignatureFolder");
        } else {
            dialog = FileDialogFactory.getOpenFolderDialog(new File(dataFolderTextField.getText()), "DefaultSignatureFolder");
        }
        
        dialog.setVisible(true);
        File folder = dialog.getSelectedFolder();
        if(folder != null){
            dataFolderTextField.setText(folder.getAbsolutePath());
        }
    }

    /**
     * Same steps as the data-folder chooser, applied to the signature output folder field.
     */
    private void signatureFolderButtonActionPerformed(ActionEvent evt) {
        OpenFolderDialog dialog;
        if(StringUtil.isEmpty(signatureFolderTextField.getText())){
            dialog = FileDialogFactory.getOpenFolderDialog("DefaultSignatureFolder");
        } else {
            dialog = FileDialogFactory.getOpenFolderDialog(new File(signatureFolderTextField.getText()), "DefaultSignatureFolder");
        }
        
        dialog.setVisible(true);
        File folder = dialog.getSelectedFolder();
        if(folder != null){
            signatureFolderTextField.setText(folder.getAbsolutePath());
        }
    }

    private void padesButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    private void asicsButtonItemStateChanged(ItemEvent evt) {
        formatButtonItemStateChanged(evt);
    }

    /**
     * Rebuilds the format sub-panel and aligns the task template's format with the selected
     * button. DESELECTED events are ignored, so a button switch rebuilds once, on the SELECTED
     * event. A null event forces the rebuild; params2Components uses that.
     */
    private void formatButtonItemStateChanged(ItemEvent evt) {
        if(evt == null || evt.getStateChange() == ItemEvent.SELECTED){
            formatParamsPanel.removeAll();
            
            SignatureProperties prop = profile.getSignatureProperties();
            
            SignatureTask taskTemplate;
            // Uses the same source rule as params2Components and getSignatureTask. While
            // inheriting, the default profile's template is the one whose format is changed.
            if(!profile.isDefaultProfile() && prop.isUseDefaultConfig()){
                SignatureProperties defaultProp = defaultProfile.getSignatureProperties();
                taskTemplate = defaultProp.getSignatureTaskTemplate();
            } else {
                taskTemplate = prop.getSignatureTaskTemplate();
            }
            
            // The format is reset only when it belongs to another family. For example, a template
            // already holding some XAdES type keeps that exact type when XAdES stays selected.
            // Changing to CAdES (PKCS7), PAdES or ASiC-S also resets the commitment type to
            // NOT_SET; changing to XAdES keeps it.
            if(pkcs7Button.isSelected()){
                if(!taskTemplate.getFormat().isPKCS7()){
                    taskTemplate.setFormat(SignatureType.PKCS7);
                    taskTemplate.setCommitmentType(CommitmentType.NOT_SET);
                }
                // The sub-panel receives this instance both as its listener and as its helper.
                // Through the helper it can reach the same template via getSignatureTask.
                formatParamsContentPanel = new SignaturePKSC7Panel(this, this);
            
            } else if(xadesButton.isSelected()){
                if(!taskTemplate.getFormat().isXAdES()){
                    taskTemplate.setFormat(SignatureType.XAdES_BES);
                }
                formatParamsContentPanel = new SignatureXAdESPanel(this, this);
            
            } else if(padesButton.isSelected()){
                if(!taskTemplate.getFormat().isPADES()){
                    taskTemplate.setFormat(SignatureType.PAdES);
                    taskTemplate.setCommitmentType(CommitmentType.NOT_SET);
                }
                formatParamsContentPanel = new SignaturePAdESPanel(this, this);
            
            } else if(asicsButton.isSelected()){
                if(!taskTemplate.getFormat().isASIC()){
                    taskTemplate.setFormat(SignatureType.ASICS_CADES_BES);
                    taskTemplate.setCommitmentType(CommitmentType.NOT_SET);
                }
                formatParamsContentPanel = new SignatureASiCSPanel(this, this);
            }
            
            // removeAll at the start of this method leaves this new panel as the only child of the
            // 1x1 grid.
            formatParamsPanel.add(formatParamsContentPanel);
            // Refreshes the container's look so the newly added sub-panel is drawn.
            formatParamsPanel.updateUI();
            
            // Reports a parameter change with no name after every rebuild.
            taskParamsChange(null);
        }
    }

    @Override
    public void taskParamsChange(String param) {
        
    }

    /**
     * Returns the template that the format sub-panels work on. It uses the same rule as
     * formatButtonItemStateChanged: the default profile's template while inheriting, otherwise the
     * profile's own.
     */
    @Override
    public SignatureTask getSignatureTask() {
        SignatureProperties prop = profile.getSignatureProperties();
            
        SignatureTask taskTemplate;
        if(!profile.isDefaultProfile() && prop.isUseDefaultConfig()){
            SignatureProperties defaultProp = defaultProfile.getSignatureProperties();
            taskTemplate = defaultProp.getSignatureTaskTemplate();
        } else {
            taskTemplate = prop.getSignatureTaskTemplate();
        }
        
        return taskTemplate;
    }
}
