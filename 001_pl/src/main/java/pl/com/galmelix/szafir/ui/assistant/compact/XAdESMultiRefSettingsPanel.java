/*
 * Builds the settings panel for one XAdES signature in a verification task, where the user points
 * to the data files for its references, picks the time source used for verification and chooses a
 * target XAdES format. The constructor rejects non-XAdES signatures, builds the Swing components,
 * fills both combo boxes from what the signature carries and from the active profile, and
 * preselects the entries already stored on the VerificationTaskObjectSignature. Choices stay in
 * the components and in userTime until updateObjectSignature copies the time source, user time and
 * target type back. The attachment dialog is the exception: it rewrites the object signature's
 * data map at once. timeSourceComboBoxItemStateChanged keeps the user time field, its button and
 * userTime in step with the selected time source.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.TechComponentPropertiesView;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.swing.dialog.DateTimeDialog;

/**
 * Settings panel for XAdES signatures that may carry several references; it relies on the object
 * signature and listener map handled by AbstractSettingsPanel.
 */
public class XAdESMultiRefSettingsPanel extends AbstractSettingsPanel {

	/**
	 * Time sources offered for this signature, built once in the constructor; its contents depend
	 * on which times the signature actually carries.
	 */
	private DefaultComboBoxModel timeSourceModel = null;

	/**
	 * Time shown in the user time field and written back by updateObjectSignature; null while
	 * SYSTEM_TIME is selected.
	 */
	private Date userTime = null;

	public XAdESMultiRefSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
		super(objectSignature, buttonStateListenerMap);

		SignatureType signatureType = objectSignature.getSignature()
		        .getSignatureType();
		// The check runs before any component is built, so a non-XAdES signature fails fast with
		// the type name in the message.
		if (!signatureType.isXAdES()) {
			throw new IllegalArgumentException("SignatureType is "
			        + signatureType.name());
		}

		// initComponents must run first, because setRes2Component and the rest of the constructor
		// use the components and titled borders it creates.
		initComponents();
		setRes2Component();

		SignatureWrapper signature = objectSignature.getSignature();

		signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(
		        signature, INFO_WIDTH));

		List<ReferenceWrapper> referenceList = signature
		        .getReferenceWrappers();
		List<String> refKeyDataList = VerificationTaskHelper
		        .getReferenceDataKeyKeyList(referenceList);
		// The attachment button only makes sense when at least one reference has a data key to
		// resolve; with an empty key list it stays disabled.
		if (!refKeyDataList.isEmpty()) {
			attachmentButton.setEnabled(true);
			// Red text marks that not all referenced data has been supplied yet; changeButtonState
			// repaints it after the attachment dialog changes the data map.
			if (getObjectSignature().isCompleteData()) {
				attachmentButton.setForeground(Color.BLACK);
			} else {
				attachmentButton.setForeground(Color.RED);
			}
		} else {
			attachmentButton.setEnabled(false);
		}

		// DefaultComboBoxModel selects the first element added, so that entry is the default when
		// the stored time source is not offered.
		timeSourceModel = new DefaultComboBoxModel();

		// TIMESTAMP is offered only when the timestamp and its time are both non-null, which lets
		// the TIMESTAMP branch of the item handler dereference them without a check.
		if ((signature.getSignatureTimeStamp() != null)
		        && (signature.getSignatureTimeStamp().getTimeStampTime() != null)) {
			timeSourceModel.addElement(TimeSource.TIMESTAMP);
		}
		// SYSTEM_TIME and USER_TIME are always offered. For example, a signature with a signing
		// time but no timestamp yields SYSTEM_TIME, USER_TIME, SIGNING_TIME, and SYSTEM_TIME is
		// preselected by default.
		timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
		timeSourceModel.addElement(TimeSource.USER_TIME);
		
		if (signature.getSigningTime() != null) {
			timeSourceModel.addElement(TimeSource.SIGNING_TIME);
		}

		timeSourceComboBox.setModel(timeSourceModel);

		// Selects the stored time source if it is in the model; otherwise the model's default
		// selection stays. setSelectedIndex on a new index fires the item listener, which already
		// sets userTime.
		for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
			TimeSource timeSource = (TimeSource) timeSourceComboBox.getModel()
			        .getElementAt(i);
			if (timeSource.equals(objectSignature.getTimeSource())) {
				timeSourceComboBox.setSelectedIndex(i);
				break;
			}
		}

		// Overwrites whatever the item listener set, so the stored user time is the starting value
		// before the explicit handler call at the end of the constructor.
		userTime = objectSignature.getUserTime();

		DefaultComboBoxModel formatModel = null;

		ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
		TechComponentPropertiesView prop = profile.getTechComponentProperties();
		// With no complete providers configured, only the label entry is offered, whatever the
		// signature type, so the target stays at XAdES-BES.
		if (prop.getProviderCompleteCount() <= 0) {
			String label0 = ResourceManager.getString(XAdESSettingsPanel.class,
			        "formatComboBox.model.0");
			formatModel = new DefaultComboBoxModel(new Object[] { label0 });

		} else if (signatureType.equals(SignatureType.XAdES_A)) {
			formatModel = new DefaultComboBoxModel();
			formatComboBox.setEnabled(false);

		} else if (signatureType.equals(SignatureType.XAdES_C)) {
			// Each lower form is offered its label entry plus every higher form in the order T, C,
			// A. For example, an XAdES-T signature gets the label, XAdES_C and XAdES_A.
			String label0 = ResourceManager.getString(XAdESSettingsPanel.class,
			        "formatComboBox.model.0");
			formatModel = new DefaultComboBoxModel(new Object[] { label0,
			        SignatureType.XAdES_A });

		} else if (signatureType.equals(SignatureType.XAdES_T)) {
			String label0 = ResourceManager.getString(XAdESSettingsPanel.class,
			        "formatComboBox.model.0");
			formatModel = new DefaultComboBoxModel(new Object[] { label0,
			        SignatureType.XAdES_C, SignatureType.XAdES_A });

		} else if (signatureType.equals(SignatureType.XAdES_BES)) {
			String label0 = ResourceManager.getString(XAdESSettingsPanel.class,
			        "formatComboBox.model.0");
			formatModel = new DefaultComboBoxModel(new Object[] { label0,
			        SignatureType.XAdES_T, SignatureType.XAdES_C,
			        SignatureType.XAdES_A });
		}

		// The label strings are looked up under XAdESSettingsPanel keys, so both panels show the
		// same texts.
		formatComboBox.setModel(formatModel);

		// Non-SignatureType entries are the label. For example, with the XAdES-T list and a stored
		// target of XAdES_C, index 1 is selected, and with a target of XAdES_BES, index 0 is
		// selected.
		for (int i = 0; i < formatComboBox.getModel().getSize(); i++) {
			Object formatObject = formatComboBox.getModel().getElementAt(i);
			if (formatObject instanceof SignatureType) {
				SignatureType type = (SignatureType) formatObject;
				if (type.equals(objectSignature.getTargetSignatureType())) {
					formatComboBox.setSelectedIndex(i);
					break;
				}
			} else {
				// the "no change" label entry stands for XAdES-BES
				if (objectSignature.getTargetSignatureType().equals(
				        SignatureType.XAdES_BES)) {
					formatComboBox.setSelectedIndex(i);
					break;
				}
			}
		}

		// Called with null to bring the user time field and button in line with the final
		// selection, because no item event fires when the selection did not change.
		timeSourceComboBoxItemStateChanged(null);
	}

	/**
	 * Replaces the hard-coded captions and border titles set in initComponents with texts from
	 * ResourceManager; the casts rely on initComponents having installed TitledBorders.
	 */
	private void setRes2Component() {
		attachmentButton.setText(ResourceManager.getString(
		        XAdESMultiRefSettingsPanel.class, "dataFiles.button"));
		// This text comes from a shared key that is not tied to any class, unlike the other
		// lookups here.
		userTimeButton.setText(ResourceManager.getString("button.edit"));

		((TitledBorder) signatureInfoPanel.getBorder())
		        .setTitle(ResourceManager.getString(
		                AbstractSettingsPanel.class, "signatureInfoPanel"));
		((TitledBorder) dataPanel.getBorder()).setTitle(ResourceManager
		        .getString(AbstractSettingsPanel.class, "dataPanel"));
		((TitledBorder) timeSourcePanel.getBorder())
		        .setTitle(ResourceManager.getString(
		                AbstractSettingsPanel.class, "timeSourcePanel"));
		((TitledBorder) xadesFormatPanel.getBorder())
		        .setTitle(ResourceManager.getString(
		                XAdESSettingsPanel.class, "formatPanel"));
	}

	/**
	 * Copies the panel's choices into the object signature; until this runs, time source, user
	 * time and format changes exist only in this panel.
	 */
	@Override
	public void updateObjectSignature() {
		VerificationTaskObjectSignature objectSignature = getObjectSignature();
		objectSignature.setTimeSource((TimeSource) timeSourceComboBox
		        .getSelectedItem());
		objectSignature.setUserTime(userTime);

		// The label entry maps to XAdES_BES. With the empty XAdES-A model getSelectedItem is null,
		// which also takes the XAdES_BES branch.
		Object formatObject = formatComboBox.getSelectedItem();
		if (formatObject instanceof SignatureType) {
			objectSignature.setTargetSignatureType((SignatureType) formatObject);
		} else {
			objectSignature.setTargetSignatureType(SignatureType.XAdES_BES);
		}
	}

	
    /**
     * Creates and lays out the four titled sections top to bottom: signature info, signed data,
     * time source and XAdES format. The listeners wired here call the handler methods below.
     */
    private void initComponents() {

        signatureInfoPanel = new javax.swing.JPanel();
        signatureInfoScrollPane = new javax.swing.JScrollPane();
        signatureInfoLabel = new javax.swing.JLabel();
        dataPanel = new javax.swing.JPanel();
        attachmentButton = new javax.swing.JButton();
        timeSourcePanel = new javax.swing.JPanel();
        timeSourceComboBox = new javax.swing.JComboBox();
        userTimeTextField = new javax.swing.JTextField();
        userTimeButton = new javax.swing.JButton();
        xadesFormatPanel = new javax.swing.JPanel();
        formatComboBox = new javax.swing.JComboBox();

        // Minimum and preferred size are both 295 by 375 pixels; only the signature info section
        // grows vertically in the layout below.
        setMinimumSize(new java.awt.Dimension(295, 375));
        setPreferredSize(new java.awt.Dimension(295, 375));

        // This title and the other border titles below are replaced by setRes2Component right
        // after this method returns.
        signatureInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Informacje o podpisie", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", java.awt.Font.PLAIN, 11)));

        signatureInfoScrollPane.setBorder(null);

        signatureInfoLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        signatureInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        signatureInfoLabel.setText("Info");
        signatureInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        signatureInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 4, 4));
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        javax.swing.GroupLayout signatureInfoPanelLayout = new javax.swing.GroupLayout(signatureInfoPanel);
        signatureInfoPanel.setLayout(signatureInfoPanelLayout);
        signatureInfoPanelLayout.setHorizontalGroup(
            signatureInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
        );
        signatureInfoPanelLayout.setVerticalGroup(
            signatureInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
        );

        dataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Podpisane dane", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", java.awt.Font.PLAIN, 11)));

        attachmentButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        attachmentButton.setText("Wskaż załączniki");
        attachmentButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                attachmentButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout dataPanelLayout = new javax.swing.GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, dataPanelLayout.createSequentialGroup()
                .addContainerGap(138, Short.MAX_VALUE)
                .addComponent(attachmentButton)
                .addGap(10, 10, 10))
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(attachmentButton, javax.swing.GroupLayout.Alignment.TRAILING)
        );

        timeSourcePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Źródło czasu do weryfikacji", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", java.awt.Font.PLAIN, 11)));

        timeSourceComboBox.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        // The constructor replaces this model with timeSourceModel, and the handler casts the
        // selection to TimeSource only after that.
        timeSourceComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        timeSourceComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                timeSourceComboBoxItemStateChanged(evt);
            }
        });

        // The field is read-only, so the user time can only be changed through userTimeButton and
        // the date dialog.
        userTimeTextField.setEditable(false);
        userTimeTextField.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));

        userTimeButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        userTimeButton.setText("Zmień");
        userTimeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userTimeButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout timeSourcePanelLayout = new javax.swing.GroupLayout(timeSourcePanel);
        timeSourcePanel.setLayout(timeSourcePanelLayout);
        timeSourcePanelLayout.setHorizontalGroup(
            timeSourcePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(timeSourcePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, timeSourcePanelLayout.createSequentialGroup()
                        .addComponent(userTimeTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                        .addGap(6, 6, 6)
                        .addComponent(userTimeButton))
                    .addComponent(timeSourceComboBox, 0, 243, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        timeSourcePanelLayout.setVerticalGroup(
            timeSourcePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addComponent(timeSourceComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addGroup(timeSourcePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(userTimeButton)
                    .addComponent(userTimeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        xadesFormatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opcje XAdES", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", java.awt.Font.PLAIN, 11)));

        // The constructor replaces this model with one built from the signature type and the
        // active profile.
        formatComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "bez zmian", "XAdES-T", "XAdES-C" }));

        javax.swing.GroupLayout xadesFormatPanelLayout = new javax.swing.GroupLayout(xadesFormatPanel);
        xadesFormatPanel.setLayout(xadesFormatPanelLayout);
        xadesFormatPanelLayout.setHorizontalGroup(
            xadesFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(xadesFormatPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(formatComboBox, 0, 243, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        xadesFormatPanelLayout.setVerticalGroup(
            xadesFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(formatComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(xadesFormatPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dataPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(signatureInfoPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeSourcePanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(signatureInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timeSourcePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesFormatPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }

    /**
     * Lets the user map each reference data key to a resource, starting from the current map of
     * the object signature.
     */
    private void attachmentButtonActionPerformed(
            java.awt.event.ActionEvent evt) {
		List<String> refKeyDataList = VerificationTaskHelper
		        .getReferenceDataKeyKeyList(getObjectSignature().getSignature()
		                .getReferenceWrappers());
		// getResult is read right after setVisible returns, so the flow relies on setVisible
		// blocking until the dialog closes.
		EnvelopedAttachmentDialog dialog = new EnvelopedAttachmentDialog(MainFrameFactory
		        .getMainFrame(), refKeyDataList, getObjectSignature()
		        .getDataForSignMap());
		dialog.setVisible(true);

		Map<String, ResourceIdentifier> result = dialog.getResult();
		// A null result leaves the data map as it was.
		if (result != null) {
			Map<String, ResourceIdentifier> dataForSignMap = getObjectSignature().getDataForSignMap();
			// The map is cleared and refilled in place rather than replaced, so the object
			// signature keeps the same map instance and entries missing from the result are
			// dropped.
			dataForSignMap.clear();
			dataForSignMap.putAll(result);

			changeButtonState();
		}
	}


    /**
     * Opens the date-time dialog on the time in the field and stores the chosen time in userTime
     * only; the object signature gets it later, in updateObjectSignature.
     */
    private void userTimeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Date tmpTime;
        // The text uses the same pattern the panel writes, with a 24-hour clock, so a value shown
        // by this panel parses back to the same second.
        try {
            tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(),
                    "yyyy-MM-dd HH:mm:ss");

        } catch (Exception ex) {
            // Any parse failure, such as an empty field, starts the dialog at the current time.
            tmpTime = new Date();
        }
        DateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);
        dialog.setVisible(true);

        // A null result leaves the field and userTime unchanged.
        tmpTime = dialog.getDateTime();
        if (tmpTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(tmpTime,
                    "yyyy-MM-dd HH:mm:ss"));
            userTime = tmpTime;
        }
    }


    /**
     * Ignores the event and reads the current selection, which is why the constructor can call it
     * with null.
     */
    private void timeSourceComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        TimeSource timeSource = (TimeSource) timeSourceComboBox
                .getSelectedItem();

        // System time needs no stored value, so userTime is cleared and both controls are
        // disabled.
        if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
            userTimeTextField.setEnabled(false);
            userTimeButton.setEnabled(false);
            userTime = null;
        } else {
            userTimeTextField.setEnabled(true);

            // Switching back to USER_TIME restores the stored user time from the object signature,
            // not a time picked earlier in this panel but not yet saved.
            if (timeSource.equals(TimeSource.USER_TIME)) {
                userTime = getObjectSignature().getUserTime();
                userTimeButton.setEnabled(true);
            } else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
                // Signing time and timestamp time come from the signature and cannot be edited, so
                // the button is disabled.
                userTime = getObjectSignature().getSignature()
                        .getSigningTime();
                userTimeButton.setEnabled(false);
            } else if (timeSource.equals(TimeSource.TIMESTAMP)) {
                userTime = getObjectSignature().getSignature()
                        .getSignatureTimeStamp().getTimeStampTime();
                userTimeButton.setEnabled(false);
            }

            // When no time is available, the current time is used so the field never stays empty
            // for a non-system source.
            if (userTime == null) {
                userTime = new Date();
            }
        }
        // Only SYSTEM_TIME reaches this with null, which blanks the field.
        if (userTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(userTime,
                    "yyyy-MM-dd HH:mm:ss"));
        } else {
            userTimeTextField.setText(null);
        }
    }


	/**
	 * Runs the shared button update first, then recolours the attachment button from the current
	 * completeness of the data.
	 */
	@Override
	protected void changeButtonState() {
		super.changeButtonState();

		if (getObjectSignature().isCompleteData()) {
			attachmentButton.setForeground(Color.BLACK);
		} else {
			attachmentButton.setForeground(Color.RED);
		}
	}

	/**
	 * Components created in initComponents; the constructor and handlers use them only after that
	 * call.
	 */
	private javax.swing.JButton attachmentButton;
	private javax.swing.JPanel dataPanel;
	private javax.swing.JComboBox formatComboBox;
	private javax.swing.JLabel signatureInfoLabel;
	private javax.swing.JPanel signatureInfoPanel;
	private javax.swing.JScrollPane signatureInfoScrollPane;
	private javax.swing.JComboBox timeSourceComboBox;
	private javax.swing.JPanel timeSourcePanel;
	private javax.swing.JButton userTimeButton;
	private javax.swing.JTextField userTimeTextField;
	private javax.swing.JPanel xadesFormatPanel;

}
