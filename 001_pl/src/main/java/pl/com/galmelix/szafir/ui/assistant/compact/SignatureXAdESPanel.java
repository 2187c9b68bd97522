/*
 * Shows and edits the XAdES parameters of the SignatureTask returned by the dialog helper: the
 * format variant, the digest algorithm, the commitment type and seven option checkboxes. The
 * constructor builds the controls and loads their resource texts. It then copies the task's values
 * into them while the itemEnabled flag mutes the item handlers, and replays the handlers of the
 * selected options so their enable and disable rules take effect. Each handler writes its
 * control's value into the task, clears and disables the options that conflict with it, and passes
 * a property name to the ITaskParamsChangeListener. Selecting multiple signature, countersignature
 * or enveloped signature cuts the format list to its first three entries; the fourth entry,
 * XAdES-A, clears and disables those three options. Because setSelected on a checkbox whose state
 * changes fires its item listener, one handler can trigger others in a chain while itemEnabled is
 * true.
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
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureFormatPanel;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.ParameterValidator;

/**
 * This class calls the digest and commitment combo models, commitmentTypeComboBox2Task and the
 * six-argument setRes2Component without defining them, so they come from
 * AbstractSignatureParamsPanel.
 */
public class SignatureXAdESPanel extends AbstractSignatureParamsPanel {

    /**
     * The handlers fetch the task from this helper on each event instead of keeping a reference.
     * Every write goes to whatever task the helper returns at that moment.
     */
    private ISignatureDialogHelper signatureDialogHelper = null;
    /**
     * Receives a short property name after a change, such as "format", "dataAsXML",
     * "counterSignature", "dataInside", "eDeklaracja", "envelopedSignature", "multipleSignature"
     * or "addXAdESExtension". The digest and commitment handlers in this class call it directly
     * with none of them.
     */
    private ITaskParamsChangeListener listener = null;   
    /**
     * Only setReadonly assigns this. The handlers use !readonly whenever they re-enable the
     * commitment controls or the options, so a read-only panel stays disabled after a chain of
     * handlers has run.
     */
    private boolean readonly = false;
    /**
     * Every handler except the digest one returns at once while this is false. The constructor
     * clears it while it fills the controls, so those setSelected calls cause no task writes or
     * listener calls.
     */
    private boolean itemEnabled = true;
    
    private JCheckBox addXAdESExtensionCheckBox;
    private JCheckBox base64CheckBox;
    /**
     * The selected index equals the ordinal of the task's commitment type, so the model's entries
     * must follow that enum's declaration order.
     */
    private JComboBox commitmentTypeComboBox;
    private JLabel commitmentTypeLabel;
    private JCheckBox counterSignatureCheckBox;
    private JComboBox digestAlgorithmComboBox;
    private JLabel digestAlgorithmLabel;
    private JCheckBox eDeklaracjaCheckBox;
    private JCheckBox envelopedSignatureCheckBox;
    /**
     * Index 0 to 3 maps to XAdES_BES, XAdES_T, XAdES_C and XAdES_A. The model has four entries, or
     * only three while multiple, counter or enveloped signature is selected.
     */
    private JComboBox formatWariantComboBox;
    private JLabel formatWariantLabel;
    /**
     * Container for the right-hand column of five checkboxes, laid out on its own in
     * initComponents.
     */
    private JPanel jPanel1;
    private JCheckBox multipleSignatureCheckBox;
    private JCheckBox xDataInsideCheckBox;
    
    /**
     * Opens an editable panel; same as passing readonly false.
     */
    public SignatureXAdESPanel(ISignatureDialogHelper signatureDialogHelper, ITaskParamsChangeListener listener) {
        this(signatureDialogHelper, listener, false);
    }    

