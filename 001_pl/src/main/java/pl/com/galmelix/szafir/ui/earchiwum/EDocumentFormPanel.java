/*
 * A form panel that edits one MetricsForm. The constructor copies named field values, plus the
 * "type" attribute of NIPRecipient, into text controls. getResult passes every control through
 * FieldValidator; only when all checks leave the shared flag true does it write the values back
 * into the same MetricsForm and return it, otherwise it returns null. Components sit at fixed
 * pixel bounds in a null layout, and label texts come from the resource bundles of this and
 * sibling form classes. The red asterisks stand beside exactly the three fields that getResult
 * validates with false as the last argument: document number, NIP and e-mail.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.NIPType;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.FieldValidator;
import pl.com.galmelix.szafir.util.TypeConverter;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.d.primitives.BooleanBox;

public class EDocumentFormPanel extends AbstractMetricsStaticForm {
    private JLabel addDescriptionLabel;
    private JTextArea addDescriptionTextArea;
    private JLabel descriptionLabel;
    private JTextArea descriptionTextArea;
    private JLabel documentKindLabel;
    private JTextField documentKindTextField;
    private JLabel emailLabel;
    private JTextField emailTextField;
    private JLabel invNumberLabel;
    private JTextField invNumberTextField;
    private JLabel invRecipientLabel;
    private JTextField invRecipientTextField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel messageLabel;
    private JLabel nettoAmountLabel;
    private JTextField nettoAmountTextField;
    private JLabel nipLabel;
    private JTextField nipTextField;
    private JComboBox nipTypeComboBox;
    private JLabel numberLabel;
    private JTextField numberTextField;
    private JLabel recipientNumberLabel;
    private JTextField recipmentNumberTextField;
    private JLabel regonLabel;
    private JTextField regonTextField;

	
	public EDocumentFormPanel(MetricsForm metricsForm) {
		super(metricsForm);
        initComponents();
        setRes2Component();
        // Each field name used here is read back under the same name in getResult.
        descriptionTextArea.setText(metricsForm.getField("Description").getValue());
        invNumberTextField.setText(metricsForm.getField("InvNumber").getValue());
        invRecipientTextField.setText(metricsForm.getField("InvRecipient").getValue());
        nettoAmountTextField.setText(metricsForm.getField("NettoAmount").getValue());
        documentKindTextField.setText(metricsForm.getField("KindDocument").getValue());
        numberTextField.setText(metricsForm.getField("NumDocument").getValue());
        // Replaces the "Item 1"…"Item 4" placeholder model from initComponents with the model
        // supplied by the inherited getNIPTypeComboBoxModel.
        DefaultComboBoxModel nipTypeComboBoxModel = getNIPTypeComboBoxModel();
        nipTypeComboBox.setModel(nipTypeComboBoxModel);
        // getResult stores the enum's name under "type". valueOf turns it back into a NIPType and
        // throws IllegalArgumentException for a name NIPType lacks. An empty or null attribute
        // leaves the combo box's default selection.
        String nipType = metricsForm.getField("NIPRecipient").getAttributeMap().get("type");
        if (!StringUtil.isEmpty(nipType)) {
        	nipTypeComboBox.setSelectedItem(NIPType.valueOf(nipType));
        }
        nipTextField.setText(metricsForm.getField("NIPRecipient").getValue());
        regonTextField.setText(metricsForm.getField("REGON").getValue());
        emailTextField.setText(metricsForm.getField("Email").getValue());
        recipmentNumberTextField.setText(metricsForm.getField("RecipientNumber").getValue());
        addDescriptionTextArea.setText(metricsForm.getField("AddDescription").getValue());
	}
	
	/**
	 * Keys come from several bundles (DocumentFormPanel, InvoiceFormPanel, this class,
	 * AbstractMetricsStaticForm), and ": " is appended to each except the message.
	 */
	private void setRes2Component() {
		descriptionLabel.setText(ResourceManager.getString(DocumentFormPanel.class, "label.description")+":");
		invNumberLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.invoiceNumber")+":");
		invRecipientLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.invoiceRecipient")+":");
		nettoAmountLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.nettoAmount")+":");
		documentKindLabel.setText(ResourceManager.getString(EDocumentFormPanel.class, "label.documentKind")+":");
		numberLabel.setText(ResourceManager.getString(EDocumentFormPanel.class, "label.documentNumber")+":");
		nipLabel.setText(ResourceManager.getString(EDocumentFormPanel.class, "label.nip")+":");
		regonLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.regon")+":");
		emailLabel.setText(ResourceManager.getString(EDocumentFormPanel.class, "label.email")+":");
		recipientNumberLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.recipientNumber")+":");
		addDescriptionLabel.setText(ResourceManager.getString(InvoiceFormPanel.class, "label.addDescription")+":");
		messageLabel.setText(ResourceManager.getString(AbstractMetricsStaticForm.class, "label.message"));
	}
    /**
     * Rows are spaced 40 px apart from y=10: description, invoice number 70, invoice recipient
     * 110, net amount 150, document kind 190, number 230, NIP 270, REGON 310, e-mail 350,
     * recipient number 390, additional description 430. The message sits at 530. Labels start at
     * x=10 and inputs at x=180.
     */
    private void initComponents() {
        descriptionLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        descriptionTextArea = new JTextArea();
        documentKindLabel = new JLabel();
        documentKindTextField = new JTextField();
        numberLabel = new JLabel();
        numberTextField = new JTextField();
        nipLabel = new JLabel();
        emailLabel = new JLabel();
        emailTextField = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        messageLabel = new JLabel();
        invNumberLabel = new JLabel();
        invRecipientLabel = new JLabel();
        invRecipientTextField = new JTextField();
        invNumberTextField = new JTextField();
        nettoAmountLabel = new JLabel();
        nettoAmountTextField = new JTextField();
        jScrollPane2 = new JScrollPane();
        addDescriptionTextArea = new JTextArea();
        addDescriptionLabel = new JLabel();
        nipTypeComboBox = new JComboBox<Object>();
        nipTextField = new JTextField();
        jLabel3 = new JLabel();
        regonLabel = new JLabel();
        regonTextField = new JTextField();
        recipientNumberLabel = new JLabel();
        recipmentNumberTextField = new JTextField();

        // With a null layout, each child is placed only by its setBounds call. The preferred
        // height covers the lowest bounds, which end at y=546, plus the 10 pixel top margin.
        setPreferredSize(new Dimension(580, 556));
        setLayout(null);

        // Default texts are overwritten by setRes2Component in the constructor.
        descriptionLabel.setText("Opis dokumentu: ");
        add(descriptionLabel);
        descriptionLabel.setBounds(10, 10, 170, 30);

        descriptionTextArea.setColumns(20);
        // Word wrap inside a 50 px scroll pane means long text only scrolls vertically.
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(descriptionTextArea);

        add(jScrollPane1);
        jScrollPane1.setBounds(180, 10, 380, 50);

        documentKindLabel.setText("Rodzaj dokumentu: ");
        add(documentKindLabel);
        documentKindLabel.setBounds(10, 190, 130, 28);
        add(documentKindTextField);
        documentKindTextField.setBounds(180, 190, 230, 28);

        numberLabel.setText("Numer dokumentu: ");
        add(numberLabel);
        numberLabel.setBounds(10, 230, 130, 28);
        add(numberTextField);
        numberTextField.setBounds(180, 230, 380, 28);

        nipLabel.setText("NIP odbiorcy: ");
        add(nipLabel);
        nipLabel.setBounds(10, 270, 130, 28);

        emailLabel.setText("E-mail: ");
        add(emailLabel);
        emailLabel.setBounds(10, 350, 130, 28);
        add(emailTextField);
        emailTextField.setBounds(180, 350, 380, 28);

        // Red asterisk five points larger than the default font, placed at x=560 where the e-mail
        // field (180 + 380) ends.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize()+5f));
        jLabel1.setForeground(new Color(255, 0, 0));
        jLabel1.setText("*");
        add(jLabel1);
        jLabel1.setBounds(560, 350, 10, 28);

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getSize()+5f));
        jLabel2.setForeground(new Color(255, 0, 0));
        jLabel2.setText("*");
        add(jLabel2);
        // Same marker, beside the document number field.
        jLabel2.setBounds(560, 230, 10, 28);

        // Italic, one point larger, spanning the full row from x=10 to 570 and centred.
        messageLabel.setFont(messageLabel.getFont().deriveFont(messageLabel.getFont().getStyle() | Font.ITALIC, messageLabel.getFont().getSize()+1));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("Pola oznaczone (*) s\u0105 obowi\u0105zkowe.");
        add(messageLabel);
        messageLabel.setBounds(10, 530, 560, 16);

        invNumberLabel.setText("Numer faktury: ");
        add(invNumberLabel);
        invNumberLabel.setBounds(10, 70, 130, 28);

        invRecipientLabel.setText("Odbiorca faktury: ");
        add(invRecipientLabel);
        invRecipientLabel.setBounds(10, 110, 130, 28);
        add(invRecipientTextField);
        invRecipientTextField.setBounds(180, 110, 380, 28);
        add(invNumberTextField);
        invNumberTextField.setBounds(180, 70, 230, 28);

        nettoAmountLabel.setText("Kwota netto: ");
        add(nettoAmountLabel);
        nettoAmountLabel.setBounds(10, 150, 130, 28);

        nettoAmountTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        add(nettoAmountTextField);
        nettoAmountTextField.setBounds(180, 150, 140, 28);

        addDescriptionTextArea.setColumns(20);
        addDescriptionTextArea.setLineWrap(true);
        addDescriptionTextArea.setWrapStyleWord(true);
        jScrollPane2.setViewportView(addDescriptionTextArea);

        add(jScrollPane2);
        jScrollPane2.setBounds(180, 430, 380, 50);

        addDescriptionLabel.setText("Dodatkowy opis: ");
        add(addDescriptionLabel);
        addDescriptionLabel.setBounds(10, 430, 170, 30);

        // Placeholder items, replaced in the constructor.
        nipTypeComboBox.setModel(new DefaultComboBoxModel<Object>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        add(nipTypeComboBox);
        // Combo box from x=180 to 290, NIP field from 300 to 440, and its asterisk at 440.
        nipTypeComboBox.setBounds(180, 270, 110, 20);
        add(nipTextField);
        nipTextField.setBounds(300, 270, 140, 28);

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getSize()+5f));
        jLabel3.setForeground(new Color(255, 0, 0));
        jLabel3.setText("*");
        add(jLabel3);
        jLabel3.setBounds(440, 270, 10, 28);

        regonLabel.setText("REGON: ");
        add(regonLabel);
        regonLabel.setBounds(10, 310, 130, 28);
        add(regonTextField);
        regonTextField.setBounds(180, 310, 140, 28);

        recipientNumberLabel.setText("Numer odbiorcy: ");
        // A null layout ignores minimum and preferred sizes, so the 130 by 28 bounds below decide
        // the label's size.
        recipientNumberLabel.setMinimumSize(new Dimension(93, 28));
        recipientNumberLabel.setPreferredSize(new Dimension(93, 28));
        add(recipientNumberLabel);
        recipientNumberLabel.setBounds(10, 390, 130, 28);
        add(recipmentNumberTextField);
        recipmentNumberTextField.setBounds(180, 390, 220, 28);
    }

	
	@Override
	public MetricsForm getResult() {
		// ok starts true and is shared by all eleven validator calls. Each call runs whatever
		// earlier ones found, so every field is checked in one pass.
		BooleanBox ok = new BooleanBox(true);
		String description = FieldValidator.getText(descriptionTextArea, descriptionLabel, ok, true);
		String invNumber = FieldValidator.getText(invNumberTextField, invNumberLabel, ok, true);
		String invRecipient = FieldValidator.getText(invRecipientTextField, invRecipientLabel, ok, true);
		Double nettoAmount = FieldValidator.getAmount(nettoAmountTextField, nettoAmountLabel, ok, true);
		String documentKind = FieldValidator.getText(documentKindTextField, documentKindLabel, ok, true);
		String documentNumber = FieldValidator.getText(numberTextField, numberLabel, ok, false);
		// The NIP check is given the selected type; the same type's name is saved as the attribute
		// below.
		NIPType nipType = (NIPType) nipTypeComboBox.getSelectedItem();
		String nip = FieldValidator.getNIP(nipTextField, nipLabel, ok, false, nipType);
		String regon = FieldValidator.getREGON(regonTextField, regonLabel, ok, true);
		String email = FieldValidator.getEMailList(emailTextField, emailLabel, ok, false);
		String recipmentNumber = FieldValidator.getText(recipmentNumberTextField, recipientNumberLabel, ok, true);
		String addDescription = FieldValidator.getText(addDescriptionTextArea, addDescriptionLabel, ok, true);
		// Nothing is written unless all checks passed, so a failed validation leaves metricsForm
		// unchanged.
		if (ok.value) {
			metricsForm.getField("Description").setValue(description);
			metricsForm.getField("InvNumber").setValue(invNumber);
			metricsForm.getField("InvRecipient").setValue(invRecipient);
			// A null amount is stored as null; otherwise TypeConverter turns it back into text
			// with 2 as the precision argument.
			metricsForm.getField("NettoAmount").setValue(nettoAmount != null ? TypeConverter.getString(nettoAmount, 2) : null);
			metricsForm.getField("KindDocument").setValue(documentKind);
			metricsForm.getField("NumDocument").setValue(documentNumber);
			metricsForm.getField("NIPRecipient").setValue(nip);
			// Stored as the enum name, which the constructor reads back with NIPType.valueOf.
			metricsForm.getField("NIPRecipient").getAttributeMap().put("type", nipType.name());
			metricsForm.getField("REGON").setValue(regon);
			metricsForm.getField("Email").setValue(email);
			metricsForm.getField("RecipientNumber").setValue(recipmentNumber);
			metricsForm.getField("AddDescription").setValue(addDescription);
			// Returns the same instance given to the constructor, now updated.
			return metricsForm;
		}
		else {
			// null tells the caller that at least one field failed validation.
			return null;
		}
	}
}
