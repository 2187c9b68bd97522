/*
 * Edits the invoice metadata held in a MetricsForm through a Swing panel with fixed pixel
 * positions. The constructor builds the widgets, swaps their placeholder texts for resource
 * strings, and then copies each named form field into its widget. getResult goes the other way: it
 * reads every widget through FieldValidator, with one shared BooleanBox collecting the outcome.
 * Only when every check passes does it write the values back into the same MetricsForm, which is
 * reached through the inherited metricsForm field. The string keys used in the constructor and in
 * getResult must match pairwise, for example "TypeInvoice" for the invoice type.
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

/**
 * Invoice variant of the static metrics form. It adds invoice-specific fields such as amounts, NIP
 * with its type, REGON and order numbers on top of the document description.
 */
public class InvoiceFormPanel extends AbstractMetricsStaticForm {
    
    
    /**
     * initComponents must run first, because every widget field stays null until it does; the
     * texts and models set afterwards overwrite what initComponents put there. getField is
     * dereferenced without a null check for each key, so the form must contain every one of these
     * fields.
     */
    public InvoiceFormPanel(MetricsForm metricsForm) {
        super(metricsForm);
        initComponents();
        setRes2Component();
        
        descriptionTextArea.setText(metricsForm.getField("Description").getValue());
        invNumberTextField.setText(metricsForm.getField("InvNumber").getValue());
        invRecipientTextField.setText(metricsForm.getField("InvRecipient").getValue());
        
        nettoAmountTextField.setText(metricsForm.getField("NettoAmount").getValue());
        bruttoAmountTextField.setText(metricsForm.getField("BruttoAmount").getValue());
        
        nipTextField.setText(metricsForm.getField("NIP").getValue());
        regonTextField.setText(metricsForm.getField("REGON").getValue());
        emailTextField.setText(metricsForm.getField("Email").getValue());
        
        orderNumberTextField.setText(metricsForm.getField("OrderNumber").getValue());
        recipmentNumberTextField.setText(metricsForm.getField("RecipientNumber").getValue());
        
        // This replaces the four String placeholders set in initComponents. getResult casts the
        // selected item to NIPType, so this model has to be in place before getResult is called.
        DefaultComboBoxModel nipTypeComboBoxModel = getNIPTypeComboBoxModel();
        nipTypeComboBox.setModel(nipTypeComboBoxModel);
        
        // The NIP type lives in the "type" attribute of the NIP field rather than in a separate
        // field; getResult writes it back under the same key.
        String nipType = metricsForm.getField("NIP").getAttributeMap().get("type");
        
        // When the attribute is null or empty, the combo box keeps whatever selection its new
        // model starts with.
        if (!StringUtil.isEmpty(nipType)) {
            // valueOf needs the exact enum constant name and throws IllegalArgumentException
            // otherwise; getResult stores nipType.name(), so a value saved by this panel
            // round-trips.
            nipTypeComboBox.setSelectedItem(NIPType.valueOf(nipType));
        }
        
        addDescriptionTextArea.setText(metricsForm.getField("AddDescription").getValue());
        invoiceKindTextField.setText(metricsForm.getField("InvoiceKind").getValue());
        invoiceTypeTextField.setText(metricsForm.getField("TypeInvoice").getValue());
    }
    