    /**
     * Both collaborators are checked first because the handlers use them on every event.
     */
    public SignatureXAdESPanel(ISignatureDialogHelper signatureDialogHelper, ITaskParamsChangeListener listener, boolean readonly) {
        ParameterValidator.assertNotNull("signatureDialogHelper", signatureDialogHelper);
        ParameterValidator.assertNotNull("listener", listener);
        this.signatureDialogHelper = signatureDialogHelper;
        this.listener = listener;
        
        // setRes2Component casts the panel border to TitledBorder and sets texts on the
        // components, so initComponents must have created them before this call.
        initComponents();
        setRes2Component();
        
        // The task is read once here; all the values copied below come from this instance.
        SignatureTask task = signatureDialogHelper.getSignatureTask();
        // Suppress item listeners while the controls are filled from the task
        itemEnabled = false;
        // A format outside the four XAdES cases hits default, which leaves the first entry
        // selected. That entry is selected because setRes2Component put in a fresh four-entry
        // model.
        switch(task.getFormat()) {
        case XAdES_BES:
            formatWariantComboBox.setSelectedIndex(0);
            break;
        case XAdES_T:
            formatWariantComboBox.setSelectedIndex(1);
            break;
        case XAdES_C:
            formatWariantComboBox.setSelectedIndex(2);
            break;
        case XAdES_A:
            formatWariantComboBox.setSelectedIndex(3);
            break;
        default:
            break;
        }
        
        // The string placeholder model from initComponents is replaced before any item is
        // selected. The digest handler has no itemEnabled guard and casts the selected item to
        // SupportedDigestAlgorithm, so a selection event on the placeholder strings would fail
        // that cast.
        digestAlgorithmComboBox.setModel(getDigestAlgorithmComboBoxModel());  
        digestAlgorithmComboBox.setSelectedItem(task.getDigestAlgorithm());   
        commitmentTypeComboBox.setModel(getCommitmentTypeComboBoxModel());  
        // Assumes getCommitmentType() returns a value whose ordinal is a valid index of the new
        // model; an out-of-range index makes setSelectedIndex throw IllegalArgumentException.
        commitmentTypeComboBox.setSelectedIndex(task.getCommitmentType().ordinal());   
        
        // Only the selected state is copied here. Which boxes are enabled still reflects
        // initComponents until the handlers below run.
        multipleSignatureCheckBox.setSelected(task.isMultipleSignature());
        counterSignatureCheckBox.setSelected(task.isCounterSignature());
        xDataInsideCheckBox.setSelected(task.isDataInside());
        base64CheckBox.setSelected(task.isDataAsXML());
        eDeklaracjaCheckBox.setSelected(task.isEDeklaracje());
        envelopedSignatureCheckBox.setSelected(task.isEnvelopedSignature());
        addXAdESExtensionCheckBox.setSelected(task.isAddingXAdESExtension());        
        itemEnabled = true;    
          
        // With itemEnabled back on, each selected option's handler runs with a null event; the
        // handlers ignore the event and read the controls. Each one writes back into the task,
        // notifies the listener and applies its conflict rules. Later handlers act on the state
        // that earlier ones left; for example a selected multiple signature deselects
        // countersignature before that box is tested on the next line.
        if (multipleSignatureCheckBox.isSelected())     {multipleSignatureCheckBoxItemStateChanged(null);}
        if (counterSignatureCheckBox.isSelected())      {counterSignatureCheckBoxItemStateChanged(null);}
        if (xDataInsideCheckBox.isSelected())           {xDataInsideCheckBoxItemStateChanged(null);}
        if (base64CheckBox.isSelected())                {base64CheckBoxItemStateChanged(null);} 
        if (eDeklaracjaCheckBox.isSelected())           {eDeklaracjaCheckBoxItemStateChanged(null);}
        if (envelopedSignatureCheckBox.isSelected())    {envelopedSignatureCheckBoxItemStateChanged(null);}
        if (addXAdESExtensionCheckBox.isSelected())     {addXAdESExtensionCheckBoxItemStateChanged(null);}
        // Only index 3 is replayed because the other format cases only enable counter, multiple
        // and enveloped signature, which already start enabled. This check comes after the
        // checkbox replays, which can replace the format model and move its selection back to
        // index 0.
        if (formatWariantComboBox.getSelectedIndex() == 3) {formatWariantComboBoxItemStateChanged(null);}
        
        // Applied last because the replays ran while the readonly field was still false and
        // re-enabled controls; setReadonly then disables them all.
        if (readonly) {
            setReadonly(readonly);
        }       
    }

