/*
 * Builds the panel that shows an S/MIME signature's details and lets the user choose which time
 * its verification should use. The constructor rejects other signature types and builds the
 * layout. It then offers the time sources the signature can back: the timestamp only when it
 * carries a timestamp time, system and user time always, and signing time only when present. It
 * preselects the source stored on the verification object and runs the combo-box handler once, so
 * the date field and edit button match that choice. The chosen date lives in userTime, which is
 * set by that handler and by the edit dialog.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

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
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.DateTimeHelper;

/**
 * Panel parametrów weryfikacji podpisu S/MIME
 */
public class SMIMESettingsPanel extends AbstractSettingsPanel {
	private Logger logger = Logger.getLogger(SMIMESettingsPanel.class.getName());

	/**
	 * Holds the TimeSource entries built in the constructor; the order in which they are added is
	 * the order they are shown in.
	 */
	private DefaultComboBoxModel timeSourceModel = null;
	/**
	 * Date shown in the user time field. It is null while system time is selected; otherwise it
	 * comes from the chosen source or the dialog, with the current time as fallback.
	 */
	private Date userTime = null;

	public SMIMESettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
		super(objectSignature, buttonStateListenerMap);

		// Checked before any component is built, so a wrong signature type fails at once with an
		// IllegalArgumentException naming the type.
		SignatureType signatureType = objectSignature.getSignature().getSignatureType();
		if (!signatureType.isSMIME())
			throw new IllegalArgumentException("SignatureType is " + signatureType.name());

		// Must come before setRes2Component, which casts the borders of panels created here to
		// TitledBorder.
		initComponents();
		setRes2Component();

