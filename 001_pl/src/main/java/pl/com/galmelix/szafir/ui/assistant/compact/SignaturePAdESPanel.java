/*
 * Builds the panel where the user picks the PAdES signature variant, digest algorithm and
 * commitment type, and keeps the shared SignatureTask in step with those controls. The constructor
 * checks its arguments, builds the widgets and layout in initComponents, applies localized texts
 * in setRes2Component and sets the enabled state. It then swaps the placeholder combo models for
 * real ones and selects the task's current values. From then on, each combo's item listener copies
 * its selection into the task fetched from the dialog helper, and a format change is also reported
 * to the listener as "format". A graphics checkbox is built but kept hidden.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;

public class SignaturePAdESPanel extends AbstractSignatureParamsPanel {

	/**
	 * Supplies the task on every event; handlers ask it again each time instead of caching the
	 * task, so they act on whatever task it returns at that moment.
	 */
	private ISignatureDialogHelper signatureDialogHelper = null;
	/**
	 * Told the name of the changed parameter; in this panel only the variant combo sends a notice,
	 * with "format".
	 */
	private ITaskParamsChangeListener listener = null;
	/**
	 * Mirrors the last value passed to setReadonly; nothing else in this class reads it.
	 */
	private boolean readonly = false;

	/**
	 * Creates new form SignaturePAdESPanel
	 * 
	 * @param signatureDialogHelper
	 *            pomocnik dialogu podpisującego
	 * @param listener
	 *            komponent, który zostanie powiadomiony w momencie
	 *            zmiany parametrów
	 */
	public SignaturePAdESPanel(ISignatureDialogHelper signatureDialogHelper,
			ITaskParamsChangeListener listener) {
		this(signatureDialogHelper, listener, false);
	}

	public SignaturePAdESPanel(ISignatureDialogHelper signatureDialogHelper,
			ITaskParamsChangeListener listener, boolean readonly) {
		// Both arguments must be non-null; a null fails here, before any component is created.
		ParameterValidator.assertNotNull("signatureDialogHelper",
				signatureDialogHelper);
		ParameterValidator.assertNotNull("listener", listener);
		// Both fields are stored before initComponents attaches the item listeners, because the
		// selections made later in this constructor can fire those listeners, which dereference
		// both fields.
		this.signatureDialogHelper = signatureDialogHelper;
		this.listener = listener;
		initComponents();
		// Must follow initComponents, since it casts the border that initComponents installs to
		// TitledBorder.
		setRes2Component();
		// ustawia pola z zadania
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		// Applied while the combos still hold their placeholder models; swapping models afterwards
		// does not touch the enabled flags.
		setReadonly(readonly);
		// formatWariantComboBox
		DefaultComboBoxModel formatWariantComboBoxModel = new DefaultComboBoxModel();
		formatWariantComboBoxModel.addElement(SignatureType.PAdES_BES);
		formatWariantComboBoxModel.addElement(SignatureType.PAdES_T);
		formatWariantComboBoxModel.addElement(SignatureType.PAdES_LTV);
		formatWariantComboBox.setModel(formatWariantComboBoxModel);
		// The handlers ignore the event type, so this selection can run the format handler, which
		// writes the same value back and reports "format". A value that is not among the three
		// entries leaves PAdES_BES shown and the task unchanged.
		formatWariantComboBox.setSelectedItem(task.getFormat());

		// digestAlgorithmComboBox
		digestAlgorithmComboBox.setModel(getDigestAlgorithmComboBoxModel());
		digestAlgorithmComboBox.setSelectedItem(task.getDigestAlgorithm());

		// commitmentTypeComboBox
		commitmentTypeComboBox.setModel(getCommitmentTypeComboBoxModel());
		// Selection is by position: the ordinal of the task's commitment type is the index, so the
		// base model must list its entries in enum declaration order. An ordinal at or past the
		// model size makes setSelectedIndex throw IllegalArgumentException.
		commitmentTypeComboBox.setSelectedIndex(task.getCommitmentType()
				.ordinal());

		// GroupLayout honours visibility by default, so the hidden checkbox takes up no space, and
		// the panel keeps its 142-pixel preferred height.
		pdfGfxCheckBox.setVisible(false);

	}

	/**
	 * Replaces the hard-coded Polish texts from initComponents with localized ones. The border
	 * title is read from the SignatureDialog bundle, with a leading space that matches the padding
	 * of the default title.
	 */
	private void setRes2Component() {
		((TitledBorder) getBorder())
				.setTitle(" "
						+ ResourceManager.getString(SignatureDialog.class,
								"formatParamsPanel.border.title"));
		UIHelper.setFontBold((TitledBorder) getBorder());
		// The base class handles the three label and combo pairs; only the border and the checkbox
		// are done here.
		super.setRes2Component(formatWariantLabel, formatWariantComboBox,
				digestAlgorithmLabel, digestAlgorithmComboBox,
				commitmentTypeLabel, commitmentTypeComboBox);

		pdfGfxCheckBox.setText(ResourceManager.getString(
				SignaturePAdESPanel.class, "pdfGfxCheckBox.label"));
	}

	/**
	 * @return the readonly
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * @param readonly
	 *            the readonly to set
	 */
	public final void setReadonly(boolean readonly) {
		// Being final, the method cannot be overridden, so the call from the constructor always
		// runs this body. Labels are disabled together with their combos, so the whole row greys
		// out.
		this.readonly = readonly;
		formatWariantLabel.setEnabled(!readonly);
		formatWariantComboBox.setEnabled(!readonly);
		digestAlgorithmLabel.setEnabled(!readonly);
		digestAlgorithmComboBox.setEnabled(!readonly);
		commitmentTypeLabel.setEnabled(!readonly);
		commitmentTypeComboBox.setEnabled(!readonly);
		pdfGfxCheckBox.setEnabled(!readonly);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// Everything built here is replaced or relabelled by the constructor afterwards: the combo
		// models and texts are placeholders.
		formatWariantComboBox = new JComboBox<>();
		commitmentTypeLabel = new JLabel();
		commitmentTypeComboBox = new JComboBox<>();
		formatWariantLabel = new JLabel();
		digestAlgorithmLabel = new JLabel();
		digestAlgorithmComboBox = new JComboBox<>();
		pdfGfxCheckBox = new JCheckBox();

		setBorder(BorderFactory.createTitledBorder(null, " Parametry podpisu ",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11))); // NOI18N
		setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		// The 632 by 142 size is what the enclosing dialog lays out against unless it overrides
		// it.
		setPreferredSize(new Dimension(632, 142));

		formatWariantComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		// These string items never reach the task; the constructor installs a model of
		// SignatureType values before any user event, so the handler's cast does not fail.
		formatWariantComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"PAdES-BES", "PAdES-T"}));
		formatWariantComboBox.setMinimumSize(new Dimension(323, 18));
		formatWariantComboBox.setPreferredSize(new Dimension(300, 22));
		// Attaching the listener here, before the constructor sets the selection, is why that
		// selection already updates the task.
		formatWariantComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				formatWariantComboBoxItemStateChanged(evt);
			}
		});

		commitmentTypeLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		commitmentTypeLabel.setText("Rodzaj zobowi\u0105zania: ");

		commitmentTypeComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		commitmentTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
		commitmentTypeComboBox.setMinimumSize(new Dimension(323, 18));
		commitmentTypeComboBox.setPreferredSize(new Dimension(230, 22));
		commitmentTypeComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				commitmentTypeComboBoxItemStateChanged(evt);
			}
		});

		formatWariantLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		formatWariantLabel.setText("Wariant:");

		digestAlgorithmLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		digestAlgorithmLabel.setText("Funkcja skr\u00f3tu: ");

		digestAlgorithmComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		digestAlgorithmComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"SHA1", "SHA512"}));
		digestAlgorithmComboBox.setMinimumSize(new Dimension(100, 18));
		digestAlgorithmComboBox.setPreferredSize(new Dimension(100, 22));
		digestAlgorithmComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				digestAlgorithmComboBoxItemStateChanged(evt);
			}
		});

		pdfGfxCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		pdfGfxCheckBox.setText("Dodaj graficzny symbol podpisu");
		pdfGfxCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				pdfGfxCheckBoxItemStateChanged(evt);
			}
		});

		// There are two left-aligned columns after a 10-pixel inset: the commitment and variant
		// rows share a group that ends in a stretchable container gap, and the checkbox and digest
		// row share a group that ends in a zero-minimum stretch gap.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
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
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(pdfGfxCheckBox)
												.addGroup(layout.createSequentialGroup()
														.addComponent(digestAlgorithmLabel)
														.addGap(4, 4, 4)
														.addComponent(digestAlgorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
										.addGap(0, 0, Short.MAX_VALUE)))));
		// The rows are stacked as variant, digest, commitment, then checkbox, with 6-pixel gaps;
		// each label is baseline-aligned with its combo.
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
								.addComponent(commitmentTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(commitmentTypeLabel))
						.addGap(6, 6, 6)
						.addComponent(pdfGfxCheckBox)
						.addContainerGap(12, Short.MAX_VALUE)));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * The event is not inspected, so a change of selection runs this for both the deselected and
	 * the selected item; both runs read the current selection, so the task ends with the new
	 * format.
	 */
	private void formatWariantComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_formatWariantComboBoxItemStateChanged
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		task.setFormat((SignatureType) formatWariantComboBox.getSelectedItem());
		listener.taskParamsChange("format");
	}// GEN-LAST:event_formatWariantComboBoxItemStateChanged

	/**
	 * Conversion of the selected entry into the task's commitment type is left to the base class
	 * helper; no change notice is sent from here.
	 */
	private void commitmentTypeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_commitmentTypeComboBoxItemStateChanged
		commitmentTypeComboBox2Task(commitmentTypeComboBox,
				signatureDialogHelper.getSignatureTask());
	}// GEN-LAST:event_commitmentTypeComboBoxItemStateChanged

	private void digestAlgorithmComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_digestAlgorithmComboBoxItemStateChanged
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		// Only the task is updated; unlike a format change, a digest change sends no notice to the
		// listener.
		task.setDigestAlgorithm(
				(SupportedDigestAlgorithm) digestAlgorithmComboBox.
				getSelectedItem());
	}// GEN-LAST:event_digestAlgorithmComboBoxItemStateChanged

	private void pdfGfxCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_pdfGfxCheckBoxItemStateChanged
	}// GEN-LAST:event_pdfGfxCheckBoxItemStateChanged
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JComboBox commitmentTypeComboBox;
	private JLabel commitmentTypeLabel;
	private JComboBox digestAlgorithmComboBox;
	private JLabel digestAlgorithmLabel;
	/**
	 * Raw type: after construction the model holds SignatureType values, which the handler casts
	 * the selection to.
	 */
	private JComboBox formatWariantComboBox;
	private JLabel formatWariantLabel;
	private JCheckBox pdfGfxCheckBox;
	// End of variables declaration//GEN-END:variables
}