    /**
     * Fills the visible texts from resources, keyed by this class and by SignatureDialog,
     * SignatureFormatPanel and SignatureDataPanel. These texts replace the fixed Polish texts and
     * the three-entry format placeholder set in initComponents.
     */
    private void setRes2Component()
    {
        ((TitledBorder)getBorder()).setTitle(" " + ResourceManager.getString(SignatureDialog.class, "formatParamsPanel.border.title"));
        multipleSignatureCheckBox.setText(ResourceManager.getString(SignatureFormatPanel.class, "multipleSignatureCheckBox.label"));
        counterSignatureCheckBox.setText(ResourceManager.getString(SignatureFormatPanel.class, "counterSignatureCheckBox.label"));
        envelopedSignatureCheckBox.setText(ResourceManager.getString(SignatureXAdESPanel.class, "envelopedSignatureCheckBox.label"));
        xDataInsideCheckBox.setText(ResourceManager.getString(SignatureDataPanel.class, "dataInsideCheckBox.label"));
        base64CheckBox.setText(ResourceManager.getString(SignatureDataPanel.class, "base64CheckBox.label"));
        eDeklaracjaCheckBox.setText(ResourceManager.getString(SignatureDataPanel.class, "eDeklaracjaCheckBox.label"));
        addXAdESExtensionCheckBox.setText(ResourceManager.getString(SignatureDataPanel.class, "addXAdESExtensionCheckBox.label"));
        // Four entries, keys 0 to 3, in the same order as the index-to-format mapping used by the
        // constructor and the format handler.
        String[] xadesFormatList = new String[4];
        for (int i = 0; i < 4; i++) {
            xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class, "xadesFormatComboBox.value." + i);
        }
        formatWariantComboBox.setModel(new javax.swing.DefaultComboBoxModel(xadesFormatList));
        
