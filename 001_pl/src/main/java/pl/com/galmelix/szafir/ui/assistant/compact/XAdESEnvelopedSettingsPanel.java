/*
 * Builds a settings panel for verifying one enveloped XAdES signature, and writes the user's
 * choices back into the VerificationTaskObjectSignature it was given. The constructor builds the
 * widgets and sets their text. It then fills the time-source and target-format combo boxes from
 * the signature and the active profile, and preselects whatever the object signature already
 * holds. The attachment button, the user-time button and the time-source listener change panel
 * state while the dialog is open. Only updateObjectSignature copies the time source, the userTime
 * field and the chosen format back into the object signature.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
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

public class XAdESEnvelopedSettingsPanel extends AbstractSettingsPanel {
    
    private static final long serialVersionUID = 138909805487524391L;

    
    /**
     * Holds the time sources this signature can offer; it is built in the constructor and then
     * installed as timeSourceComboBox's model.
     */
    private DefaultComboBoxModel timeSourceModel = null;
    /**
     * Time the panel will store as the user time: null for SYSTEM_TIME, otherwise the time derived
     * from the selected source or picked in the date dialog.
     */
    private Date userTime = null;
    
    /**
     * Accepts only XAdES signature types and throws IllegalArgumentException for any other type.
     * Construction order matters: initComponents must create the widgets before setRes2Component
     * and the model setup touch them.
     */
    public XAdESEnvelopedSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
        super(objectSignature, buttonStateListenerMap);
        
        SignatureType signatureType = objectSignature.getSignature().getSignatureType();
        if (!signatureType.isXAdES()) {
            throw new IllegalArgumentException("SignatureType is " + signatureType.name());
        }
        
        initComponents();
        setRes2Component();
        
        SignatureWrapper signature = objectSignature.getSignature();
        // INFO_WIDTH comes from the superclass and bounds the width of the HTML summary shown in
        // the scrollable label.
        signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, INFO_WIDTH));

        List<ReferenceWrapper> attachmentMap = signature.getReferenceWrappers();
        List<String> attachmentKeyList = VerificationTaskHelper.getAttachmentKeyList(attachmentMap);
        // The button is usable only when the signature references at least one attachment key. Red
        // text marks that the attachment data is not yet complete; changeButtonState repaints it
        // after each dialog edit.
        if (!attachmentKeyList.isEmpty()) {
            attachmentButton.setEnabled(true);
            
            if (getObjectSignature().isCompleteData()) {
                attachmentButton.setForeground(Color.BLACK);
            } else {
                attachmentButton.setForeground(Color.RED);
            }
        } else {
            attachmentButton.setEnabled(false);
        }
        
        // Each signature gets its own model with a fixed order. TIMESTAMP comes first, and only if
        // a timestamp with a time exists; SYSTEM_TIME and USER_TIME are always present;
        // SIGNING_TIME is added only when a signing time is set. For example, a signature with a
        // timestamp but no signing time gives [TIMESTAMP, SYSTEM_TIME, USER_TIME].
        timeSourceModel = new DefaultComboBoxModel();
        if (signature.getSignatureTimeStamp() != null && signature.getSignatureTimeStamp().getTimeStampTime() != null) {
            timeSourceModel.addElement(TimeSource.TIMESTAMP);
        }
        timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
        timeSourceModel.addElement(TimeSource.USER_TIME);
        if (signature.getSigningTime() != null) {
            timeSourceModel.addElement(TimeSource.SIGNING_TIME);
        }
        timeSourceComboBox.setModel(timeSourceModel);
        
        // Selects the stored time source if the model offers it. Otherwise the selection stays on
        // the first entry, which DefaultComboBoxModel selects when the first element is added.
        // setSelectedIndex can fire the item listener before userTime is assigned below.
        for (int i=0; i<timeSourceComboBox.getModel().getSize(); i++) {
            TimeSource timeSource = (TimeSource) timeSourceComboBox.getModel().getElementAt(i);
            if (timeSource.equals(objectSignature.getTimeSource())) {
                timeSourceComboBox.setSelectedIndex(i);
                break;
            }
        }
        // This value is recalculated by the listener call at the end of the constructor, so the
        // final userTime depends on the selected source.
        userTime = objectSignature.getUserTime();
        
        DefaultComboBoxModel formatModel = null;
        
        // Target-format choices depend on the profile's provider-complete count and the current
        // signature type. Each list offers the label entry followed by only the stronger forms.
        // For example, XAdES_T gives [label, XAdES_C, XAdES_A].
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
        TechComponentPropertiesView prop = profile.getTechComponentProperties();
        // With no provider-complete count, only the label entry is offered, so the format cannot
        // be raised.
        if (prop.getProviderCompleteCount() <= 0) {
            // The label text is looked up under XAdESSettingsPanel's resource keys, not this
            // class's.
            String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
            formatModel = new DefaultComboBoxModel(new Object[]{label0});
            
        } else if (signatureType.equals(SignatureType.XAdES_A)) {
            // XAdES_A gets an empty model and a disabled combo. getSelectedItem then returns null,
            // which updateObjectSignature stores as XAdES_BES.
            formatModel = new DefaultComboBoxModel();
            formatComboBox.setEnabled(false);
            
        } else if (signatureType.equals(SignatureType.XAdES_C)) {
            String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
            formatModel = new DefaultComboBoxModel(new Object[]{
                        label0, 
                        SignatureType.XAdES_A
                    });
            
        } else if (signatureType.equals(SignatureType.XAdES_T)) {
            String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
            formatModel = new DefaultComboBoxModel(new Object[]{
                        label0, 
                        SignatureType.XAdES_C, 
                        SignatureType.XAdES_A
                    });
            
        } else if (signatureType.equals(SignatureType.XAdES_BES)) {
            String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
            formatModel = new DefaultComboBoxModel(new Object[]{
                        label0, 
                        SignatureType.XAdES_T, 
                        SignatureType.XAdES_C, 
                        SignatureType.XAdES_A
                    });
        }
        
        // For an XAdES type not matched above, formatModel is still null when it is installed
        // here.
        formatComboBox.setModel(formatModel);
        
        // Maps the stored target type back to a row. SignatureType rows match by equality, and the
        // non-SignatureType label row matches when the target is XAdES_BES. For example, with an
        // XAdES_T signature and target XAdES_C, row 0 is skipped and row 1 is selected. If nothing
        // matches, such as a target equal to the current type, the first row stays selected.
        for (int i=0; i<formatComboBox.getModel().getSize(); i++) {
            Object formatObject = formatComboBox.getModel().getElementAt(i);
            if (formatObject instanceof SignatureType) {
                SignatureType type = (SignatureType) formatObject;
                if (type.equals(objectSignature.getTargetSignatureType())) {
                    formatComboBox.setSelectedIndex(i);
                    break;
                }
                
            } else {
                if (objectSignature.getTargetSignatureType().equals(SignatureType.XAdES_BES)) {
                    formatComboBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        
        // Runs the time-source handler once so the user-time field, its button and userTime agree
        // with the preselected source. The handler ignores its event argument, so null is
        // accepted.
        timeSourceComboBoxItemStateChanged(null);
    }
    
    /**
     * Replaces the text set in initComponents with resource strings. The titled borders are cast
     * to TitledBorder, which holds because initComponents creates each of these panel borders with
     * createTitledBorder.
     */
    private void setRes2Component() {
        attachmentButton.setText(ResourceManager.getString(XAdESEnvelopedSettingsPanel.class, "attachments.button"));
        userTimeButton.setText(ResourceManager.getString("button.edit"));

        ((TitledBorder) signatureInfoPanel.getBorder()).setTitle(
                ResourceManager.getString(AbstractSettingsPanel.class, "signatureInfoPanel"));
        ((TitledBorder) dataPanel.getBorder()).setTitle(
                ResourceManager.getString(XAdESEnvelopedSettingsPanel.class, "dataPanel"));
        ((TitledBorder) timeSourcePanel.getBorder()).setTitle(
                ResourceManager.getString(AbstractSettingsPanel.class, "timeSourcePanel"));
        ((TitledBorder) xadesFormatPanel.getBorder()).setTitle(
                ResourceManager.getString(XAdESSettingsPanel.class, "formatPanel"));
    }
    
    /**
     * Copies the panel state into the object signature. The time source is the current selection.
     * userTime is whatever the panel last derived or picked, and it is null when SYSTEM_TIME was
     * last chosen. Any selection that is not a SignatureType, including the label row and null,
     * becomes XAdES_BES.
     */
    @Override
    public void updateObjectSignature() {
        VerificationTaskObjectSignature objectSignature = getObjectSignature();
        
        objectSignature.setTimeSource((TimeSource) timeSourceComboBox.getSelectedItem());
        objectSignature.setUserTime(userTime);
        
        Object formatObject = formatComboBox.getSelectedItem();
        if (formatObject instanceof SignatureType) {
            objectSignature.setTargetSignatureType((SignatureType) formatObject);
        } else {
            objectSignature.setTargetSignatureType(SignatureType.XAdES_BES);
        }
    }
    
    // Variables declaration - do not modify
    private JButton attachmentButton;
    private JPanel dataPanel;
    private JComboBox formatComboBox;
    private JLabel signatureInfoLabel;
    private JPanel signatureInfoPanel;
    private JScrollPane signatureInfoScrollPane;
    private JComboBox timeSourceComboBox;
    private JPanel timeSourcePanel;
    private JButton userTimeButton;
    private JTextField userTimeTextField;
    private JPanel xadesFormatPanel;
    // End of variables declaration
    
    private void initComponents() {

        signatureInfoPanel = new JPanel();
        signatureInfoScrollPane = new JScrollPane();
        signatureInfoLabel = new JLabel();
        dataPanel = new JPanel();
        attachmentButton = new JButton();
        timeSourcePanel = new JPanel();
        timeSourceComboBox = new JComboBox();
        userTimeTextField = new JTextField();
        userTimeButton = new JButton();
        xadesFormatPanel = new JPanel();
        formatComboBox = new JComboBox();

        // Minimum and preferred size are both 295 by 375 pixels, which fixes the panel's default
        // footprint inside the assistant.
        setMinimumSize(new Dimension(295, 375));
        setPreferredSize(new Dimension(295, 375));

        signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Informacje o podpisie", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        signatureInfoScrollPane.setBorder(null);

        signatureInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        signatureInfoLabel.setText("Info");
        signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        // The label sits inside a borderless scroll pane, so a long HTML signature summary scrolls
        // instead of growing the panel.
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
        signatureInfoPanel.setLayout(signatureInfoPanelLayout);
        signatureInfoPanelLayout.setHorizontalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
        );
        signatureInfoPanelLayout.setVerticalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
        );

        dataPanel.setBorder(BorderFactory.createTitledBorder(null, "Zał\u0105czniki", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        attachmentButton.setFont(new Font("Arial", Font.PLAIN, 11));
        attachmentButton.setText("Wskaż załączniki");
        // Clicks are forwarded to attachmentButtonActionPerformed, which edits the enveloped
        // attachment map.
        attachmentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                attachmentButtonActionPerformed(evt);
            }
        });

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, dataPanelLayout.createSequentialGroup()
                .addContainerGap(138, Short.MAX_VALUE)
                .addComponent(attachmentButton)
                .addGap(10, 10, 10))
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(attachmentButton)
        );

        timeSourcePanel.setBorder(BorderFactory.createTitledBorder(null, "Źródło czasu do weryfikacji", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        timeSourceComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // This model is replaced in the constructor by timeSourceModel, which holds TimeSource
        // values; the listener casts the selection to TimeSource.
        timeSourceComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Fires on every item event for the combo box. The handler reacts only to the current
        // selection, not to the event's state.
        timeSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                timeSourceComboBoxItemStateChanged(evt);
            }
        });

        // The user-time field is read-only. Its text changes only through the dialog or the
        // time-source handler, and it is parsed back when the dialog opens.
        userTimeTextField.setEditable(false);
        userTimeTextField.setFont(new Font("Arial", Font.PLAIN, 11));

        userTimeButton.setFont(new Font("Arial", Font.PLAIN, 11));
        userTimeButton.setText("Zmień");
        userTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                userTimeButtonActionPerformed(evt);
            }
        });

        GroupLayout timeSourcePanelLayout = new GroupLayout(timeSourcePanel);
        timeSourcePanel.setLayout(timeSourcePanelLayout);
        timeSourcePanelLayout.setHorizontalGroup(
            timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, timeSourcePanelLayout.createSequentialGroup()
                        .addComponent(userTimeTextField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                        .addGap(6, 6, 6)
                        .addComponent(userTimeButton))
                    .addComponent(timeSourceComboBox, 0, 243, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        timeSourcePanelLayout.setVerticalGroup(
            timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addComponent(timeSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addGroup(timeSourcePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userTimeButton)
                    .addComponent(userTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        xadesFormatPanel.setBorder(BorderFactory.createTitledBorder(null, "Opcje XAdES", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        formatComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        formatComboBox.setModel(new DefaultComboBoxModel(new String[] { "bez zmian", "XAdES-T", "XAdES-C" }));

        GroupLayout xadesFormatPanelLayout = new GroupLayout(xadesFormatPanel);
        xadesFormatPanel.setLayout(xadesFormatPanelLayout);
        xadesFormatPanelLayout.setHorizontalGroup(
            xadesFormatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(xadesFormatPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(formatComboBox, 0, 243, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        xadesFormatPanelLayout.setVerticalGroup(
            xadesFormatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(formatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // Stacks the four sub-panels vertically. Only the signature-info panel may stretch
        // vertically; the attachment, time-source and format panels keep their preferred heights.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(xadesFormatPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(signatureInfoPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeSourcePanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timeSourcePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesFormatPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }
    
    /**
     * Opens the attachment dialog with the signature's attachment keys and the current enveloped
     * map, then reads the result after setVisible returns. A null result leaves the map untouched.
     * Otherwise the map is cleared and refilled in place, so the object signature keeps the same
     * map instance, and the button colour is then refreshed.
     */
    private void attachmentButtonActionPerformed(ActionEvent evt) {
        List<String> attachmentKeyList = VerificationTaskHelper.getAttachmentKeyList(getObjectSignature().getSignature().getReferenceWrappers());
        EnvelopedAttachmentDialog dialog = new EnvelopedAttachmentDialog(MainFrameFactory.getMainFrame(), attachmentKeyList, getObjectSignature().getEnvelopedAttachmentMap());
        dialog.setVisible(true);
        Map<String, ResourceIdentifier> result = dialog.getResult();
        if (result != null) {
            Map<String, ResourceIdentifier> envelopedAttachmentMap = getObjectSignature().getEnvelopedAttachmentMap();
            envelopedAttachmentMap.clear();
            envelopedAttachmentMap.putAll(result);
            
            changeButtonState();
        }
    }    
    
    /**
     * Seeds the date dialog with the time shown in the field, parsed as yyyy-MM-dd HH:mm:ss. Any
     * parse failure, such as empty text, falls back to the current time. A null dialog result
     * leaves both the field and userTime unchanged. Otherwise the field is reformatted and
     * userTime is replaced.
     */
    private void userTimeButtonActionPerformed(ActionEvent evt) {
        Date tmpTime;
        try {
            tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception ex) {
            tmpTime = new Date();
        }
        DateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);
        dialog.setVisible(true);
        
        tmpTime = dialog.getDateTime();
        if (tmpTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
            userTime = tmpTime;
        }
    }
    
    /**
     * Derives userTime and enables or disables controls from the selected source. SYSTEM_TIME
     * disables the field and button and clears userTime. USER_TIME reloads the stored user time
     * and enables editing. SIGNING_TIME and TIMESTAMP show the signature's own time read-only.
     */
    private void timeSourceComboBoxItemStateChanged(ItemEvent evt) {
        TimeSource timeSource = (TimeSource) timeSourceComboBox.getSelectedItem();
        if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
            userTimeTextField.setEnabled(false);
            userTimeButton.setEnabled(false);
            userTime = null;
            
        } else {
            userTimeTextField.setEnabled(true);
            if (timeSource.equals(TimeSource.USER_TIME)) {
                // Switching back to USER_TIME reloads the time stored in the object signature, not
                // a value picked earlier in this dialog session.
                userTime = getObjectSignature().getUserTime();
                userTimeButton.setEnabled(true);
                
            } else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
                userTime = getObjectSignature().getSignature().getSigningTime();
                userTimeButton.setEnabled(false);
                
            } else if (timeSource.equals(TimeSource.TIMESTAMP)) {
                // The timestamp chain is dereferenced without a null check. The TIMESTAMP entry is
                // only added to the model when both the timestamp and its time are non-null.
                userTime = getObjectSignature().getSignature().getSignatureTimeStamp().getTimeStampTime();
                userTimeButton.setEnabled(false);
                
            }
            // Any non-system source without a time falls back to the current time. After this
            // block userTime is therefore non-null for every source except SYSTEM_TIME.
            if (userTime == null) {
                userTime = new Date();
            }
        }
        
        // The null branch is reached only for SYSTEM_TIME and empties the field. Every other
        // source shows its time as yyyy-MM-dd HH:mm:ss.
        if (userTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        } else {
            userTimeTextField.setText(null);
        }
    }
    
    /**
     * Runs the superclass button-state update first, then recolours the attachment button: black
     * when the object signature reports complete data, red otherwise.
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
}