    /**
     * Overwrites the hard-coded Polish texts from initComponents with localized strings and
     * appends ":" to each field label. Resources are looked up per class, so the key and the class
     * together pick the string.
     */
    private void setRes2Component() {
        final Class klazz = InvoiceFormPanel.class;
        
        // The description label borrows DocumentFormPanel's "label.description" entry, so it
        // shares that class's wording instead of having a key of its own.
        descriptionLabel.setText(ResourceManager.getString(DocumentFormPanel.class, "label.description") + ":");
        invNumberLabel.setText(ResourceManager.getString(klazz, "label.invoiceNumber") + ":");
        invRecipientLabel.setText(ResourceManager.getString(klazz, "label.invoiceRecipient") + ":");
        nettoAmountLabel.setText(ResourceManager.getString(klazz, "label.nettoAmount") + ":");
        bruttoAmountLabel.setText(ResourceManager.getString(klazz, "label.bruttoAmount") + ":");
        nipLabel.setText(ResourceManager.getString(klazz, "label.nip") + ":");
        regonLabel.setText(ResourceManager.getString(klazz, "label.regon") + ":");
        emailLabel.setText(ResourceManager.getString(klazz, "label.email") + ":");
        orderNumberLabel.setText(ResourceManager.getString(klazz, "label.orderNumber") + ":");
        recipientNumberLabel.setText(ResourceManager.getString(klazz, "label.recipientNumber") + ":");
        addDescriptionLabel.setText(ResourceManager.getString(klazz, "label.addDescription") + ":");
        invoiceKindLabel.setText(ResourceManager.getString(klazz, "label.invoiceKind") + ":");
        // The tooltip-style hint labels and the message below take their strings unchanged, with
        // no trailing colon.
        invoiceKindToolTipLabel.setText(ResourceManager.getString(klazz, "label.invoiceKind.toolTip"));
        invoiceTypeLabel.setText(ResourceManager.getString(klazz, "label.invoiceType") + ":");
        invoiceTypeToolTipLabel.setText(ResourceManager.getString(klazz, "label.invoiceType.toolTip"));
        messageLabel.setText(ResourceManager.getString(AbstractMetricsStaticForm.class, "label.message"));
    }
    
    
    /**
     * Creates every widget and places it by absolute coordinates. Rows run down the panel from the
     * description at y 10 to the mandatory-field note at y 530; labels sit at x 10 and inputs
     * mostly at x 180.
     */
    private void initComponents() {
        addDescriptionLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        addDescriptionTextArea = new JTextArea();
        invNumberLabel = new JLabel();
        invNumberTextField = new JTextField();
        invRecipientLabel = new JLabel();
        invRecipientTextField = new JTextField();
        nettoAmountLabel = new JLabel();
        bruttoAmountLabel = new JLabel();
        nettoAmountTextField = new JTextField();
        bruttoAmountTextField = new JTextField();
        nipLabel = new JLabel();
        regonLabel = new JLabel();
        emailTextField = new JTextField();
        orderNumberLabel = new JLabel();
        orderNumberTextField = new JTextField();
        recipientNumberLabel = new JLabel();
        recipmentNumberTextField = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        messageLabel = new JLabel();
        jLabel3 = new JLabel();
        nipTextField = new JTextField();
        nipTypeComboBox = new JComboBox<>();
        descriptionLabel = new JLabel();
        jScrollPane2 = new JScrollPane();
        descriptionTextArea = new JTextArea();
        invoiceTypeLabel = new JLabel();
        invoiceKindLabel = new JLabel();
        invoiceTypeTextField = new JTextField();
        invoiceKindTextField = new JTextField();
        invoiceKindToolTipLabel = new JLabel();
        invoiceTypeToolTipLabel = new JLabel();
        emailLabel = new JLabel();
        regonTextField = new JTextField();
        
        // A null layout cannot compute a size of its own, so this fixed 580x556 is what enclosing
        // containers see. The lowest component, messageLabel at y 530 with height 16, ends at 546,
        // inside the 556.
        setPreferredSize(new Dimension(580, 556));
        // With no layout manager, each component's position and size come only from its setBounds
        // call. Adding or moving a row means adjusting the bounds of the rows below it and
        // possibly the preferred size.
        setLayout(null);
        
        // This placeholder text is replaced in setRes2Component.
        addDescriptionLabel.setText("Dodatkowy opis: ");
        add(addDescriptionLabel);
        addDescriptionLabel.setBounds(10, 380, 170, 30);
        
        addDescriptionTextArea.setColumns(20);
        addDescriptionTextArea.setLineWrap(true);
        addDescriptionTextArea.setWrapStyleWord(true);
        // The text area is shown through the scroll pane, so the bounds at the next step go on
        // jScrollPane1, not on the text area itself.
        jScrollPane1.setViewportView(addDescriptionTextArea);
        
        add(jScrollPane1);
        jScrollPane1.setBounds(180, 380, 380, 70);
        
        invNumberLabel.setText("Numer faktury: ");
        add(invNumberLabel);
        invNumberLabel.setBounds(10, 70, 130, 28);
        add(invNumberTextField);
        invNumberTextField.setBounds(180, 70, 230, 28);
        
        invRecipientLabel.setText("Odbiorca faktury: ");
        add(invRecipientLabel);
        invRecipientLabel.setBounds(10, 100, 130, 28);
        add(invRecipientTextField);
        invRecipientTextField.setBounds(180, 100, 380, 28);
        
        nettoAmountLabel.setText("Kwota netto: ");
        add(nettoAmountLabel);
        nettoAmountLabel.setBounds(10, 140, 130, 28);
        
        bruttoAmountLabel.setText("Kwota brutto: ");
        add(bruttoAmountLabel);
        bruttoAmountLabel.setBounds(10, 170, 130, 28);
        
        // Amounts are right-aligned so their digits line up in the two stacked fields at y 140 and
        // y 170.
        nettoAmountTextField.setHorizontalAlignment(JTextField.RIGHT);
        add(nettoAmountTextField);
        nettoAmountTextField.setBounds(180, 140, 140, 28);
        
        bruttoAmountTextField.setHorizontalAlignment(JTextField.RIGHT);
        add(bruttoAmountTextField);
        bruttoAmountTextField.setBounds(180, 170, 140, 28);
        
        nipLabel.setText("NIP: ");
        add(nipLabel);
        nipLabel.setBounds(10, 210, 130, 28);
        
        regonLabel.setText("REGON: ");
        add(regonLabel);
        regonLabel.setBounds(10, 240, 130, 28);
        // The email field is added here, but its label is added at the end of this method; under a
        // null layout the add order does not affect placement.
        add(emailTextField);
        emailTextField.setBounds(180, 270, 380, 28);
        
        orderNumberLabel.setText("Numer zam\u00f3wnienia: ");
        add(orderNumberLabel);
        orderNumberLabel.setBounds(10, 310, 130, 30);
        add(orderNumberTextField);
        orderNumberTextField.setBounds(180, 310, 220, 28);
        
        recipientNumberLabel.setText("Numer odbiorcy: ");
        recipientNumberLabel.setMinimumSize(new Dimension(93, 28));
        recipientNumberLabel.setPreferredSize(new Dimension(93, 28));
        add(recipientNumberLabel);
        recipientNumberLabel.setBounds(10, 340, 130, 28);
        add(recipmentNumberTextField);
        recipmentNumberTextField.setBounds(180, 340, 220, 28);
        
        // Red asterisks are the required-field markers: jLabel1 sits right of the email field,
        // jLabel2 right of the invoice number and jLabel3 right of the NIP field. These are
        // exactly the three fields that getResult validates with false as the last FieldValidator
        // argument.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize() + 5f));
        jLabel1.setForeground(new Color(255, 0, 0));
        jLabel1.setText("*");
        add(jLabel1);
        jLabel1.setBounds(560, 270, 10, 28);
        
        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getSize() + 5f));
        jLabel2.setForeground(new Color(255, 0, 0));
        jLabel2.setText("*");
        add(jLabel2);
        jLabel2.setBounds(410, 70, 10, 28);
        
        // OR-ing Font.ITALIC into the current style keeps any existing bold while adding italic,
        // and the size grows by one point.
        messageLabel.setFont(messageLabel.getFont().deriveFont(messageLabel.getFont().getStyle() | Font.ITALIC, messageLabel.getFont().getSize() + 1));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("Pola oznaczone (*) s\u0105 obowi\u0105zkowe.");
        add(messageLabel);
        messageLabel.setBounds(10, 530, 560, 16);
        
        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getSize() + 5f));
        jLabel3.setForeground(new Color(255, 0, 0));
        jLabel3.setText("*");
        add(jLabel3);
        jLabel3.setBounds(440, 210, 10, 28);
        add(nipTextField);
        // The NIP text field shares row y 210 with the type combo box, which spans x 180 to 290,
        // so the text starts at x 300 just past it.
        nipTextField.setBounds(300, 210, 140, 28);
        
        // These String items are only a placeholder; the constructor replaces the whole model
        // before the panel is used.
        nipTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[]{
            "Item 1",
            "Item 2",
            "Item 3",
            "Item 4"
        }));
        add(nipTypeComboBox);
        nipTypeComboBox.setBounds(180, 210, 110, 20);
        
        descriptionLabel.setText("Opis dokumentu: ");
        add(descriptionLabel);
        descriptionLabel.setBounds(10, 10, 170, 30);
        
        descriptionTextArea.setColumns(20);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        jScrollPane2.setViewportView(descriptionTextArea);
        
        add(jScrollPane2);
        jScrollPane2.setBounds(180, 10, 380, 50);
        
        invoiceTypeLabel.setText("Typ faktury: ");
        invoiceTypeLabel.setMinimumSize(new Dimension(93, 28));
        invoiceTypeLabel.setPreferredSize(new Dimension(93, 28));
        add(invoiceTypeLabel);
        invoiceTypeLabel.setBounds(10, 490, 130, 28);
        
        invoiceKindLabel.setText("Rodzaj faktury: ");
        invoiceKindLabel.setMinimumSize(new Dimension(93, 28));
        invoiceKindLabel.setPreferredSize(new Dimension(93, 28));
        add(invoiceKindLabel);
        invoiceKindLabel.setBounds(10, 460, 130, 28);
        add(invoiceTypeTextField);
        invoiceTypeTextField.setBounds(180, 490, 220, 28);
        add(invoiceKindTextField);
        invoiceKindTextField.setBounds(180, 460, 220, 28);
        
        // The hint labels keep the base font style and add italic without changing the size.
        invoiceKindToolTipLabel.setFont(invoiceKindToolTipLabel.getFont().deriveFont(invoiceKindToolTipLabel.getFont().getStyle() | Font.ITALIC));
        invoiceKindToolTipLabel.setText("(duplikat, korekta, proforma)");
        add(invoiceKindToolTipLabel);
        invoiceKindToolTipLabel.setBounds(410, 460, 150, 30);
        
        invoiceTypeToolTipLabel.setFont(invoiceTypeToolTipLabel.getFont().deriveFont(invoiceTypeToolTipLabel.getFont().getStyle() | Font.ITALIC));
        invoiceTypeToolTipLabel.setText("(sprzeda\u017cowa, zakupowa)");
        add(invoiceTypeToolTipLabel);
        invoiceTypeToolTipLabel.setBounds(410, 490, 150, 30);
        
        emailLabel.setText("E-mail: ");
        add(emailLabel);
        emailLabel.setBounds(10, 270, 130, 28);
        add(regonTextField);
        regonTextField.setBounds(180, 240, 140, 28);
    }
    
    /**
     * Reads and validates every widget before writing anything, then returns the updated form or
     * null. Because all values are collected first and applied only when ok.value is still true, a
     * failed check leaves metricsForm unchanged.
     */
    @Override
    public MetricsForm getResult() {
        // Starts true and is handed to every FieldValidator call. Only its value after the last
        // call decides the outcome, so every field is still checked after an earlier one fails.
        BooleanBox ok = new BooleanBox(true);
        String description = FieldValidator.getText(descriptionTextArea, descriptionLabel, ok, true);
        String invNumber = FieldValidator.getText(invNumberTextField, invNumberLabel, ok, false);
        String invRecipient = FieldValidator.getText(invRecipientTextField, invRecipientLabel, ok, true);
        Double nettoAmount = FieldValidator.getAmount(nettoAmountTextField, nettoAmountLabel, ok, true);
        Double bruttoAmount = FieldValidator.getAmount(bruttoAmountTextField, bruttoAmountLabel, ok, true);
        // The cast works because the constructor installed the NIPType model in place of the
        // String placeholders.
        NIPType nipType = (NIPType) nipTypeComboBox.getSelectedItem();
        // The selected type is passed along so the NIP check can depend on which kind of number
        // was chosen.
        String nip = FieldValidator.getNIP(nipTextField, nipLabel, ok, false, nipType);
        String regon = FieldValidator.getREGON(regonTextField, regonLabel, ok, true);
        String email = FieldValidator.getEMailList(emailTextField, emailLabel, ok, false);
        String orderNumber = FieldValidator.getText(orderNumberTextField, orderNumberLabel, ok, true);
        String recipmentNumber = FieldValidator.getText(recipmentNumberTextField, recipientNumberLabel, ok, true);
        String addDescription = FieldValidator.getText(addDescriptionTextArea, addDescriptionLabel, ok, true);
        String invoiceKind = FieldValidator.getText(invoiceKindTextField, invoiceKindLabel, ok, true);
        String invoiceType = FieldValidator.getText(invoiceTypeTextField, invoiceTypeLabel, ok, true);
        
        
        if (ok.value) {
            metricsForm.getField("Description").setValue(description);
            metricsForm.getField("InvNumber").setValue(invNumber);
            metricsForm.getField("InvRecipient").setValue(invRecipient);
            
            // A null amount is stored as null instead of being formatted. Otherwise the Double is
            // turned back into a string through TypeConverter.getString with 2 as its second
            // argument.
            metricsForm.getField("NettoAmount").setValue(nettoAmount != null ? TypeConverter.getString(nettoAmount.doubleValue(), 2) : null);
            metricsForm.getField("BruttoAmount").setValue(bruttoAmount != null ? TypeConverter.getString(bruttoAmount.doubleValue(), 2) : null);

            metricsForm.getField("NIP").setValue(nip);
            // Storing the enum name is what lets the constructor restore the selection with
            // NIPType.valueOf.
            metricsForm.getField("NIP").getAttributeMap().put("type", nipType.name());
            metricsForm.getField("REGON").setValue(regon);
            metricsForm.getField("Email").setValue(email);

            metricsForm.getField("OrderNumber").setValue(orderNumber);
            metricsForm.getField("RecipientNumber").setValue(recipmentNumber);
            metricsForm.getField("AddDescription").setValue(addDescription);
            metricsForm.getField("InvoiceKind").setValue(invoiceKind);
            // The key is "TypeInvoice", matching the constructor's read, not "InvoiceType".
            metricsForm.getField("TypeInvoice").setValue(invoiceType);
            
            // The same MetricsForm instance passed to the constructor is returned, changed in
            // place.
            return metricsForm;
        }
        else return null;
    }
    
    private JLabel addDescriptionLabel;
    private JTextArea addDescriptionTextArea;
    private JLabel bruttoAmountLabel;
    private JTextField bruttoAmountTextField;
    private JLabel descriptionLabel;
    private JTextArea descriptionTextArea;
    private JLabel emailLabel;
    private JTextField emailTextField;
    private JLabel invNumberLabel;
    private JTextField invNumberTextField;
    private JLabel invRecipientLabel;
    private JTextField invRecipientTextField;
    private JLabel invoiceKindLabel;
    private JTextField invoiceKindTextField;
    private JLabel invoiceKindToolTipLabel;
    private JLabel invoiceTypeLabel;
    private JTextField invoiceTypeTextField;
    private JLabel invoiceTypeToolTipLabel;
    /**
     * Asterisk beside the email field.
     */
    private JLabel jLabel1;
    /**
     * Asterisk beside the invoice number field.
     */
    private JLabel jLabel2;
    /**
     * Asterisk beside the NIP field.
     */
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel messageLabel;
    private JLabel nettoAmountLabel;
    private JTextField nettoAmountTextField;
    private JLabel nipLabel;
    private JTextField nipTextField;
    /**
     * Declared as a raw JComboBox; after construction it holds NIPType items, which getResult
     * relies on when it casts.
     */
    private JComboBox nipTypeComboBox;
    private JLabel orderNumberLabel;
    private JTextField orderNumberTextField;
    private JLabel recipientNumberLabel;
    /**
     * Paired with recipientNumberLabel and with the form key "RecipientNumber", despite the
     * different spelling in this name.
     */
    private JTextField recipmentNumberTextField;
    private JLabel regonLabel;
    private JTextField regonTextField;
    
}