        UIHelper.setFontBold(((TitledBorder)getBorder()));
        // On systems other than Windows, six of the controls get a font adjustment of -1, and the
        // format combo gets -2.
        if (!OSHelper.isWindows())
        {
            UIHelper.setFontSize(multipleSignatureCheckBox, -1);
            UIHelper.setFontSize(counterSignatureCheckBox, -1);
            UIHelper.setFontSize(xDataInsideCheckBox, -1);
            UIHelper.setFontSize(base64CheckBox, -1);
            UIHelper.setFontSize(eDeklaracjaCheckBox, -1);
            UIHelper.setFontSize(envelopedSignatureCheckBox, -1);
            UIHelper.setFontSize(formatWariantComboBox, -2);
        }
        // Hands the three label and combo pairs to the base class.
        super.setRes2Component(formatWariantLabel, formatWariantComboBox, digestAlgorithmLabel, digestAlgorithmComboBox, commitmentTypeLabel, commitmentTypeComboBox);
    }

    /**
     * Returns the flag last passed to setReadonly, or false if it was never called.
     */
    public boolean isReadonly() {
        return readonly;
    }

    /**
     * Sets all thirteen labels, combos and checkboxes to !readonly directly. The conflict rules
     * kept by the handlers are not consulted, so calling it with false enables every option
     * regardless of the other selections.
     */
    public final void setReadonly(boolean readonly) {
        this.readonly = readonly;
        formatWariantLabel.setEnabled(!readonly);
        formatWariantComboBox.setEnabled(!readonly);
        digestAlgorithmLabel.setEnabled(!readonly);
        digestAlgorithmComboBox.setEnabled(!readonly);
        commitmentTypeLabel.setEnabled(!readonly);
        commitmentTypeComboBox.setEnabled(!readonly);
        multipleSignatureCheckBox.setEnabled(!readonly);
        counterSignatureCheckBox.setEnabled(!readonly);
        xDataInsideCheckBox.setEnabled(!readonly);
        base64CheckBox.setEnabled(!readonly);
        eDeklaracjaCheckBox.setEnabled(!readonly);
        envelopedSignatureCheckBox.setEnabled(!readonly);
        addXAdESExtensionCheckBox.setEnabled(!readonly);
    }
            
    /**
     * Creates the controls, registers one item listener per control that forwards to the matching
     * handler, and builds two GroupLayouts. The Polish texts and placeholder models set here are
     * overwritten later by setRes2Component and the constructor.
     */
    private void initComponents()
    {
        counterSignatureCheckBox = new JCheckBox();
        formatWariantComboBox = new JComboBox<String>();
        envelopedSignatureCheckBox = new JCheckBox();
        commitmentTypeLabel = new JLabel();
        commitmentTypeComboBox = new JComboBox<String>();
        digestAlgorithmLabel = new JLabel();
        digestAlgorithmComboBox = new JComboBox<Object>();
        formatWariantLabel = new JLabel();
        jPanel1 = new JPanel();
        multipleSignatureCheckBox = new JCheckBox();
        xDataInsideCheckBox = new JCheckBox();
        base64CheckBox = new JCheckBox();
        eDeklaracjaCheckBox = new JCheckBox();
        addXAdESExtensionCheckBox = new JCheckBox();

        setBorder(BorderFactory.createTitledBorder(null, " Parametry podpisu ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        setFont(new Font("Arial", Font.PLAIN, 11));
        setPreferredSize(new Dimension(632, 142));

        counterSignatureCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        counterSignatureCheckBox.setText("Podpis wbudowany (kontrasygnata)");
        counterSignatureCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        counterSignatureCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                counterSignatureCheckBoxItemStateChanged(evt);
            }
        });

        formatWariantComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Three-entry placeholder; setRes2Component replaces it with the four resource entries.
        formatWariantComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Nie dołączaj dodatkowych informacji (XAdES-BES)", "Dołącz znacznik czasu (XAdES-T)", "Dołącz znacznik czasu, certyfikaty i listy CRL (XAdES-C)" }));
        formatWariantComboBox.setMinimumSize(new Dimension(323, 18));
        formatWariantComboBox.setPreferredSize(new Dimension(289, 22));
        formatWariantComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                formatWariantComboBoxItemStateChanged(evt);
            }
        });

        envelopedSignatureCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        envelopedSignatureCheckBox.setText("Podpis otaczany");
        envelopedSignatureCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        envelopedSignatureCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                envelopedSignatureCheckBoxItemStateChanged(evt);
            }
        });

        commitmentTypeLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        commitmentTypeLabel.setText("Rodzaj zobowiązania: ");

        commitmentTypeComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Placeholder entries; the constructor replaces this model before it selects a commitment
        // type.
        commitmentTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        commitmentTypeComboBox.setMinimumSize(new Dimension(323, 18));
        commitmentTypeComboBox.setPreferredSize(new Dimension(230, 22));
        commitmentTypeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                commitmentTypeComboBoxItemStateChanged(evt);
            }
        });

        digestAlgorithmLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        digestAlgorithmLabel.setText("Funkcja skrótu: ");

        digestAlgorithmComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Plain strings, not digest algorithm values; they must never be selected through an
        // event, because the digest handler casts the selection.
        digestAlgorithmComboBox.setModel(new DefaultComboBoxModel<Object>(new String[] { "SHA1", "SHA512"}));
        digestAlgorithmComboBox.setMinimumSize(new Dimension(100, 18));
        digestAlgorithmComboBox.setPreferredSize(new Dimension(100, 22));
        digestAlgorithmComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                digestAlgorithmComboBoxItemStateChanged(evt);
            }
        });

        formatWariantLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        formatWariantLabel.setText("Wariant:");

        multipleSignatureCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        multipleSignatureCheckBox.setText("Dodaj kolejny podpis do pliku z podpisem");
        multipleSignatureCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        multipleSignatureCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                multipleSignatureCheckBoxItemStateChanged(evt);
            }
        });

        xDataInsideCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        xDataInsideCheckBox.setText("Zapisz podpisywane dane razem z podpisem");
        xDataInsideCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        xDataInsideCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                xDataInsideCheckBoxItemStateChanged(evt);
            }
        });

        base64CheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        base64CheckBox.setText("Nie koduj danych XML'owych do Base64");
        base64CheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Starts disabled; only the data-inside handler enables it, and only while that box is
        // enabled and selected.
        base64CheckBox.setEnabled(false);
        base64CheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                base64CheckBoxItemStateChanged(evt);
            }
        });

        eDeklaracjaCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        eDeklaracjaCheckBox.setText("Podpis zgodny z eDeklaracje");
        eDeklaracjaCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        eDeklaracjaCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                eDeklaracjaCheckBoxItemStateChanged(evt);
            }
        });

        addXAdESExtensionCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        addXAdESExtensionCheckBox.setText("Dodaj rozszerzenie pliku <nazwa_pliku>.XAdES");
        addXAdESExtensionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Starts disabled; only the enveloped-signature handler enables it, when enveloped
        // signature is selected.
        addXAdESExtensionCheckBox.setEnabled(false);
        addXAdESExtensionCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                addXAdESExtensionCheckBoxItemStateChanged(evt);
            }
        });

        // The five checkboxes share one column at full width, stacked with 11-pixel gaps and an
        // unrelated-component gap before the last one.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                             .addComponent(multipleSignatureCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                             .addComponent(xDataInsideCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                             .addComponent(base64CheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                             .addComponent(eDeklaracjaCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                             .addComponent(addXAdESExtensionCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                           .addGroup(jPanel1Layout.createSequentialGroup().addGap(0, 0, 0)
                               .addComponent(multipleSignatureCheckBox)
                               .addGap(11, 11, 11)
                               .addComponent(xDataInsideCheckBox)
                               .addGap(11, 11, 11)
                               .addComponent(base64CheckBox)
                               .addGap(11, 11, 11)
                               .addComponent(eDeklaracjaCheckBox)
                               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                               .addComponent(addXAdESExtensionCheckBox)
                               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Left column holds the format, digest and commitment rows plus the counter and enveloped
        // row, with 10-pixel margins on both sides of jPanel1, which takes the remaining width.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addGroup(layout.createSequentialGroup().addGap(10, 10, 10)
                           .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                               .addGroup(layout.createSequentialGroup()
                                   .addComponent(counterSignatureCheckBox)
                                   .addGap(18, 18, 18)
                                   .addComponent(envelopedSignatureCheckBox))
                               .addGroup(layout.createSequentialGroup()
                                   .addComponent(commitmentTypeLabel)
                                   .addGap(4, 4, 4)
                                   .addComponent(commitmentTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                               .addGroup(layout.createSequentialGroup()
                                   .addComponent(formatWariantLabel)
                                   .addGap(10, 10, 10)
                                   .addComponent(formatWariantComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                               .addGroup(layout.createSequentialGroup()
                                   .addComponent(digestAlgorithmLabel)
                                   .addGap(4, 4, 4)
                                   .addComponent(digestAlgorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                           .addGap(10, 10, 10)
                           .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                           .addGap(10, 10, 10)));
        // The four left rows are baseline-aligned pairs separated by 6, 6 and 11 pixels. jPanel1
        // spans the full height, aligned to the trailing edge.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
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
                           .addGap(11, 11, 11)
                           .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                               .addComponent(counterSignatureCheckBox)
                               .addComponent(envelopedSignatureCheckBox))
                           .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                       .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }

    /**
     * The combo box fires a deselection and a selection event for one change. This handler ignores
     * the event and reads the current index, so both events store the same format and both notify
     * the listener.
     */
    private void formatWariantComboBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {  
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            // Example: choosing index 3 sets XAdES_A, then deselects and disables
            // countersignature, multiple and enveloped signature.
            switch (formatWariantComboBox.getSelectedIndex()) {
                case 0:
                    task.setFormat(SignatureType.XAdES_BES);
                    counterSignatureCheckBox.setEnabled(true);
                    multipleSignatureCheckBox.setEnabled(true);
                    envelopedSignatureCheckBox.setEnabled(true);
                    break;
                case 1:
                    task.setFormat(SignatureType.XAdES_T);
                    counterSignatureCheckBox.setEnabled(true);
                    multipleSignatureCheckBox.setEnabled(true);
                    envelopedSignatureCheckBox.setEnabled(true);
                    break;
                // The XAdES-C case re-enables only the enveloped box; the enabled state of counter
                // and multiple signature is left as it was.
                case 2:
                    task.setFormat(SignatureType.XAdES_C);
                    envelopedSignatureCheckBox.setEnabled(true);   
                    break;
                case 3:
                    task.setFormat(SignatureType.XAdES_A);
                    // Each box is deselected before it is disabled. A box that was selected fires
                    // its own handler on deselection, and that handler writes false into the task.
                    counterSignatureCheckBox.setSelected(false);
                    counterSignatureCheckBox.setEnabled(false);
                    multipleSignatureCheckBox.setSelected(false);
                    multipleSignatureCheckBox.setEnabled(false);
                    envelopedSignatureCheckBox.setSelected(false);
                    envelopedSignatureCheckBox.setEnabled(false);
                    break;
                default:
                    break;
            }
            
            // Sent for every index, including the default case that changes nothing.
            listener.taskParamsChange("format");  
        }
    }  

    /**
     * Stores the box state as the task's dataAsXML flag. The box can only be changed while
     * data-inside is selected, because the data-inside handler disables it otherwise.
     */
    private void base64CheckBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            task.setDataAsXML(base64CheckBox.isSelected());  
            listener.taskParamsChange("dataAsXML");  
        }
    }  

    /**
     * A countersignature rules out multiple signature, data inside, enveloped signature,
     * eDeklaracje and the XAdES-A format. Clearing it re-enables those options under the readonly
     * rule, except the format, which depends on the list being rebuilt.
     */
    private void counterSignatureCheckBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            task.setCounterSignature(counterSignatureCheckBox.isSelected()); 
            // Each conflicting box is disabled, then deselected, then cleared in the task. The
            // deselection also runs that box's own handler when the box was selected.
            if (counterSignatureCheckBox.isSelected()) {
                multipleSignatureCheckBox.setEnabled(false);
                multipleSignatureCheckBox.setSelected(false);
                task.setMultipleSignature(false); 
                
                xDataInsideCheckBox.setEnabled(false);
                xDataInsideCheckBox.setSelected(false);
                task.setDataInside(false); 
                
                envelopedSignatureCheckBox.setEnabled(false);
                envelopedSignatureCheckBox.setSelected(false);
                task.setEnvelopedSignature(false); 
                
                // The commitment controls stay usable with a countersignature, as long as the
                // panel is not read-only.
                commitmentTypeLabel.setEnabled(!readonly);
                commitmentTypeComboBox.setEnabled(!readonly);
                
                eDeklaracjaCheckBox.setSelected(false);
                eDeklaracjaCheckBox.setEnabled(false);
                
                // XAdES-A is not offered for a countersignature
                String[] xadesFormatList = new String[3];
                for (int i = 0; i < xadesFormatList.length; i++) {
                    xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class, "xadesFormatComboBox.value." + i);
                }
                formatWariantComboBox.setModel(new javax.swing.DefaultComboBoxModel(xadesFormatList));
            } else {
                multipleSignatureCheckBox.setEnabled(!readonly);
                xDataInsideCheckBox.setEnabled(!readonly);
                envelopedSignatureCheckBox.setEnabled(!readonly);
                commitmentTypeLabel.setEnabled(!readonly);
                commitmentTypeComboBox.setEnabled(!readonly);
                eDeklaracjaCheckBox.setEnabled(!readonly);
                
                String[] xadesFormatList = new String[4];
                for (int i = 0; i < xadesFormatList.length; i++) {
                    xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class, "xadesFormatComboBox.value." + i);
                }
                formatWariantComboBox.setModel(new javax.swing.DefaultComboBoxModel(xadesFormatList));
            }
            // The listener is told about the countersignature change before the format selection
            // is restored below.
            listener.taskParamsChange("counterSignature");  
            
            // The format selection is restored from the task after the model is replaced. With the
            // three-entry list, a task still set to XAdES_A asks for index 3. setSelectedIndex
            // throws IllegalArgumentException for that, and the catch falls back to index 0.
            // Index 0 is already selected by the new model, so the catch also stores XAdES_BES in the task.
            try {
            switch (task.getFormat()) {
                case XAdES_BES:
                    formatWariantComboBox.setSelectedIndex(0);
                    break;
                case XAdES_T:
                    formatWariantComboBox.setSelectedIndex(1);
                    break;
                case XAdES_C:
                    formatWariantComboBox.setSelectedIndex(2);
                    break;
                case XAdES_A:
                    formatWariantComboBox.setSelectedIndex(3);
                    break;
                default:
                    break;
            }
            
            } catch (Exception ex) {
                formatWariantComboBox.setSelectedIndex(0);
                task.setFormat(SignatureType.XAdES_BES);
                listener.taskParamsChange("format");
            }
            
        }
    }

    /**
     * Stores the data-inside state, then enables the base64 option only while this box is both
     * enabled and selected.
     */
    private void xDataInsideCheckBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            task.setDataInside(xDataInsideCheckBox.isSelected()); 
            listener.taskParamsChange("dataInside"); 
            
            // Example: when the countersignature handler disables and then deselects this box,
            // this handler sees isEnabled false. base64 is then disabled and deselected, and that
            // deselection runs the base64 handler, which stores dataAsXML false.
            if (xDataInsideCheckBox.isEnabled() && xDataInsideCheckBox.isSelected()) {

                base64CheckBox.setEnabled(!readonly);
            } else {
                base64CheckBox.setEnabled(false);
                base64CheckBox.setSelected(false);
            }
        }
    } 

    /**
     * eDeklaracje forces data inside and base64 on and rules out multiple, counter and enveloped
     * signature. Clearing it restores those options only when none of the three is selected.
     */
    private void eDeklaracjaCheckBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            task.setEDeklaracje(eDeklaracjaCheckBox.isSelected()); 
            if (eDeklaracjaCheckBox.isSelected()) {
                multipleSignatureCheckBox.setSelected(false);
                multipleSignatureCheckBox.setEnabled(false);
                task.setMultipleSignature(false); 
                
                counterSignatureCheckBox.setSelected(false);
                counterSignatureCheckBox.setEnabled(false);
                task.setCounterSignature(false);
                
                // Data inside is selected while still enabled, so its handler may enable base64.
                // The base64 lines come after, so base64 always ends selected and disabled.
                xDataInsideCheckBox.setSelected(true);
                xDataInsideCheckBox.setEnabled(false);
                task.setDataInside(true); 
                
                base64CheckBox.setSelected(true);
                base64CheckBox.setEnabled(false);
                task.setDataAsXML(true);
                
                envelopedSignatureCheckBox.setSelected(false);
                envelopedSignatureCheckBox.setEnabled(false);
                task.setEnvelopedSignature(false); 
            } else if (!multipleSignatureCheckBox.isSelected() && !counterSignatureCheckBox.isSelected()
                    && !envelopedSignatureCheckBox.isSelected()) {
                // With XAdES-A chosen, multiple, counter and enveloped signature stay disabled,
                // matching the rule of the format handler.
                boolean notXAdESA = formatWariantComboBox.getSelectedIndex() != 3;
                multipleSignatureCheckBox.setEnabled(notXAdESA);
                counterSignatureCheckBox.setEnabled(notXAdESA);
                xDataInsideCheckBox.setEnabled(true);
                base64CheckBox.setEnabled(xDataInsideCheckBox.isSelected());
                envelopedSignatureCheckBox.setEnabled(notXAdESA);
            }
            listener.taskParamsChange("eDeklaracja"); 
        }
    }

    /**
     * Enveloped signature rules out multiple signature, countersignature, data inside and
     * eDeklaracje, limits the format list to three entries and enables the .XAdES extension
     * option. Clearing it undoes those limits and clears the extension option in the UI and the
     * task.
     */
    private void envelopedSignatureCheckBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            task.setEnvelopedSignature(envelopedSignatureCheckBox.isSelected()); 
            if (envelopedSignatureCheckBox.isSelected()) {
                multipleSignatureCheckBox.setEnabled(false);
                multipleSignatureCheckBox.setSelected(false);
                task.setMultipleSignature(false); 
                
                // No task write for the countersignature flag here; it reaches the task only
                // through the counter box's own handler, which setSelected(false) runs when the
                // box was selected.
                counterSignatureCheckBox.setEnabled(false);
                counterSignatureCheckBox.setSelected(false);

                xDataInsideCheckBox.setEnabled(false);
                xDataInsideCheckBox.setSelected(false);
                task.setDataInside(false);
                
                eDeklaracjaCheckBox.setSelected(false);
                eDeklaracjaCheckBox.setEnabled(false);
                
                // The .XAdES extension option can be used only while enveloped signature is
                // selected.
                addXAdESExtensionCheckBox.setEnabled(!readonly);
                
                String[] xadesFormatList = new String[3];
                for (int i = 0; i < xadesFormatList.length; i++) {
                    xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class, "xadesFormatComboBox.value." + i);
                }
                formatWariantComboBox.setModel(new javax.swing.DefaultComboBoxModel(xadesFormatList));
                
                commitmentTypeLabel.setEnabled(!readonly);
                commitmentTypeComboBox.setEnabled(!readonly);
                
            } else {
                multipleSignatureCheckBox.setEnabled(!readonly);
                counterSignatureCheckBox.setEnabled(!readonly);
                xDataInsideCheckBox.setEnabled(!readonly);
                eDeklaracjaCheckBox.setEnabled(!readonly);
                // The extension box is deselected before it is disabled. If it was selected, its
                // handler also stores false, and the next line stores false again.
                addXAdESExtensionCheckBox.setSelected(false);
                addXAdESExtensionCheckBox.setEnabled(false);
                task.setAddingXAdESExtension(false);
                
                String[] xadesFormatList = new String[4];
                for (int i = 0; i < xadesFormatList.length; i++) {
                    xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class, "xadesFormatComboBox.value." + i);
                }
                formatWariantComboBox.setModel(new javax.swing.DefaultComboBoxModel(xadesFormatList));
                
                commitmentTypeLabel.setEnabled(!readonly);
                commitmentTypeComboBox.setEnabled(!readonly);
            }
            
            // Same restoration as in the countersignature handler. A task still set to XAdES_A
            // asks for index 3 in a three-entry list, so the catch selects index 0 and stores
            // XAdES_BES.
            try {
            switch (task.getFormat()) {
                case XAdES_BES:
                    formatWariantComboBox.setSelectedIndex(0);
                    break;
                case XAdES_T:
                    formatWariantComboBox.setSelectedIndex(1);
                    break;
                case XAdES_C:
                    formatWariantComboBox.setSelectedIndex(2);
                    break;
                case XAdES_A:
                    formatWariantComboBox.setSelectedIndex(3);
                    break;
                default:
                    break;
            }
            
            } catch (Exception ex) {
                formatWariantComboBox.setSelectedIndex(0);
                task.setFormat(SignatureType.XAdES_BES);
                listener.taskParamsChange("format");
            }
            
            // Unlike the countersignature and multiple-signature handlers, this one notifies only
            // after the format is restored. Any "format" notice from the catch therefore comes
            // first.
            listener.taskParamsChange("envelopedSignature"); 
        }
    }

    /**
     * Passes the combo and the current task to the inherited transfer method; nothing else in this
     * class reacts to the commitment type.
     */
    private void commitmentTypeComboBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            commitmentTypeComboBox2Task(commitmentTypeComboBox, signatureDialogHelper.getSignatureTask());
        }
    }

    /**
     * Multiple signature excludes the same options as countersignature, including XAdES-A;
     * clearing it re-enables them under the readonly rule and restores the four-entry format list.
     */
    private void multipleSignatureCheckBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            task.setMultipleSignature(multipleSignatureCheckBox.isSelected());
            if (multipleSignatureCheckBox.isSelected()) {
                counterSignatureCheckBox.setEnabled(false);
                counterSignatureCheckBox.setSelected(false);
                task.setCounterSignature(false);
                
                xDataInsideCheckBox.setEnabled(false);
                xDataInsideCheckBox.setSelected(false);
                task.setDataInside(false);

                envelopedSignatureCheckBox.setEnabled(false);
                envelopedSignatureCheckBox.setSelected(false);
                task.setEnvelopedSignature(false); 
                
                commitmentTypeLabel.setEnabled(!readonly);
                commitmentTypeComboBox.setEnabled(!readonly);
                
                eDeklaracjaCheckBox.setSelected(false);
                eDeklaracjaCheckBox.setEnabled(false);
                
                String[] xadesFormatList = new String[3];
                for (int i = 0; i < xadesFormatList.length; i++) {
                    xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class, "xadesFormatComboBox.value." + i);
                }
                formatWariantComboBox.setModel(new javax.swing.DefaultComboBoxModel(xadesFormatList));
            } else {
                counterSignatureCheckBox.setEnabled(!readonly);
                xDataInsideCheckBox.setEnabled(!readonly);
                envelopedSignatureCheckBox.setEnabled(!readonly);
                commitmentTypeLabel.setEnabled(!readonly);
                commitmentTypeComboBox.setEnabled(!readonly);
                eDeklaracjaCheckBox.setEnabled(!readonly);
                
                String[] xadesFormatList = new String[4];
                for (int i = 0; i < xadesFormatList.length; i++) {
                    xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class, "xadesFormatComboBox.value." + i);
                }
                formatWariantComboBox.setModel(new javax.swing.DefaultComboBoxModel(xadesFormatList));
            }
            // Sent before the format selection is restored, so a fallback to XAdES_BES produces a
            // second, later "format" notice.
            listener.taskParamsChange("multipleSignature");    
            
            try {
            switch (task.getFormat()) {
                case XAdES_BES:
                    formatWariantComboBox.setSelectedIndex(0);
                    break;
                case XAdES_T:
                    formatWariantComboBox.setSelectedIndex(1);
                    break;
                case XAdES_C:
                    formatWariantComboBox.setSelectedIndex(2);
                    break;
                case XAdES_A:
                    formatWariantComboBox.setSelectedIndex(3);
                    break;
                default:
                    break;
            }
            
            } catch (Exception ex) {
                formatWariantComboBox.setSelectedIndex(0);
                task.setFormat(SignatureType.XAdES_BES);
                listener.taskParamsChange("format");
            }
        }
    }

    /**
     * Not guarded by itemEnabled and sends no listener notice. Any selection event, including one
     * raised by the constructor's setSelectedItem, writes the selected item straight into the
     * task.
     */
    private void digestAlgorithmComboBoxItemStateChanged(ItemEvent evt) {  
        SignatureTask task = signatureDialogHelper.getSignatureTask();
        task.setDigestAlgorithm((SupportedDigestAlgorithm) digestAlgorithmComboBox.getSelectedItem());
    }

    /**
     * Stores the extension flag. The box is usable only while enveloped signature is selected,
     * since the enveloped handler alone enables it.
     */
    private void addXAdESExtensionCheckBoxItemStateChanged(ItemEvent evt) {  
        if(itemEnabled) {   
            SignatureTask task = signatureDialogHelper.getSignatureTask();
            task.setAddingXAdESExtension(addXAdESExtensionCheckBox.isSelected());
            listener.taskParamsChange("addXAdESExtension");  
        }
    }
}
