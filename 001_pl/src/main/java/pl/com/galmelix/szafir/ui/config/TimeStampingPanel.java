/*
 * Swing panel that edits the time-stamping settings of one configuration profile: a certificate
 * restriction chosen from a combo box, an optional specific certificate, and a server address and
 * policy. The constructor builds the widgets, swaps in localized texts and the enum combo model,
 * then loads values from the profile with params2Components. components2params writes the shown
 * values back into the profile's TimeStampingProperties. The use-default checkbox, the combo box
 * and the select button re-run parts of the loading logic through their listeners, so widget state
 * always follows from the profile and the combo selection. restoreDefaults resets the profile and
 * reloads the widgets the same way.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TimeStampingProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.util.CertificateLimitationType;
import pl.com.galmelix.szafir.util.CertificateManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.UIHelper;

public class TimeStampingPanel extends AbstractConfigPanel {
	
	private static final Logger logger = Logger.getLogger(SignaturePanel.class.getName());
	
	/** Informacje o certyfikacie wybranym do znakowania czasem. */
	private CertificateInfoWrapper certificateInfo = null;
	
    private ButtonGroup buttonGroup1;
    private JLabel addressLabel;
    private JLabel certIcon;
    private JLabel certInfoLabel;
    private JScrollPane certInfoScrollPane;
    private JPanel certPanel;
    private JComboBox limitationComboBox;
    private JButton detailsButton;
    private JButton selectButton;
    private JTextField policyTextField;
    private JLabel politicsLabel;
    private JPanel serverPanel;
    private JTextField urlTextField;
    private JCheckBox useDefaultCheckBox;

    /**
     * initComponents must run first because every later step dereferences the widgets it creates.
     * setRes2Component must come before params2Components, since loading selects
     * CertificateLimitationType items that exist only in the enum model installed there.
     */
    public TimeStampingPanel(Profile profile, Profile defaultProfile) {
    	super(profile, defaultProfile);
    	
        initComponents();
        setRes2Component();
        detailsButton.setEnabled(false);
        params2Components();
    }

    /**
     * Overwrites the hard-coded Polish texts from initComponents with resource strings. It also
     * replaces the combo's String model with CertificateLimitationType items, which the casts in
     * components2params and the identity check in limitationComboBoxItemStateChanged rely on.
     */
    private void setRes2Component() {
    	useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
    	selectButton.setText(ResourceManager.getString("button.select"));
    	detailsButton.setText(ResourceManager.getString("button.details"));
    	addressLabel.setText(ResourceManager.getString(TimeStampingPanel.class, "address.label")+": ");
    	politicsLabel.setText(ResourceManager.getString(TimeStampingPanel.class, "politics.label")+": ");
    	
    	CertificateLimitationType[] limitationComboBoxModel = {
    			CertificateLimitationType.EVERY_DEFINITE_CERT,
    			CertificateLimitationType.QUALIFIED_CERT,
    			CertificateLimitationType.UNQUALIFIED_CERT,
    			CertificateLimitationType.PERSONAL_CERT,
    			CertificateLimitationType.ADVISABLE_CERT};
    	limitationComboBox.setModel(new DefaultComboBoxModel<CertificateLimitationType>(limitationComboBoxModel));
    	
    	((TitledBorder) certPanel.getBorder()).setTitle(ResourceManager.getString(TimeStampingPanel.class, "certPanel.title"));
    	((TitledBorder) serverPanel.getBorder()).setTitle(ResourceManager.getString(TimeStampingPanel.class, "serverPanel.title"));
    	
		// Both casts hold because initComponents gives each panel a titled border.
		UIHelper.setFontBold((TitledBorder) certPanel.getBorder());
		UIHelper.setFontBold((TitledBorder) serverPanel.getBorder());
    }
    
    /**
     * The only place that keeps the label, icon, tooltip and details button in step with
     * certificateInfo. A null argument clears all three and disables details, so the details
     * dialog is never opened without a certificate.
     */
    private void setCertificate(CertificateInfoWrapper certificate) {
    	certificateInfo = certificate;
    	if (certificate != null) {
    		certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(
    				certificateInfo, 464));
    		certIcon.setIcon(CryptoHelper.getIconForCertificate(certificateInfo.getCertType(),
    				certificateInfo.getCertUsage(), CryptoHelper.CertIconSize.Normal));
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
     * Fills the widgets from the default profile's properties when this is a non-default profile
     * set to use defaults, otherwise from the profile's own properties. In the first case every
     * editable control is disabled.
     */
    private void params2Components() {
    	TimeStampingProperties prop = profile.getTimeStampingProperties();
    	
    	// The default profile never takes the first branch, even if its own flag is set, because
    	// it has nothing to inherit from.
    	if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
    		TimeStampingProperties defaultProp = defaultProfile.getTimeStampingProperties();
    		
    		useDefaultCheckBox.setVisible(true);
    		// Setting the checkbox can fire its item listener, which stores the flag and calls
    		// this method again. The nested call finds the checkbox already in the wanted state,
    		// so no further event fires and the recursion stops after one level.
    		useDefaultCheckBox.setSelected(true);
    		
    		limitationComboBox.setEnabled(false);
    		// The limitation type is stored as an enum ordinal and turned back with values()[n]; a
    		// stored number outside the enum's range throws ArrayIndexOutOfBoundsException here.
    		// The selection can fire limitationComboBoxItemStateChanged, which clears the
    		// certificate for non-ADVISABLE types, so the certificate is set only after this line.
    		limitationComboBox.setSelectedItem(CertificateLimitationType.values()[defaultProp.getLimitationType()]);
    		
    		urlTextField.setEnabled(false);
    		policyTextField.setEnabled(false);
    		
    		// A stored certificate is shown only when the restriction is ADVISABLE_CERT, and any
    		// other type discards it.
    		if (defaultProp.getLimitationType() == CertificateLimitationType.ADVISABLE_CERT.ordinal()) {
    			setCertificate(defaultProp.getCertificate());
    		} else {
    			setCertificate(null);
    		}
    		
    		urlTextField.setText(defaultProp.getServiceURL());
    		policyTextField.setText(defaultProp.getPolicy());
    	} else {
    		// The checkbox is hidden on the default profile and shown on every other profile.
    		useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
    		useDefaultCheckBox.setSelected(false);
    		
    		limitationComboBox.setEnabled(true);
    		limitationComboBox.setSelectedItem(CertificateLimitationType.values()[prop.getLimitationType()]);
    		
    		urlTextField.setEnabled(true);
    		policyTextField.setEnabled(true);
    		
    		if (prop.getLimitationType() == CertificateLimitationType.ADVISABLE_CERT.ordinal()) {
    			setCertificate(prop.getCertificate());
    		} else {
    			setCertificate(null);
    		}
    		
    		urlTextField.setText(prop.getServiceURL());
    		policyTextField.setText(prop.getPolicy());
    	}
    	
    	// Runs the combo handler once more, because setSelectedItem fires no event when the item
    	// is already selected, and the select button state still has to match the checkbox. The
    	// handler ignores its event, so null is accepted.
    	limitationComboBoxItemStateChanged(null);
    }
    
    @Override
	public void components2params() {
    	TimeStampingProperties prop = profile.getTimeStampingProperties();
    	
    	prop.setLimitationType(((CertificateLimitationType) limitationComboBox.getSelectedItem()).ordinal());
    	prop.setCertificate(certificateInfo);
    	prop.setServiceURL(urlTextField.getText());
    	prop.setPolicy(policyTextField.getText());
	}
    
    /**
     * Builds the widgets with Polish placeholder texts and a String combo model. setRes2Component
     * replaces both right after, so these values are never seen once construction is done.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        useDefaultCheckBox = new JCheckBox();
        certPanel = new JPanel();
        selectButton = new JButton();
        limitationComboBox = new JComboBox();
        certIcon = new JLabel();
        detailsButton = new JButton();
        certInfoScrollPane = new JScrollPane();
        certInfoLabel = new JLabel();
        serverPanel = new JPanel();
        addressLabel = new JLabel();
        politicsLabel = new JLabel();
        urlTextField = new JTextField();
        policyTextField = new JTextField();

        setPreferredSize(new Dimension(550, 345));

        useDefaultCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); 
        // Starting selected means the first setSelected(false) in params2Components is a real
        // change and fires the listener.
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("Używaj domyślnej konfiguracji"); 
        useDefaultCheckBox.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
        useDefaultCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        certPanel.setBorder(BorderFactory.createTitledBorder(null, "Certyfikat dla znakowania czasem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        certPanel.setFont(new Font("Arial", Font.PLAIN, 11)); 

        selectButton.setFont(new Font("Arial", Font.PLAIN, 11)); 
        selectButton.setText("Wybierz"); 
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        limitationComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); 
        limitationComboBox.setModel(new DefaultComboBoxModel(new String[] { "Dowolny certyfikat", "Dowolny kwalifikowany certyfikat", "Dowolny niekwalifikowany certyfikat", "Wskazany certyfikat" }));
        limitationComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                limitationComboBoxItemStateChanged(evt);
            }
        });

        certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png"))); 

        detailsButton.setFont(new Font("Arial", Font.PLAIN, 10)); 
        detailsButton.setText("Szczegóły"); 
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        certInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11)); 
        certInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        certInfoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        certInfoScrollPane.setViewportView(certInfoLabel);

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(certPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(certInfoScrollPane, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, certPanelLayout.createSequentialGroup().addComponent(limitationComboBox, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE).addGap(6, 6, 6).addComponent(selectButton)).addGroup(certPanelLayout.createSequentialGroup().addComponent(certIcon).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 405, Short.MAX_VALUE).addComponent(detailsButton))).addGap(10, 10, 10)));
        certPanelLayout.setVerticalGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(certPanelLayout.createSequentialGroup().addGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(selectButton).addComponent(limitationComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(6, 6, 6).addComponent(certInfoScrollPane, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE).addGap(6, 6, 6).addGroup(certPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(certIcon).addComponent(detailsButton))));

        serverPanel.setBorder(BorderFactory.createTitledBorder(null, "Serwer znakowania czasem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        serverPanel.setFont(new Font("Arial", Font.PLAIN, 11)); 

        addressLabel.setFont(new Font("Arial", Font.PLAIN, 11)); 
        addressLabel.setText("Adres:"); 

        politicsLabel.setFont(new Font("Arial", Font.PLAIN, 11)); 
        politicsLabel.setText("Polityka: "); 

        urlTextField.setFont(new Font("Arial", Font.PLAIN, 11)); 

        policyTextField.setFont(new Font("Arial", Font.PLAIN, 11)); 

        GroupLayout serverPanelLayout = new GroupLayout(serverPanel);
        serverPanel.setLayout(serverPanelLayout);
        serverPanelLayout.setHorizontalGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(serverPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(politicsLabel).addComponent(addressLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(policyTextField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE).addComponent(urlTextField, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)).addGap(10, 10, 10)));
        serverPanelLayout.setVerticalGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(serverPanelLayout.createSequentialGroup().addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(urlTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(addressLabel)).addGap(9, 9, 9).addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(politicsLabel).addComponent(policyTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(11, 11, 11)));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Only certPanel stretches vertically; serverPanel keeps its preferred height, and the
        // checkbox row is pinned to the left with a flexible gap.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(useDefaultCheckBox).addContainerGap(387, Short.MAX_VALUE)).addComponent(serverPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(useDefaultCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(serverPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

    }

    /**
     * Stores the new flag in the profile at once rather than waiting for components2params, then
     * reloads every widget so enablement and shown values switch between the profile's and the
     * default profile's settings.
     */
    private void useDefaultCheckBoxItemStateChanged(ItemEvent evt) {
    	profile.getTimeStampingProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
    	
    	params2Components();
    }

    private void detailsButtonActionPerformed(ActionEvent evt) {
        DialogFactory.showCertificateInfoDialog(certificateInfo);
    }

    /**
     * Swing fires this for both the deselected and the selected item on each change, and the event
     * is ignored. The handler only reads the current selection, so repeated calls give the same
     * result. Choosing a type other than ADVISABLE_CERT disables selection and drops any chosen
     * certificate.
     */
    private void limitationComboBoxItemStateChanged(ItemEvent evt) {
    	if (limitationComboBox.getSelectedItem() == CertificateLimitationType.ADVISABLE_CERT) {
            // Selection stays off while defaults are in use, even with ADVISABLE_CERT shown.
            selectButton.setEnabled(!useDefaultCheckBox.isSelected());
        } else {
            selectButton.setEnabled(false);
            setCertificate(null);
        }
    }

    /**
     * Opens the certificate chooser in time-stamping mode and reads the result as soon as
     * setVisible returns, so the choice has to be made by then. A null result keeps the current
     * certificate. Any exception from the dialog or the wrapper factory is logged and reported to
     * the user, and the certificate is left unchanged.
     */
    private void selectButtonActionPerformed(ActionEvent evt) {
        try {
            String title = ResourceManager.getString(KeyCertDialog.class, "config.timestamping.title");
			KeyCertDialog keyCertDialog = DialogFactory.getKeyCertDialog(KeyCertDialog.MODE_CERT_FOR_TS, title, new CertificateManager(false));
			keyCertDialog.setVisible(true);
			KeyCertInfo certInfo = keyCertDialog.getCertForTS();
    		if (certInfo != null) {
    			CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
    			// The chosen KeyCertInfo is wrapped so the display helpers and the saved
    			// properties all work with a CertificateInfoWrapper.
    			setCertificate(factory.createCertificateInfoWrapper(certInfo, false));
    		}
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
            BasicDialogFactory.showMessageDialog(ResourceManager.getString(KeyCertDialog.class, "msg.101"));
        }
    }

	@Override
	public void restoreDefaults() {
		Profile startProfile = ConfigManager.getStartDefaultProfile();
		
		if (profile.isDefaultProfile()) {
			profile.setTimeStampingProperties(startProfile.getTimeStampingProperties());
		} else {
			profile.getTimeStampingProperties().setUseDefaultConfig(true);
		}
		
		params2Components();
	}
}
