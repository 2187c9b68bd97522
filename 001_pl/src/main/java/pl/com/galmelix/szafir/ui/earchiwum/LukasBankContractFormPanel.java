/*
 * Edits the metadata fields of a bank contract form in a grid of labelled inputs and writes them
 * back to the MetricsForm. The constructor builds the layout, then copies each named field's value
 * into its input, plus the type attribute of NIP. getResult validates all inputs through
 * FieldValidator. It changes the form and returns it only when every input passes, and returns
 * null otherwise.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import pl.com.galmelix.d.primitives.BooleanBox;
import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.NIPType;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.FieldValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Metadane umowy bankowej (typ LukasDocType): opis, numer umowy, klient, NIP, REGON, e-mail.
 */
public class LukasBankContractFormPanel extends AbstractMetricsStaticForm {

    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionTextArea = new JTextArea(3, 30);
    private final JLabel contractNumberLabel = new JLabel();
    private final JTextField contractNumberTextField = new JTextField(20);
    private final JLabel customerNameLabel = new JLabel();
    private final JTextField customerNameTextField = new JTextField(20);
    private final JLabel nipLabel = new JLabel();
    private final JTextField nipTextField = new JTextField(14);
    private final JComboBox nipTypeComboBox = new JComboBox();
    private final JLabel regonLabel = new JLabel();
    private final JTextField regonTextField = new JTextField(14);
    private final JLabel emailLabel = new JLabel();
    private final JTextField emailTextField = new JTextField(20);

    public LukasBankContractFormPanel(MetricsForm metricsForm) {
        super(metricsForm);
        initComponents();
        // initComponents must run first so the inputs are laid out; the values are then read by
        // the same field names that getResult writes.
        descriptionTextArea.setText(metricsForm.getField("Description").getValue());
        contractNumberTextField.setText(metricsForm.getField("ContractNumber").getValue());
        customerNameTextField.setText(metricsForm.getField("CustomerName").getValue());
        nipTextField.setText(metricsForm.getField("NIP").getValue());
        // The model is set before the stored type is selected, since selection needs the items to
        // be present.
        nipTypeComboBox.setModel(getNIPTypeComboBoxModel());
        String nipType = metricsForm.getField("NIP").getAttributeMap().get("type");
        // An empty or missing type attribute keeps the model's default selection; a non-empty name
        // that matches no NIPType constant makes valueOf throw IllegalArgumentException.
        if (!StringUtil.isEmpty(nipType)) {
            nipTypeComboBox.setSelectedItem(NIPType.valueOf(nipType));
        }
        regonTextField.setText(metricsForm.getField("REGON").getValue());
        emailTextField.setText(metricsForm.getField("Email").getValue());
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        descriptionLabel.setText(ResourceManager.getString(DocumentFormPanel.class, "label.description") + ":");
        // An asterisk marks contract number and customer name, the two fields whose validator
        // calls in getResult pass false as the last argument.
        contractNumberLabel.setText(ResourceManager.getString(LukasBankContractFormPanel.class, "label.contractNumber") + ": *");
        customerNameLabel.setText(ResourceManager.getString(LukasBankContractFormPanel.class, "label.customerName") + ": *");
        // The NIP, REGON and e-mail labels reuse the invoice panel's resource keys.
        nipLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.nip") + ":");
        regonLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.regon") + ":");
        emailLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.email") + ":");
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        addRow(0, descriptionLabel, new JScrollPane(descriptionTextArea));
        addRow(1, contractNumberLabel, contractNumberTextField);
        addRow(2, customerNameLabel, customerNameTextField);
        addRow(3, nipLabel, nipTextField);
        // The NIP type box goes in column 2 of the NIP row, to the right of the NIP field; the
        // other rows leave that column empty.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 3;
        c.insets = new Insets(4, 4, 4, 4);
        add(nipTypeComboBox, c);
        addRow(4, regonLabel, regonTextField);
        addRow(5, emailLabel, emailTextField);
    }

    private void addRow(int row, JLabel label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        // gridx stays RELATIVE, so in an empty row the label takes column 0 and the field takes
        // column 1.
        c.gridy = row;
        c.insets = new Insets(4, 10, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        add(label, c);
        // fill and weightx are set only after the label is added, so only the field stretches with
        // the panel.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
    }

    /**
     * Zwraca uzupełniony formularz albo <code>null</code>, gdy któreś pole jest błędne (wtedy
     * formularz się nie zmienia).
     */
    public MetricsForm getResult() {
        // ok starts true and is passed to every validator, so a single bad field makes the result
        // null.
        BooleanBox ok = new BooleanBox(true);
        // Each validator is called regardless of earlier outcomes, so every field is checked in
        // one pass.
        String description = FieldValidator.getText(descriptionTextArea, descriptionLabel, ok, true);
        String contractNumber = FieldValidator.getText(contractNumberTextField, contractNumberLabel, ok, false);
        String customerName = FieldValidator.getText(customerNameTextField, customerNameLabel, ok, false);
        // The type is read from the box before NIP is validated, because the NIP check takes it as
        // a parameter.
        NIPType nipType = (NIPType) nipTypeComboBox.getSelectedItem();
        String nip = FieldValidator.getNIP(nipTextField, nipLabel, ok, true, nipType);
        String regon = FieldValidator.getREGON(regonTextField, regonLabel, ok, true);
        String email = FieldValidator.getEMailList(emailTextField, emailLabel, ok, true);
        if (ok.value) {
            metricsForm.getField("Description").setValue(description);
            metricsForm.getField("ContractNumber").setValue(contractNumber);
            metricsForm.getField("CustomerName").setValue(customerName);
            metricsForm.getField("NIP").setValue(nip);
            // The type attribute is written as the constant's name, the same form the constructor
            // reads back with valueOf.
            metricsForm.getField("NIP").getAttributeMap().put("type", nipType.name());
            metricsForm.getField("REGON").setValue(regon);
            metricsForm.getField("Email").setValue(email);
            return metricsForm;
        }
        return null;
    }
}
