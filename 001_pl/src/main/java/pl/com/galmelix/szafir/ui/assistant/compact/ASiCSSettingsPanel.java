/*
 * Swing panel that shows an ASiC signature's details and lets the user choose which time the
 * signature is verified against. The constructor builds the widgets, fills the time source list
 * from what the signature carries, selects the source stored in the
 * VerificationTaskObjectSignature and syncs the date field with it. Choices stay in the combo box
 * and the userTime field until updateObjectSignature copies them back into the task object, so the
 * caller must call it to keep them. Dates are shown and parsed with the pattern yyyy-MM-dd
 * HH:mm:ss.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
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
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.SzafirDateTimeDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.DateTimeHelper;

public class ASiCSSettingsPanel extends AbstractSettingsPanel {

    /**
     * Time sources offered for this signature; set once in the constructor.
     */
    private DefaultComboBoxModel timeSourceModel = null;
    /**
     * Date the panel will store as the task's user time; null while system time is selected.
     */
    private Date userTime = null;

    public ASiCSSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
        super(objectSignature, buttonStateListenerMap);
        SignatureType signatureType = objectSignature.getSignature().getSignatureType();
        // Rejects any other signature type with IllegalArgumentException before widgets are built;
        // accepts runs during construction, so an override must not depend on subclass fields.
        if (!accepts(signatureType)) {
            throw new IllegalArgumentException("SignatureType is " + signatureType.name());
        }
        // initComponents must run first because it creates every widget field the later steps use,
        // including the titled borders setRes2Component retitles.
        initComponents();
        setRes2Component();

        SignatureWrapper signature = objectSignature.getSignature();

        // informacja o podpisie
        signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, INFO_WIDTH));

        // ustawienie zrodla czasu
        timeSourceModel = new DefaultComboBoxModel();
        // The timestamp entry is offered only when a timestamp time exists, which lets the
        // TIMESTAMP branch of the item handler read it without a null check; signing time likewise
        // appears only when the signature has one.
        if (signature.getSignatureTimeStamp() != null && signature.getSignatureTimeStamp().getTimeStampTime() != null) {
            timeSourceModel.addElement(TimeSource.TIMESTAMP);
        }
        timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
        timeSourceModel.addElement(TimeSource.USER_TIME);
        if (signature.getSigningTime() != null) {
            timeSourceModel.addElement(TimeSource.SIGNING_TIME);
        }

        // Replacing the placeholder model leaves its first element selected, since
        // DefaultComboBoxModel selects the first item added; that stays the selection when the
        // loop below finds no match for the stored source.
        timeSourceComboBox.setModel(timeSourceModel);
        // Selects the stored time source; setSelectedIndex fires the item listener, so the handler
        // may already run here.
        for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
            TimeSource timeSource = (TimeSource) timeSourceComboBox.getModel().getElementAt(i);
            if (timeSource.equals(objectSignature.getTimeSource())) {
                timeSourceComboBox.setSelectedIndex(i);
                break;
            }
        }

        // userTime starts from the stored value, then the handler call derives the shown date and
        // enabled state from the current selection; passing null is fine because the handler never
        // reads the event.
        userTime = objectSignature.getUserTime();
        timeSourceComboBoxItemStateChanged(null);
    }

    /** The signature types this panel is for. */
    protected boolean accepts(SignatureType signatureType) {
        return signatureType.isASIC();
    }

    /**
     * Replaces the fixed Polish texts set in initComponents with resource strings; the casts
     * depend on both panels having been given a TitledBorder there.
     */
    private void setRes2Component(){
        userTimeButton.setText(ResourceManager.getString("button.edit"));
        ((TitledBorder) signatureInfoPanel.getBorder()).setTitle(ResourceManager.getString(AbstractSettingsPanel.class, "signatureInfoPanel"));
        ((TitledBorder) timeSourcePanel.getBorder()).setTitle(ResourceManager.getString(AbstractSettingsPanel.class, "timeSourcePanel"));
    }

    @Override
    public void updateObjectSignature() {
        // Copies the selected time source and userTime into the task object; with system time
        // selected the stored user time becomes null.
        VerificationTaskObjectSignature objectSignature = getObjectSignature();
        objectSignature.setTimeSource((TimeSource) timeSourceComboBox.getSelectedItem());
        objectSignature.setUserTime(userTime);
    }

    /**
     * Creates and lays out the widgets with GroupLayout at a 295 by 375 minimum and preferred
     * size; the placeholder combo items and texts set here are replaced by the constructor.
     */
    private void initComponents() {
        signatureInfoPanel = new JPanel();
        signatureInfoScrollPane = new JScrollPane();
        signatureInfoLabel = new JLabel();
        timeSourcePanel = new JPanel();
        timeSourceComboBox = new JComboBox();
        userTimeTextField = new JTextField();
        userTimeButton = new JButton();
        setMinimumSize(new Dimension(295, 375));
        setPreferredSize(new Dimension(295, 375));
        signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Informacje o podpisie", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11))); // NOI18N
        signatureInfoPanel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N

        signatureInfoScrollPane.setBorder(null);

        signatureInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        signatureInfoLabel.setText("Info");
        signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
        signatureInfoPanel.setLayout(signatureInfoPanelLayout);
        signatureInfoPanelLayout.setHorizontalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
        );
        signatureInfoPanelLayout.setVerticalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
        );

        timeSourcePanel.setBorder(BorderFactory.createTitledBorder(null, "Źródło czasu do weryfikacji", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11))); // NOI18N
        timeSourcePanel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N

        timeSourceComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        // Placeholder strings only; the constructor swaps in a TimeSource model before the handler
        // casts any item.
        timeSourceComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Both the deselect and select events of one change reach the handler, which reads only
        // the current selection, so the repeated call leaves the same state.
        timeSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                timeSourceComboBoxItemStateChanged(evt);
            }
        });

        // The field is only for display; the date is changed through the edit button's dialog.
        userTimeTextField.setEditable(false);
        userTimeTextField.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N

        userTimeButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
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

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(signatureInfoPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeSourcePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timeSourcePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(11, 11, 11))
        );
    }

    /**
     * Opens the date dialog seeded with the shown date; if the text cannot be parsed, e.g. it is
     * empty, the dialog starts at the current time.
     */
    private void userTimeButtonActionPerformed(ActionEvent evt) {
        Date tmpTime = null;
        try {
            tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception ex) {
            tmpTime = new Date();
        }
        SzafirDateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);
        dialog.setVisible(true);
        // The result is read once setVisible returns; null leaves both the text and userTime
        // unchanged, so cancelling keeps the previous date.
        tmpTime = dialog.getDateTime();
        if (tmpTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
            userTime = tmpTime;
        }
    }

    /**
     * Sets userTime and the control states from the selected source: system time disables both
     * controls and clears the date, user time reloads the stored task value and allows editing,
     * while signing time and timestamp take the signature's dates read-only.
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
                // Reloading from the task drops a date picked in the dialog but not yet saved by
                // updateObjectSignature, e.g. after switching to signing time and back.
                userTime = getObjectSignature().getUserTime();
                userTimeButton.setEnabled(true);
            } else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
                userTime = getObjectSignature().getSignature().getSigningTime();
                userTimeButton.setEnabled(false);
            } else if (timeSource.equals(TimeSource.TIMESTAMP)) {
                userTime = getObjectSignature().getSignature().getSignatureTimeStamp().getTimeStampTime();
                userTimeButton.setEnabled(false);
            }

            // Any non-system source with no date falls back to the current time, so the field is
            // not left blank in those cases.
            if (userTime == null) {
                userTime = new Date();
            }
        }

        // Only the system-time case reaches here with null, which empties the field.
        if (userTime != null) {
            userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        } else {
            userTimeTextField.setText(null);
        }

    }

    /**
     * Widget fields are assigned in initComponents; they have no initializers, so the values set
     * there are kept.
     */
    private JComboBox timeSourceComboBox;
    private JTextField userTimeTextField;
    private JButton userTimeButton;
    private JLabel signatureInfoLabel;
    private JPanel signatureInfoPanel;
    private JScrollPane signatureInfoScrollPane;
    private JPanel timeSourcePanel;

}
