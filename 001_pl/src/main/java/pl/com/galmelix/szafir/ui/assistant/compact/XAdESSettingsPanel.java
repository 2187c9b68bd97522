/*
 * Builds a Swing settings panel for one XAdES signature under verification. It lets the user pick
 * the file holding the signed data when that data is not inside the signature, choose the time
 * used for verification, and choose a higher XAdES level as the target. The constructor rejects
 * non-XAdES signatures, builds the widgets, localizes their titles, then fills the time-source and
 * format lists from what the signature contains and from the active profile, preselecting the
 * values already stored in the task object. Choosing a data file writes to the task object at
 * once; the time source, time and target level stay in the widgets and the userTime field until
 * updateObjectSignature copies them back.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.TechComponentPropertiesView;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.SzafirDateTimeDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;

/**
 * The task object passed to the constructor is read later through getObjectSignature from the base
 * class; INFO_WIDTH and changeButtonState also come from there.
 */
public class XAdESSettingsPanel extends AbstractSettingsPanel{

    private static final Logger logger = Logger.getLogger(XAdESSettingsPanel.class.getName());

    /**
     * Holds the time sources offered for this signature; it is built once in the constructor from
     * what the signature carries.
     */
    private DefaultComboBoxModel timeSourceModel = null;
    /**
     * Time shown for the selected source: null for system time, otherwise the stored user time,
     * the signing time, the timestamp time, or the current time as a fallback. It reaches the task
     * object only in updateObjectSignature.
     */
    private Date userTime = null;

    private JButton dataForSigButton;
    private JTextField dataForSigTextField;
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

    public XAdESSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
                
        super(objectSignature, buttonStateListenerMap);

        final SignatureType signatureType = objectSignature.getSignature().getSignatureType();
        
        // Only XAdES types are accepted, because the format choices below are XAdES levels; any
        // other type fails at once with IllegalArgumentException naming the type.
        if(!signatureType.isXAdES())
            throw new IllegalArgumentException("SignatureType is "+signatureType.name());

        // Every widget field is null until initComponents runs, so it must come before
        // setRes2Component and the model setup below.
        initComponents();

        setRes2Component();

        SignatureWrapper signature = objectSignature.getSignature();

        signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, INFO_WIDTH));

        // When the signed content is embedded there is no file to point at, so the picker is
        // disabled; otherwise a resource chosen earlier is shown through its toString.
        if(TaskHelper.isDataInside(signature)) {
            dataForSigTextField.setEnabled(false);
            dataForSigButton.setEnabled(false);
        }
        else {
            dataForSigTextField.setEnabled(true);
            dataForSigButton.setEnabled(true);
            if(objectSignature.getDataForSign() != null) {
                dataForSigTextField.setText(objectSignature.getDataForSign().toString());
            }
        }

        // The list holds only sources the signature can supply. TIMESTAMP needs a timestamp that
        // has a time, and SIGNING_TIME needs a signing time; SYSTEM_TIME and USER_TIME are always
        // present. For example, a signature with a signing time but no timestamp yields
        // SYSTEM_TIME, USER_TIME, SIGNING_TIME.
        timeSourceModel = new DefaultComboBoxModel();
        if(signature.getSignatureTimeStamp() != null && signature.getSignatureTimeStamp().getTimeStampTime() != null)
            timeSourceModel.addElement(TimeSource.TIMESTAMP);
        timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
        timeSourceModel.addElement(TimeSource.USER_TIME);
        if(signature.getSigningTime() != null)
            timeSourceModel.addElement(TimeSource.SIGNING_TIME);
        timeSourceComboBox.setModel(timeSourceModel);
        // Selects the stored source if the list contains it. If the stored source is not listed,
        // the model keeps its default selection, which for DefaultComboBoxModel is the first
        // element added.
        for(int i = 0; i < timeSourceComboBox.getModel().getSize(); ++i) {
            TimeSource timeSource = (TimeSource) timeSourceComboBox.getModel().getElementAt(i);
            if(timeSource.equals(objectSignature.getTimeSource())) {
                timeSourceComboBox.setSelectedIndex(i);
                break;
            }
        }
        userTime = objectSignature.getUserTime();

        DefaultComboBoxModel formatModel = null;
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
        TechComponentPropertiesView prop = profile.getTechComponentProperties();
        // When the profile's provider complete count is zero or less, only the unchanged-level
        // label is offered, so no other target level can be chosen.
        if(prop.getProviderCompleteCount() <= 0) {
            String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
            
            formatModel = new DefaultComboBoxModel(new Object[] { label0 });
        }
        else {
            // Offers the unchanged-level label plus every level above the current one, in the
            // order T, C, A. BES gets T, C and A; T gets C and A; C gets only A. A gets an empty,
            // disabled list because no level is higher.
            if(!signature.isCounterSignature()) {
                if(signatureType.equals(SignatureType.XAdES_A)) {
                    formatModel = new DefaultComboBoxModel();
                    formatComboBox.setEnabled(false);
                }
                else if(signatureType.equals(SignatureType.XAdES_C)) {
                    String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
                
                    formatModel = new DefaultComboBoxModel(new Object[] {label0,
                        SignatureType.XAdES_A });
                }
                else if(signatureType.equals(SignatureType.XAdES_T)) {
                    String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
                
                    formatModel = new DefaultComboBoxModel(new Object[] {label0,
                        SignatureType.XAdES_C, SignatureType.XAdES_A });
                }
                else if(signatureType.equals(SignatureType.XAdES_BES)) {
                    String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
                
                    formatModel = new DefaultComboBoxModel(new Object[] {label0,
                        SignatureType.XAdES_T, SignatureType.XAdES_C, SignatureType.XAdES_A });
                }
            }
            else {
                // Countersignatures follow the same scheme, but XAdES-A is never a target. BES
                // gets T and C, T gets C, and any other level gets an empty, disabled list.
                if(signatureType.equals(SignatureType.XAdES_T)) {
                    String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
                
                    formatModel = new DefaultComboBoxModel(new Object[] {label0,
                    SignatureType.XAdES_C });
                } 
                else if(signatureType.equals(SignatureType.XAdES_BES)) {
                    String label0 = ResourceManager.getString(XAdESSettingsPanel.class, "formatComboBox.model.0");
                
                    formatModel = new DefaultComboBoxModel(new Object[] {label0,
                        SignatureType.XAdES_T, SignatureType.XAdES_C });
                }                
                else {
                    formatModel = new DefaultComboBoxModel();
                    formatComboBox.setEnabled(false);
                }                
            }            
        }
        formatComboBox.setModel(formatModel);
        // Preselects the entry that equals the stored target type. The label entry is not a
        // SignatureType, and it is selected when the target is XAdES_BES. Example: current level T
        // with target A gives the list label, C, A and selects index 2. With no match, the first
        // entry stays selected, because the array constructor of DefaultComboBoxModel selects its
        // first item.
        for(int i = 0; i < formatComboBox.getModel().getSize(); ++i) {
            Object formatObject = formatComboBox.getModel().getElementAt(i);
            if(formatObject instanceof SignatureType) {
                SignatureType stype = (SignatureType) formatObject;
                if(stype.equals(objectSignature.getTargetSignatureType())) {
                    formatComboBox.setSelectedIndex(i);
                    break;
                }
            }
            else { // wtedy oznacza poziom "bez zmian"
                if(objectSignature.getTargetSignatureType().equals(SignatureType.XAdES_BES)) {
                    formatComboBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        // Called directly with a null event so the user-time controls and text match the
        // preselected source. The handler never reads its event argument, so null is accepted.
        timeSourceComboBoxItemStateChanged(null);
        
        // For embedded data, the file controls are replaced by a centred grey note. A GridLayout
        // is installed because the panel's GroupLayout was built around the removed field and
        // button.
        if(TaskHelper.isDataInside(objectSignature.getSignature())) {
            dataPanel.removeAll();
            dataPanel.setLayout(new GridLayout(1, 1));
            JLabel label = new JLabel();
            label.setText("<html><font color='gray'>"+ResourceManager.getString(AbstractSettingsPanel.class, "dataInside")+"</font></html>");            
            label.setHorizontalAlignment(SwingConstants.CENTER);            
            label.setPreferredSize(new Dimension(275, 23));
            dataPanel.add(label);
        }
    }

    /**
     * Replaces the design-time texts set in initComponents with localized resources. The casts
     * rely on initComponents having given each of these panels a TitledBorder, so this must run
     * after it.
     */
    private void setRes2Component() {
        dataForSigButton.setText(ResourceManager.getString("button.indicate"));
        userTimeButton.setText(ResourceManager.getString("button.edit"));
        ((TitledBorder) signatureInfoPanel.getBorder()).
                setTitle(ResourceManager.getString(AbstractSettingsPanel.class, "signatureInfoPanel"));
        ((TitledBorder) dataPanel.getBorder()).
                setTitle(ResourceManager.getString(AbstractSettingsPanel.class, "dataPanel"));
        ((TitledBorder) timeSourcePanel.getBorder()).
                setTitle(ResourceManager.getString(AbstractSettingsPanel.class, "timeSourcePanel"));
       ((TitledBorder)xadesFormatPanel.getBorder())
               .setTitle(ResourceManager.getString(XAdESSettingsPanel.class, "formatPanel"));
    }

    /**
     * Copies the panel state into the task object: the selected time source, the userTime field
     * (null when system time is selected) and the target type. Any selection that is not a
     * SignatureType is stored as XAdES_BES, including the null selection of an empty, disabled
     * format list.
     */
    @Override
    public void updateObjectSignature() {
        VerificationTaskObjectSignature objectSignature = getObjectSignature();

        objectSignature.setTimeSource((TimeSource) timeSourceComboBox.getSelectedItem());
        objectSignature.setUserTime(userTime);

        Object formatObject = formatComboBox.getSelectedItem();
        if(formatObject instanceof SignatureType) {
            objectSignature.setTargetSignatureType((SignatureType) formatObject);
        }
        else {
            // wtedy formatObject jest typu Object - oznacza poziom bez zmian 
            // utwórz obiekt typu XAdES_BES (ten typ jest nadawany, gdy nie wybrano innego poziomu)  
            objectSignature.setTargetSignatureType(SignatureType.XAdES_BES);
        }
        
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds the widgets and their GroupLayouts with fixed texts and placeholder models. The
        // constructor later overwrites the button texts, border titles, combo models and enabled
        // states, while the fonts, sizes and layout set here remain.
        signatureInfoPanel = new JPanel();
        signatureInfoScrollPane = new JScrollPane();
        signatureInfoLabel = new JLabel();
        dataPanel = new JPanel();
        dataForSigTextField = new JTextField();
        dataForSigButton = new JButton();
        timeSourcePanel = new JPanel();
        timeSourceComboBox = new JComboBox();
        userTimeTextField = new JTextField();
        userTimeButton = new JButton();
        xadesFormatPanel = new JPanel();
        formatComboBox = new JComboBox();

        setMinimumSize(new Dimension(295, 375));
        setPreferredSize(new Dimension(295, 375));

        signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Informacje o podpisie", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        signatureInfoScrollPane.setBorder(null);

        signatureInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        signatureInfoLabel.setText("Info");
        signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        // The label sits in a scroll pane, so long HTML from getSignatureHTMLInfo scrolls instead
        // of enlarging the panel.
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
        signatureInfoPanel.setLayout(signatureInfoPanelLayout);
        signatureInfoPanelLayout.setHorizontalGroup(
            signatureInfoPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
        );
        signatureInfoPanelLayout.setVerticalGroup(
            signatureInfoPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
        );

        dataPanel.setBorder(BorderFactory.createTitledBorder(null, "Podpisane dane", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        dataForSigTextField.setEditable(false);
        dataForSigTextField.setFont(new Font("Arial", Font.PLAIN, 11));

        dataForSigButton.setFont(new Font("Arial", Font.PLAIN, 11));
        dataForSigButton.setText("Wskaż");
        dataForSigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dataForSigButtonActionPerformed(evt);
            }
        });

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, dataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dataForSigTextField, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(dataForSigButton))
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(dataPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(dataForSigButton)
                .addComponent(dataForSigTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        timeSourcePanel.setBorder(BorderFactory.createTitledBorder(null, "\u0179ródło czasu do weryfikacji", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        timeSourceComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // These placeholder strings must be replaced by the constructor's TimeSource model before
        // any selection change reaches the listener added next, because the listener casts the
        // selection to TimeSource.
        timeSourceComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        timeSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                timeSourceComboBoxItemStateChanged(evt);
            }
        });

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
            timeSourcePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(timeSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, timeSourcePanelLayout.createSequentialGroup()
                        .addComponent(userTimeTextField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                        .addGap(6, 6, 6)
                        .addComponent(userTimeButton))
                    .addComponent(timeSourceComboBox, 0, 243, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        timeSourcePanelLayout.setVerticalGroup(
            timeSourcePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(timeSourcePanelLayout.createSequentialGroup()
                .addComponent(timeSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(timeSourcePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(userTimeButton)
                    .addComponent(userTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        xadesFormatPanel.setBorder(BorderFactory.createTitledBorder(null, "Opcje XAdES", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        formatComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Placeholder entries only; the constructor installs the real model derived from the
        // signature level and the profile.
        formatComboBox.setModel(new DefaultComboBoxModel(new String[] { "bez zmian", "XAdES-T", "XAdES-C" }));

        GroupLayout xadesFormatPanelLayout = new GroupLayout(xadesFormatPanel);
        xadesFormatPanel.setLayout(xadesFormatPanelLayout);
        xadesFormatPanelLayout.setHorizontalGroup(
            xadesFormatPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(xadesFormatPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(formatComboBox, 0, 243, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        xadesFormatPanelLayout.setVerticalGroup(
            xadesFormatPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(formatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(xadesFormatPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeSourcePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dataPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        // Panels stack from top to bottom as info, data, time source and format. Only the info
        // panel has an unbounded maximum height, so extra vertical space goes to it while the
        // others keep their preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(dataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(timeSourcePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(xadesFormatPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Lets the user choose the file holding the signed data. When the dialog returns no file,
     * nothing changes.
     */
    private void dataForSigButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dataForSigButtonActionPerformed
        OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", null);
        dialog.setVisible(true);
        File f = dialog.getSelectedFile();
        if(f != null) {
            try {
                // Both arguments are evaluated before setDataForSign runs, so a failure while
                // reading or hashing the file stores nothing and leaves the text field as it was.
                // The exception is only logged, and changeButtonState runs only after a successful
                // choice.
                getObjectSignature().setDataForSign(ResourceIdentifier.toResource(f), CryptoHelper.getHash(f));
                dataForSigTextField.setText(getObjectSignature().getDataForSign().toString());
                changeButtonState();
            }
            catch (Exception ex) {
                XAdESSettingsPanel.logger.log(Level.SEVERE, "Problem ze wskazaniem danych.", ex);
            }
        }
    }//GEN-LAST:event_dataForSigButtonActionPerformed

    /**
     * Opens a date-time dialog starting from the time in the text field. The text is parsed with
     * the same pattern used to display it, so a shown value round-trips to the second. If the text
     * is empty or cannot be parsed, the dialog starts at the current time.
     */
    private void userTimeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_userTimeButtonActionPerformed
        Date tmpTime;
        try {
            tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
        }
        catch(Exception ex) {
            tmpTime = new Date();
        }

        SzafirDateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);
        dialog.setVisible(true);
        tmpTime = dialog.getDateTime();
        // A null result leaves userTime and the text unchanged. A new time is kept only in the
        // userTime field until updateObjectSignature copies it.
        if(tmpTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
            userTime = tmpTime;
        }
    }//GEN-LAST:event_userTimeButtonActionPerformed

    private void timeSourceComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_timeSourceComboBoxItemStateChanged
        // JComboBox fires an item event for the deselected and for the selected entry. The handler
        // reads only the current selection, so running it twice gives the same result.
        TimeSource timeSource = (TimeSource) timeSourceComboBox.getSelectedItem();

        // System time clears userTime and disables both time controls. User time reloads the task
        // object's stored time and allows editing. Signing time and timestamp show the signature's
        // own time, read-only. Switching away from USER_TIME and back therefore drops a time
        // picked in the dialog that updateObjectSignature has not yet saved.
        if(timeSource.equals(TimeSource.SYSTEM_TIME)) {
            userTimeTextField.setEnabled(false);
            userTimeButton.setEnabled(false);
            userTime = null;
        }
        else {
            userTimeTextField.setEnabled(true);

            if(timeSource.equals(TimeSource.USER_TIME)) {
                userTime = getObjectSignature().getUserTime();
                userTimeButton.setEnabled(true);
            }
            else if(timeSource.equals(TimeSource.SIGNING_TIME)) {
                userTime = getObjectSignature().getSignature().getSigningTime();
                userTimeButton.setEnabled(false);
            }
            else if(timeSource.equals(TimeSource.TIMESTAMP)) {
                // TIMESTAMP is listed only when the timestamp and its time exist, so this chain is
                // not reached with a missing timestamp.
                userTime = getObjectSignature().getSignature().getSignatureTimeStamp().getTimeStampTime();
                userTimeButton.setEnabled(false);
            }

            // Every non-system source ends with a time, falling back to now. For example,
            // USER_TIME with no stored user time shows the current time. The else branch below is
            // therefore reached only for SYSTEM_TIME, which empties the field.
            if(userTime == null)
                userTime = new Date();
        }

        if(userTime != null)
            userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        else
            userTimeTextField.setText(null);
    }//GEN-LAST:event_timeSourceComboBoxItemStateChanged

}