		final SignatureWrapper signature = objectSignature.getSignature();
		signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, INFO_WIDTH));

		timeSourceModel = new DefaultComboBoxModel();

		// Both the timestamp and its time are checked because the handler dereferences
		// getSignatureTimeStamp().getTimeStampTime() when TIMESTAMP is selected; offering it only
		// when both exist keeps that chain non-null.
		if (signature.getSignatureTimeStamp() != null && signature.getSignatureTimeStamp().getTimeStampTime() != null)
			timeSourceModel.addElement(TimeSource.TIMESTAMP);

		timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
		timeSourceModel.addElement(TimeSource.USER_TIME);
		if (signature.getSigningTime() != null)
			timeSourceModel.addElement(TimeSource.SIGNING_TIME);
		timeSourceComboBox.setModel(timeSourceModel);

		// If the stored source is not in the model, no index is set and the model's first added
		// element stays selected: TIMESTAMP when offered, otherwise SYSTEM_TIME. For example, this
		// happens when SIGNING_TIME was stored but the signature has no signing time.
		for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
			TimeSource timeSource = ((TimeSource) timeSourceComboBox.getModel().getElementAt(i));
			if (timeSource.equals(objectSignature.getTimeSource())) {
				timeSourceComboBox.setSelectedIndex(i);
				break;
			}
		}

		userTime = objectSignature.getUserTime();
		// Called directly with a null event so the field and button are synced even when
		// setSelectedIndex fired no change; the handler never reads its argument.
		timeSourceComboBoxItemStateChanged(null);

		if (TaskHelper.isDataInside(objectSignature.getSignature())) {

			// With the data embedded in the signature, the GroupLayout holding dataForSigTextField
			// is dropped and replaced by a single-cell grid holding only the notice label.
			dataPanel.removeAll();
			dataPanel.setLayout(new GridLayout(1, 1));

			JLabel label = new JLabel();

			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append("<font color='gray'>");
			sb.append(ResourceManager.getString(AbstractSettingsPanel.class, "dataInside"));
			sb.append("</font></html>");

			label.setText(sb.toString());
			label.setHorizontalAlignment(SwingConstants.CENTER);

			// The outer layout gives dataPanel only its preferred height, so this fixed size is
			// what reserves the notice's row.
			label.setPreferredSize(new Dimension(275, 23));

			dataPanel.add(label);
		}
	}

	/**
	 * Replaces the hard-coded Polish titles and button text set in initComponents with resource
	 * strings; the border titles are looked up under AbstractSettingsPanel's keys.
	 */
	private void setRes2Component() {
		userTimeButton.setText(ResourceManager.getString("button.edit"));

		((TitledBorder) signatureInfoPanel.getBorder()).setTitle(ResourceManager.getString(
				AbstractSettingsPanel.class, "signatureInfoPanel"));
		((TitledBorder) dataPanel.getBorder()).setTitle(ResourceManager.getString(AbstractSettingsPanel.class,
				"dataPanel"));
		((TitledBorder) timeSourcePanel.getBorder()).setTitle(ResourceManager.getString(AbstractSettingsPanel.class,
				"timeSourcePanel"));
	}

	@Override
	public void updateObjectSignature() {
	}

	/**
	 * Creates every component and stacks three titled panels vertically: signature info, signed
	 * data and time source. Placeholder texts and models set here are overwritten by the
	 * constructor.
	 */
	private void initComponents() {

		signatureInfoPanel = new JPanel();
		signatureInfoScrollPane = new JScrollPane();
		signatureInfoLabel = new JLabel();
		dataPanel = new JPanel();
		dataForSigTextField = new JTextField();
		timeSourcePanel = new JPanel();
		timeSourceComboBox = new JComboBox();
		userTimeTextField = new JTextField();
		userTimeButton = new JButton();

		setMinimumSize(new Dimension(295, 375));
		setPreferredSize(new Dimension(295, 375));

		signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Informacje o podpisie", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
			new Font("Arial", Font.PLAIN, 11))); // NOI18N

		signatureInfoScrollPane.setBorder(null);

		signatureInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		signatureInfoLabel.setText("Info");
		signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
		signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		signatureInfoScrollPane.setViewportView(signatureInfoLabel);

		GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
		signatureInfoPanel.setLayout(signatureInfoPanelLayout);
		// Vertically only the info panel may grow in the outer layout, because data and
		// time-source panels are pinned to preferred size; extra height therefore goes to this
		// scroll pane.
		signatureInfoPanelLayout.setHorizontalGroup(
			signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
		);
		signatureInfoPanelLayout.setVerticalGroup(
			signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
		);

		dataPanel.setBorder(BorderFactory.createTitledBorder(null, "Podpisane dane", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
			new Font("Arial", Font.PLAIN, 11))); // NOI18N

		dataForSigTextField.setEditable(false);
		dataForSigTextField.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N

		GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
		dataPanel.setLayout(dataPanelLayout);
		dataPanelLayout.setHorizontalGroup(
			dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(dataPanelLayout.createSequentialGroup()
					.addGap(10, 10, 10)
					.addComponent(dataForSigTextField, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
					.addGap(10, 10, 10))
		);
		dataPanelLayout.setVerticalGroup(
			dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(dataPanelLayout.createSequentialGroup()
					.addComponent(dataForSigTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		timeSourcePanel.setBorder(BorderFactory.createTitledBorder(null, "\u0179r\u00f3d\u0142o czasu do weryfikacji",
			TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11))); // NOI18N

		timeSourceComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		// Placeholder strings, set before the listener is attached. The constructor installs a
		// TimeSource model before the handler, which casts the selection to TimeSource, first
		// runs.
		timeSourceComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		timeSourceComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				timeSourceComboBoxItemStateChanged(evt);
			}
		});

		// Read-only: text only comes from the handler or the dialog, always in yyyy-MM-dd
		// HH:mm:ss, the same pattern the edit action parses back.
		userTimeTextField.setEditable(false);
		userTimeTextField.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N

		userTimeButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		userTimeButton.setText("Zmie\u0144");
		userTimeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				userTimeButtonActionPerformed(evt);
			}
		});

		GroupLayout timeSourcePanelLayout = new GroupLayout(timeSourcePanel);
		timeSourcePanel.setLayout(timeSourcePanelLayout);
		// The date field and edit button share one row under the combo box; the field starts at
		// 180 and absorbs any extra width.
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
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(timeSourcePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(dataPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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
					.addContainerGap())
		);
	}

	/**
	 * Opens the date-time dialog seeded with the date currently shown, then stores the confirmed
	 * date in both the field and userTime.
	 */
	private void userTimeButtonActionPerformed(ActionEvent evt) {
		Date tmpTime;
		try {
			tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception ex) {
			tmpTime = new Date();
		}

		SzafirDateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);

		dialog.setVisible(true);

		tmpTime = dialog.getDateTime();

		// A null result from the dialog leaves both the field and userTime unchanged.
		if (tmpTime != null) {
			userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
			userTime = tmpTime;
		}
	}

	/**
	 * Maps the selected source to a date and control state. SYSTEM_TIME disables field and button
	 * and clears the date. USER_TIME enables both and loads the stored user time. SIGNING_TIME and
	 * TIMESTAMP enable only the field and load the signature's own date. The model always holds
	 * SYSTEM_TIME and USER_TIME, so the selection is non-null here.
	 */
	private void timeSourceComboBoxItemStateChanged(ItemEvent evt) {
		TimeSource timeSource = ((TimeSource) timeSourceComboBox.getSelectedItem());

		if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
			userTimeTextField.setEnabled(false);
			userTimeButton.setEnabled(false);
			userTime = null;
		} else {
			userTimeTextField.setEnabled(true);
			if (timeSource.equals(TimeSource.USER_TIME)) {
				// Switching back to USER_TIME reloads the stored user time, replacing a date
				// chosen earlier in the dialog.
				userTime = getObjectSignature().getUserTime();
				userTimeButton.setEnabled(true);
			} else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
				userTime = getObjectSignature().getSignature().getSigningTime();
				userTimeButton.setEnabled(false);
			} else if (timeSource.equals(TimeSource.TIMESTAMP)) {
				userTime = getObjectSignature().getSignature().getSignatureTimeStamp().getTimeStampTime();
				userTimeButton.setEnabled(false);
			}
			// A missing date for a non-system source falls back to now. For example, USER_TIME
			// with no stored user time shows the current time.
			if (userTime == null)
				userTime = new Date();
		}

		// Only the SYSTEM_TIME branch leaves userTime null, which clears the field.
		if (userTime != null)
			userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
		else
			userTimeTextField.setText(null);
	}

	/**
	 * Components created in initComponents; they are null until it runs.
	 */
	private JPanel dataPanel;
	private JTextField dataForSigTextField;
	private JLabel signatureInfoLabel;
	private JPanel signatureInfoPanel;
	private JScrollPane signatureInfoScrollPane;
	private JComboBox timeSourceComboBox;
	private JPanel timeSourcePanel;
	private JButton userTimeButton;
	private JTextField userTimeTextField;
}
