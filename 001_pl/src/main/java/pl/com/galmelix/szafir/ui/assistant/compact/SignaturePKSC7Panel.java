/*
 * Builds the parameter panel for CAdES signatures. It has variant, digest algorithm and commitment
 * type combos, plus two checkboxes: one adds another signature to an existing signature file, the
 * other stores the signed data together with the signature. Construction runs in this order:
 * argument checks, widgets, localized texts, read-only state, then the real models and the task's
 * current values. Each control's listener writes its value into the task returned by the dialog
 * helper, and changes to format, data inside and multiple signature are reported to the listener
 * by name. Selecting multiple signature forces the data-inside option off, both on screen and in
 * the task.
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
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureFormatPanel;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;

public class SignaturePKSC7Panel extends AbstractSignatureParamsPanel {

	/**
	 * Supplies the task on every event; each handler asks it again, so no task reference is kept
	 * in this panel.
	 */
	private ISignatureDialogHelper signatureDialogHelper = null;
	/**
	 * Receives "format", "dataInside" or "multipleSignature" after the matching task field has
	 * been written.
	 */
	private ITaskParamsChangeListener listener = null;
	/**
	 * Besides feeding isReadonly, this flag decides whether clearing multiple signature may
	 * re-enable the data-inside checkbox.
	 */
	private boolean readonly = false;

	/**
	 * Creates new form SignaturePKSC7Panel
	 * 
	 * @param signatureDialogHelper
	 *            pomocnik dialogu podpisującego
	 * @param listener
	 *            komponent, który zostanie powiadomiony w momencie
	 *            zmiany parametrów
	 */
	public SignaturePKSC7Panel(ISignatureDialogHelper signatureDialogHelper,
			ITaskParamsChangeListener listener) {
		this(signatureDialogHelper, listener, false);
	}

	/**
	 * Creates new form SignaturePKSC7Panel
	 * 
	 * @param signatureDialogHelper
	 *            pomocnik dialogu podpisującego
	 * @param listener
	 *            komponent, który zostanie powiadomiony w momencie
	 *            zmiany parametrów
	 * @param readonly
	 *            tryb tylko do odczytu, pola nie będą edytowalne, np. do
	 *            podglądu podpisów
	 */
	public SignaturePKSC7Panel(ISignatureDialogHelper signatureDialogHelper,
			ITaskParamsChangeListener listener, boolean readonly) {
		// Both arguments must be non-null; a null fails before any component is created.
		ParameterValidator.assertNotNull("signatureDialogHelper",
				signatureDialogHelper);
		ParameterValidator.assertNotNull("listener", listener);
		// Stored before initComponents attaches the listeners, because the selections and checkbox
		// states set later in this constructor can fire handlers that use both fields.
		this.signatureDialogHelper = signatureDialogHelper;
		this.listener = listener;
		initComponents();
		// Must follow initComponents, because it casts the border that initComponents installs to
		// TitledBorder.
		setRes2Component();
		// ustawia pola z zadania
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		// This must come before the checkbox states are set below, because the multiple-signature
		// handler reads this flag when deciding whether to re-enable the data-inside box.
		setReadonly(readonly);

		// formatWariantComboBox
		DefaultComboBoxModel formatWariantComboBoxModel = new DefaultComboBoxModel();
		// The first element added becomes the model's selection, so CAdES_BES shows until the
		// task's format is selected.
		formatWariantComboBoxModel.addElement(SignatureType.CAdES_BES);
		formatWariantComboBoxModel.addElement(SignatureType.CAdES_T);
		formatWariantComboBox.setModel(formatWariantComboBoxModel);
		// This can fire the format handler, which writes the same value back and reports "format".
		// A value outside the two entries leaves CAdES_BES shown and the task unchanged.
		formatWariantComboBox.setSelectedItem(task.getFormat());

		// digestAlgorithmComboBox
		digestAlgorithmComboBox.setModel(getDigestAlgorithmComboBoxModel());
		digestAlgorithmComboBox.setSelectedItem(task.getDigestAlgorithm());

		// commitmentTypeComboBox
		commitmentTypeComboBox.setModel(getCommitmentTypeComboBoxModel());
		// The ordinal of the task's commitment type is used as a list index, so the base model's
		// entries must follow enum declaration order; an ordinal at or past the model size makes
		// setSelectedIndex throw IllegalArgumentException.
		commitmentTypeComboBox.setSelectedIndex(task.getCommitmentType()
				.ordinal());

		// The order matters. Take a task with multiple signature and data inside both true:
		// checking this box runs its handler, which sets the task's data inside to false. The next
		// line then reads false, so the task and both boxes end consistent.
		multipleSignatureCheckBox.setSelected(task.isMultipleSignature());
		pDataInsideCheckBox.setSelected(task.isDataInside());

	}

	/**
	 * Texts come from three bundles: the border title from SignatureDialog's bundle, and the
	 * checkbox labels from the bundles of the format and data panels in the signature package.
	 */
	private void setRes2Component() {
		((TitledBorder) getBorder())
				.setTitle(" "
						+ ResourceManager.getString(SignatureDialog.class,
								"formatParamsPanel.border.title"));
		multipleSignatureCheckBox.setText(ResourceManager.getString(
				SignatureFormatPanel.class, "multipleSignatureCheckBox.label"));
		pDataInsideCheckBox.setText(ResourceManager.getString(
				SignatureDataPanel.class, "dataInsideCheckBox.label"));
		UIHelper.setFontBold((TitledBorder) getBorder());
		// The three label and combo pairs are localized by the base class.
		super.setRes2Component(formatWariantLabel, formatWariantComboBox,
				digestAlgorithmLabel, digestAlgorithmComboBox,
				commitmentTypeLabel, commitmentTypeComboBox);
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
		// Being final, the method cannot be overridden, so the constructor always runs this body.
		// It re-enables the data-inside box on false even when multiple signature is checked. The
		// nested panel keeps its own enabled state.
		this.readonly = readonly;
		formatWariantLabel.setEnabled(!readonly);
		formatWariantComboBox.setEnabled(!readonly);
		digestAlgorithmLabel.setEnabled(!readonly);
		digestAlgorithmComboBox.setEnabled(!readonly);
		commitmentTypeLabel.setEnabled(!readonly);
		commitmentTypeComboBox.setEnabled(!readonly);
		multipleSignatureCheckBox.setEnabled(!readonly);
		pDataInsideCheckBox.setEnabled(!readonly);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// Combo models and texts set here are placeholders; the constructor replaces the models
		// and setRes2Component the texts.
		digestAlgorithmLabel = new JLabel();
		digestAlgorithmComboBox = new JComboBox<>();
		commitmentTypeLabel = new JLabel();
		commitmentTypeComboBox = new JComboBox<>();
		formatWariantComboBox = new JComboBox<>();
		formatWariantLabel = new JLabel();
		// Holds only the two checkboxes, stacked, so they can sit as one block beside the three
		// label and combo rows.
		jPanel1 = new JPanel();
		multipleSignatureCheckBox = new JCheckBox();
		pDataInsideCheckBox = new JCheckBox();

		setBorder(BorderFactory.createTitledBorder(null, " Parametry podpisu ",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
		setFont(new Font("Arial", Font.PLAIN, 11));
		setPreferredSize(new Dimension(632, 142));

		digestAlgorithmLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		digestAlgorithmLabel.setText("Funkcja skr\u00f3tu: ");

		digestAlgorithmComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		// These strings never reach the task; a model of the base class's values is installed
		// before any user event, so the handler's cast holds.
		digestAlgorithmComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"SHA1", "SHA512"}));
		digestAlgorithmComboBox.setMinimumSize(new Dimension(100, 18));
		digestAlgorithmComboBox.setPreferredSize(new Dimension(100, 22));
		digestAlgorithmComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				digestAlgorithmComboBoxItemStateChanged(evt);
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

		formatWariantComboBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		// Replaced in the constructor by a model of SignatureType values; the handler casts the
		// selection to that type.
		formatWariantComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"CAdES-BES", "CAdES-T"}));
		formatWariantComboBox.setMinimumSize(new Dimension(323, 18));
		formatWariantComboBox.setPreferredSize(new Dimension(300, 22));
		formatWariantComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				formatWariantComboBoxItemStateChanged(evt);
			}
		});

		formatWariantLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		formatWariantLabel.setText("Wariant:");

		multipleSignatureCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		multipleSignatureCheckBox.setText("Dodaj kolejny podpis do pliku z podpisem");
		// The empty border removes the checkbox's default insets so it lines up with the nested
		// panel's edge.
		multipleSignatureCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		multipleSignatureCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				multipleSignatureCheckBoxItemStateChanged(evt);
			}
		});

		pDataInsideCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		pDataInsideCheckBox.setText("Zapisz podpisywane dane razem z podpisem");
		pDataInsideCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		pDataInsideCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				pDataInsideCheckBoxItemStateChanged(evt);
			}
		});

		// The two checkboxes stretch to the nested panel's width; the second has a preferred width
		// of 246. Below the second box, an 11-pixel gap and a stretchable gap of at least 35
		// pixels follow.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(multipleSignatureCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(pDataInsideCheckBox, GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE));
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addGap(0, 0, 0)
						.addComponent(multipleSignatureCheckBox)
						.addGap(11, 11, 11)
						.addComponent(pDataInsideCheckBox)
						.addContainerGap(35, Short.MAX_VALUE)));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The three label and combo rows share a left column after a 10-pixel inset; the nested
		// checkbox panel takes the remaining width, with 10-pixel gaps on each side.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(10, 10, 10)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(digestAlgorithmLabel)
										.addGap(4, 4, 4)
										.addComponent(digestAlgorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGroup(layout.createSequentialGroup()
										.addComponent(formatWariantLabel)
										.addGap(10, 10, 10)
										.addComponent(formatWariantComboBox, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE))
								.addGroup(layout.createSequentialGroup()
										.addComponent(commitmentTypeLabel)
										.addGap(4, 4, 4)
										.addComponent(commitmentTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addGap(10, 10, 10)
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGap(10, 10, 10)));
		// The top of the nested panel aligns with the variant row; the three rows are 6 pixels
		// apart and share baselines with their labels.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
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
												.addComponent(commitmentTypeLabel)))
								.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(41, Short.MAX_VALUE)));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * It also runs when the multiple-signature handler unchecks this box, so the listener can hear
	 * "dataInside" before "multipleSignature".
	 */
	private void pDataInsideCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_pDataInsideCheckBoxItemStateChanged
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		task.setDataInside(pDataInsideCheckBox.isSelected());
		listener.taskParamsChange("dataInside");
	}// GEN-LAST:event_pDataInsideCheckBoxItemStateChanged

	/**
	 * The task is written before the checkbox rule is applied, so by the time the listener gets
	 * "multipleSignature", the task already holds both values.
	 */
	private void multipleSignatureCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_multipleSignatureCheckBoxItemStateChanged
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		task.setMultipleSignature(multipleSignatureCheckBox.isSelected());
		// A multiple signature cannot carry the data inside here, so the data-inside box is
		// disabled and cleared in both the UI and the task, whatever its previous state.
		if (multipleSignatureCheckBox.isSelected()) {
			pDataInsideCheckBox.setEnabled(false);
			pDataInsideCheckBox.setSelected(false);
			// Written directly as well, because unchecking an already unchecked box fires no event
			// and would not reach the data-inside handler.
			task.setDataInside(false);
			updateUI();
		}
		else {
			// Clearing multiple signature only re-enables the box, unless the panel is read-only;
			// it does not restore a previous data-inside choice.
			pDataInsideCheckBox.setEnabled(!readonly);
		}
		listener.taskParamsChange("multipleSignature");
	}// GEN-LAST:event_multipleSignatureCheckBoxItemStateChanged

	private void digestAlgorithmComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_digestAlgorithmComboBoxItemStateChanged
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		// Only the task changes; a digest change is not reported to the listener.
		task.setDigestAlgorithm(
				(SupportedDigestAlgorithm) digestAlgorithmComboBox.
				getSelectedItem());
	}// GEN-LAST:event_digestAlgorithmComboBoxItemStateChanged

	private void commitmentTypeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_commitmentTypeComboBoxItemStateChanged
		// The base class helper converts the selected entry into the task's commitment type;
		// nothing is reported to the listener.
		commitmentTypeComboBox2Task(commitmentTypeComboBox,
				signatureDialogHelper.getSignatureTask());
	}// GEN-LAST:event_commitmentTypeComboBoxItemStateChanged

	/**
	 * The event is ignored, so this runs for both the deselected and the selected item. Both runs
	 * read the current selection, so the task ends with the new format and the listener hears
	 * "format" for each run.
	 */
	private void formatWariantComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_formatWariantComboBoxItemStateChanged
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		task.setFormat((SignatureType) formatWariantComboBox.getSelectedItem());
		listener.taskParamsChange("format");
	}// GEN-LAST:event_formatWariantComboBoxItemStateChanged
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JComboBox commitmentTypeComboBox;
	private JLabel commitmentTypeLabel;
	private JComboBox digestAlgorithmComboBox;
	private JLabel digestAlgorithmLabel;
	/**
	 * Raw type: after construction the model holds SignatureType values, which the format handler
	 * casts to.
	 */
	private JComboBox formatWariantComboBox;
	private JLabel formatWariantLabel;
	private JPanel jPanel1;
	private JCheckBox multipleSignatureCheckBox;
	private JCheckBox pDataInsideCheckBox;
	// End of variables declaration//GEN-END:variables
}
