/*
 * Builds the panel that edits the ASiC-S signing parameters of the SignatureTask returned by the
 * dialog helper: container variant, digest algorithm and commitment type. The constructor rejects
 * a null helper or listener, builds the layout, applies resource texts and the read-only state,
 * then fills each combo box and selects the task's current value. Every combo's item listener
 * writes the selection straight into the helper's current task. Only a format change also notifies
 * the listener, with the key "format". Read-only mode disables the labels and combos without
 * touching the task.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;

public class SignatureASiCSPanel extends AbstractSignatureParamsPanel {

	/**
	 * The task is fetched from this helper on every change rather than cached, so handlers always
	 * write to whatever task it currently returns.
	 */
	private ISignatureDialogHelper signatureDialogHelper = null;
	private ITaskParamsChangeListener listener = null;

	private boolean readonly = false;

	public SignatureASiCSPanel(ISignatureDialogHelper signatureDialogHelper, ITaskParamsChangeListener listener) {
		this(signatureDialogHelper, listener, false);
	}

	public SignatureASiCSPanel(ISignatureDialogHelper signatureDialogHelper, ITaskParamsChangeListener listener,
			boolean readonly) {
		// Both checks run before any field is stored or component built.
		ParameterValidator.assertNotNull("signatureDialogHelper", signatureDialogHelper);
		ParameterValidator.assertNotNull("listener", listener);

		this.signatureDialogHelper = signatureDialogHelper;
		this.listener = listener;

		initComponents();
		setRes2Component();

		SignatureTask task = signatureDialogHelper.getSignatureTask();

		// setReadonly is final, so a subclass cannot alter this call made from the constructor.
		setReadonly(readonly);

		// Four fixed variants, CAdES or XAdES crossed with BES or T. Selecting the task's format
		// fires the item listener whenever the selection changes, so the handler runs during
		// construction and notifies the listener. A format missing from this list leaves the first
		// variant selected.
		DefaultComboBoxModel formatWariantComboBoxModel = new DefaultComboBoxModel();
		formatWariantComboBoxModel.addElement(SignatureType.ASICS_CADES_BES);
		formatWariantComboBoxModel.addElement(SignatureType.ASICS_XADES_BES);
		formatWariantComboBoxModel.addElement(SignatureType.ASICS_CADES_T);
		formatWariantComboBoxModel.addElement(SignatureType.ASICS_XADES_T);
		formatWariantComboBox.setModel(formatWariantComboBoxModel);
		formatWariantComboBox.setSelectedItem(task.getFormat());

		digestAlgorithmComboBox.setModel(getDigestAlgorithmComboBoxModel());
		digestAlgorithmComboBox.setSelectedItem(task.getDigestAlgorithm());

		commitmentTypeComboBox.setModel(getCommitmentTypeComboBoxModel());
		// Selection is by position: the commitment type's ordinal is used as an index into the
		// model from getCommitmentTypeComboBoxModel, so that model must list the enum constants in
		// declaration order. An index beyond the model's size makes setSelectedIndex throw
		// IllegalArgumentException.
		commitmentTypeComboBox.setSelectedIndex(task.getCommitmentType().ordinal());
	}

	/**
	 * Replaces the placeholder border title with the resource string, keeping the leading space
	 * and making it bold. The superclass then applies texts to the three label and combo pairs.
	 */
	private void setRes2Component() {
		((TitledBorder) this.getBorder()).setTitle(" "
				+ ResourceManager.getString(SignatureDialog.class, "formatParamsPanel.border.title"));
		UIHelper.setFontBold((TitledBorder) this.getBorder());

		super.setRes2Component(formatWariantLabel, formatWariantComboBox, digestAlgorithmLabel,
				digestAlgorithmComboBox, commitmentTypeLabel, commitmentTypeComboBox);
	}

	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * Toggles only enabled state; it does not rebuild models or change the selected values.
	 */
	public final void setReadonly(boolean readonly) {
		this.readonly = readonly;

		formatWariantLabel.setEnabled(!readonly);
		formatWariantComboBox.setEnabled(!readonly);

		digestAlgorithmLabel.setEnabled(!readonly);
		digestAlgorithmComboBox.setEnabled(!readonly);

		commitmentTypeLabel.setEnabled(!readonly);
		commitmentTypeComboBox.setEnabled(!readonly);
	}

	/**
	 * Creates the six components and lays out three label and combo rows. The placeholder models
	 * set here are replaced by the constructor.
	 */
	private void initComponents() {
		formatWariantComboBox = new JComboBox();
		commitmentTypeLabel = new JLabel();
		commitmentTypeComboBox = new JComboBox();
		formatWariantLabel = new JLabel();
		digestAlgorithmLabel = new JLabel();
		digestAlgorithmComboBox = new JComboBox();

		setBorder(BorderFactory.createTitledBorder(null, " Parametry podpisu ", TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11))); // NOI18N
		setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		setPreferredSize(new Dimension(632, 142));

		formatWariantComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		// The placeholder is set before the listener is attached, so its string never reaches the
		// handler's cast to SignatureType.
		formatWariantComboBox.setModel(new DefaultComboBoxModel(new String[] { "ASIC-S-CAdES-BES" }));
		formatWariantComboBox.setMinimumSize(new Dimension(323, 18));
		formatWariantComboBox.setPreferredSize(new Dimension(300, 22));
		formatWariantComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				formatWariantComboBoxItemStateChanged(evt);
			}
		});

		commitmentTypeLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		commitmentTypeLabel.setText("Rodzaj zobowi\u0105zania: ");

		commitmentTypeComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		commitmentTypeComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		commitmentTypeComboBox.setMinimumSize(new Dimension(323, 18));
		commitmentTypeComboBox.setPreferredSize(new Dimension(230, 22));
		commitmentTypeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				commitmentTypeComboBoxItemStateChanged(evt);
			}
		});

		formatWariantLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		formatWariantLabel.setText("Wariant:");

		digestAlgorithmLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		digestAlgorithmLabel.setText("Funkcja skr\u00f3tu: ");

		digestAlgorithmComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		digestAlgorithmComboBox.setModel(new DefaultComboBoxModel(new String[] { "SHA1", "SHA512" }));
		digestAlgorithmComboBox.setMinimumSize(new Dimension(100, 18));
		digestAlgorithmComboBox.setPreferredSize(new Dimension(100, 22));
		digestAlgorithmComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				digestAlgorithmComboBoxItemStateChanged(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Trailing gaps of at least 266 and 430 pixels absorb extra width, keeping each combo at
		// its set width on the left.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGap(10, 10, 10)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
									.addComponent(commitmentTypeLabel)
									.addGap(4, 4, 4)
									.addComponent(commitmentTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGroup(layout.createSequentialGroup()
									.addComponent(formatWariantLabel)
									.addGap(10, 10, 10)
									.addComponent(formatWariantComboBox, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)))
							.addContainerGap(266, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(digestAlgorithmLabel)
							.addGap(4, 4, 4)
							.addComponent(digestAlgorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(0, 430, Short.MAX_VALUE))))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(formatWariantComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(formatWariantLabel))
					.addGap(6, 6, 6)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(digestAlgorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(digestAlgorithmLabel))
					.addGap(6, 6, 6)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(commitmentTypeLabel)
						.addComponent(commitmentTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(41, Short.MAX_VALUE))
		);
	}

	/**
	 * The handler ignores the event's state change, so one selection change runs it for both the
	 * deselect and select events. Each run reads the combo's current selection.
	 */
	private void formatWariantComboBoxItemStateChanged(ItemEvent evt) {
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		task.setFormat((SignatureType) formatWariantComboBox.getSelectedItem());
		listener.taskParamsChange("format");
	}

	private void commitmentTypeComboBoxItemStateChanged(ItemEvent evt) {
		// Conversion from the selected item to the task is left to the superclass helper.
		commitmentTypeComboBox2Task(commitmentTypeComboBox, signatureDialogHelper.getSignatureTask());
	}

	/**
	 * Updates the task only; unlike a format change, the listener is not notified.
	 */
	private void digestAlgorithmComboBoxItemStateChanged(ItemEvent evt) {
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		task.setDigestAlgorithm((SupportedDigestAlgorithm) digestAlgorithmComboBox.getSelectedItem());
	}

	private JComboBox commitmentTypeComboBox;
	private JLabel commitmentTypeLabel;
	private JComboBox digestAlgorithmComboBox;
	private JLabel digestAlgorithmLabel;
	private JComboBox formatWariantComboBox;
	private JLabel formatWariantLabel;
}
