/*
 * Edits a delivery-document MetricsForm in a Swing panel laid out at fixed coordinates. The
 * constructor builds the components and replaces their built-in Polish captions with resource
 * strings. It then copies each named form field into its widget and restores the NIP type from the
 * NIP field's "type" attribute. getResult runs every widget through FieldValidator with one shared
 * BooleanBox. It writes all values back into the same MetricsForm only when the box is still true,
 * and returns null otherwise. The same field names are used for reading and writing.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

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
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.d.primitives.BooleanBox;

/**
 * Dokument dostawy.
 */
public class DeliveryDocumentFormPanel extends AbstractMetricsStaticForm {
    private JLabel deliveryNumberLabel;
    private JTextField deliveryNumberTextField;
    private JLabel descriptionLabel;
    private JTextArea descriptionTextArea;
    private JLabel emailLabel;
    private JTextField emailTextField;
    private JLabel invNumberLabel;
    private JTextField invNumberTextField;
    private JLabel invRecipientLabel;
    private JTextField invRecipientTextField;
    /**
     * jLabel4 to jLabel8 are not captions; they are the red asterisks placed beside the mandatory
     * inputs, as their bounds in initComponents show.
     */
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JScrollPane jScrollPane1;
    private JLabel messageLabel;
    private JLabel nipLabel;
    private JTextField nipTextField;
    private JComboBox nipTypeComboBox;
    private JLabel recipientNumberLabel;
    private JTextField recipmentNumberTextField;
    private JLabel regonLabel;
    private JTextField regonTextField;

    public DeliveryDocumentFormPanel(MetricsForm metricsForm) {
        super(metricsForm);
        // initComponents must run first, because setRes2Component and the lines below dereference
        // the components it creates.
        initComponents();
        setRes2Component();
        descriptionTextArea.setText(metricsForm.getField("Description").getValue());
        deliveryNumberTextField.setText(metricsForm.getField("DeliveryNumber").getValue());
        invNumberTextField.setText(metricsForm.getField("InvoiceNumber").getValue());
        invRecipientTextField.setText(metricsForm.getField("InvRecipient").getValue());
        nipTextField.setText(metricsForm.getField("NIP").getValue());
        emailTextField.setText(metricsForm.getField("Email").getValue());
        // The model built in initComponents holds placeholder strings. It is replaced with the
        // NIPType constants before any selection is restored, so setSelectedItem receives an item
        // that the model contains.
        DefaultComboBoxModel nipTypeComboBoxModel = getNIPTypeComboBoxModel();
        nipTypeComboBox.setModel(nipTypeComboBoxModel);
        String nipType = metricsForm.getField("NIP").getAttributeMap().get("type");
        // With no stored type, the combo keeps the first NIPType constant. A stored name that is
        // not a constant makes valueOf throw IllegalArgumentException.
        if (!StringUtil.isEmpty(nipType)) {
            nipTypeComboBox.setSelectedItem(NIPType.valueOf(nipType));
        }
        regonTextField.setText(metricsForm.getField("REGON").getValue());
        recipmentNumberTextField.setText(metricsForm.getField("RecipientNumber").getValue());
    }


    /**
     * Overwrites the hard-coded captions with resource strings. Each key is looked up under the
     * class given, so the description key comes from DocumentFormPanel, giving both panels the
     * same text, and the invoice keys come from InvoiceFormPanel. A colon is appended to each
     * caption but not to the message line.
     */
    private void setRes2Component() {

        descriptionLabel.setText(ResourceManager.getString(DocumentFormPanel.class,
                "label.description") + ":");
        deliveryNumberLabel.setText(ResourceManager.getString(DeliveryDocumentFormPanel.class,
                "label.deliveryNumber") + ":");

        invNumberLabel.setText(ResourceManager.getString(InvoiceFormPanel.class,
                "label.invoiceNumber") + ":");
        invRecipientLabel.setText(ResourceManager.getString(InvoiceFormPanel.class,
                "label.invoiceRecipient") + ":");
        nipLabel.setText(ResourceManager.getString(InvoiceFormPanel.class,
                "label.nip") + ":");
        emailLabel.setText(ResourceManager.getString(InvoiceFormPanel.class,
                "label.email") + ":");
        regonLabel.setText(ResourceManager.getString(InvoiceFormPanel.class,
                "label.regon") + ":");
        recipientNumberLabel.setText(ResourceManager.getString(InvoiceFormPanel.class,
                "label.recipientNumber") + ":");

        messageLabel.setText(ResourceManager.getString(AbstractMetricsStaticForm.class,
                "label.message"));
    }

    /**
     * Labels start at x=10 and inputs at x=180. Rows step down by 40 pixels, from the delivery
     * number at y=70 to the recipient number at y=310. They sit below the description area, which
     * is 50 pixels tall at y=10.
     */
    private void initComponents() {
        descriptionLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        descriptionTextArea = new JTextArea();
        invNumberLabel = new JLabel();
        invNumberTextField = new JTextField();
        invRecipientLabel = new JLabel();
        invRecipientTextField = new JTextField();
        deliveryNumberLabel = new JLabel();
        deliveryNumberTextField = new JTextField();
        nipLabel = new JLabel();
        nipTextField = new JTextField();
        emailLabel = new JLabel();
        emailTextField = new JTextField();
        messageLabel = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        nipTypeComboBox = new JComboBox();
        regonLabel = new JLabel();
        regonTextField = new JTextField();
        recipientNumberLabel = new JLabel();
        recipmentNumberTextField = new JTextField();

        // Absolute layout, so every component needs explicit bounds; the preferred height covers
        // the lowest bounds, the message label ending at y=546, plus the 10 pixel top margin.
        setPreferredSize(new java.awt.Dimension(580, 556));
        setLayout(null);

        descriptionLabel.setText("Opis dokumentu: ");
        add(descriptionLabel);
        descriptionLabel.setBounds(10, 10, 170, 30);

        descriptionTextArea.setColumns(20);
        // Word wrapping keeps long descriptions within the 380 pixel wide viewport, so text flows
        // downward instead of sideways.
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(descriptionTextArea);
        add(jScrollPane1);
        jScrollPane1.setBounds(180, 10, 380, 50);

        invNumberLabel.setText("Numer faktury: ");
        add(invNumberLabel);
        invNumberLabel.setBounds(10, 110, 130, 28);

        add(invNumberTextField);
        invNumberTextField.setBounds(180, 110, 230, 28);

        invRecipientLabel.setText("Odbiorca faktury: ");
        add(invRecipientLabel);
        invRecipientLabel.setBounds(10, 150, 130, 28);

        add(invRecipientTextField);
        invRecipientTextField.setBounds(180, 150, 380, 28);

        // This row is added after the invoice rows but placed at y=70, the first row under the
        // description, so the on-screen order differs from the creation order.
        deliveryNumberLabel.setText("Numer dokumentu dostawy: ");
        add(deliveryNumberLabel);
        deliveryNumberLabel.setBounds(10, 70, 170, 28);

        add(deliveryNumberTextField);
        deliveryNumberTextField.setBounds(180, 70, 140, 28);

        nipLabel.setText("NIP: ");
        add(nipLabel);
        nipLabel.setBounds(10, 190, 130, 28);

        add(nipTextField);
        // The field starts at x=300 because the NIP type combo occupies 180 to 290 on the same
        // row, which leaves a 10 pixel gap.
        nipTextField.setBounds(300, 190, 140, 28);

        emailLabel.setText("E-mail: ");
        add(emailLabel);
        emailLabel.setBounds(10, 230, 130, 28);

        add(emailTextField);
        emailTextField.setBounds(180, 230, 380, 28);

        // Keeps the current style bits, adds italic, and enlarges the font by one point.
        messageLabel.setFont(messageLabel.getFont().deriveFont(messageLabel.getFont().getStyle() | java.awt.Font.ITALIC, messageLabel.getFont().getSize() + 1));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("Pola oznaczone (*) są obowiązkowe.");
        add(messageLabel);
        // Spans x 10 to 570 with centred text, so the note is centred across the 580 pixel panel.
        messageLabel.setBounds(10, 530, 560, 16);

        // Each asterisk sits just right of its input. Here 180 + 140 = 320 is the end of the
        // delivery number field, and the others follow the same sum: 410, 560, 440 and 560.
        jLabel4.setFont(jLabel4.getFont().deriveFont(jLabel4.getFont().getSize() + 5f));
        jLabel4.setForeground(new java.awt.Color(255, 0, 0));
        jLabel4.setText("*");
        add(jLabel4);
        jLabel4.setBounds(320, 70, 10, 28);

        jLabel5.setFont(jLabel5.getFont().deriveFont(jLabel5.getFont().getSize() + 5f));
        jLabel5.setForeground(new java.awt.Color(255, 0, 0));
        jLabel5.setText("*");
        add(jLabel5);
        jLabel5.setBounds(410, 110, 10, 28);

        jLabel6.setFont(jLabel6.getFont().deriveFont(jLabel6.getFont().getSize() + 5f));
        jLabel6.setForeground(new java.awt.Color(255, 0, 0));
        jLabel6.setText("*");
        add(jLabel6);
        jLabel6.setBounds(560, 230, 10, 28);

        jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getSize() + 5f));
        jLabel7.setForeground(new java.awt.Color(255, 0, 0));
        jLabel7.setText("*");
        add(jLabel7);
        jLabel7.setBounds(440, 190, 10, 28);

        jLabel8.setFont(jLabel8.getFont().deriveFont(jLabel8.getFont().getSize() + 5f));
        jLabel8.setForeground(new java.awt.Color(255, 0, 0));
        jLabel8.setText("*");
        add(jLabel8);
        jLabel8.setBounds(560, 150, 10, 28);

        // This is a placeholder model only; the constructor swaps in the NIPType model.
        nipTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        add(nipTypeComboBox);
        nipTypeComboBox.setBounds(180, 190, 110, 20);

        regonLabel.setText("REGON: ");
        add(regonLabel);
        regonLabel.setBounds(10, 270, 130, 28);

        add(regonTextField);
        regonTextField.setBounds(180, 270, 140, 28);

        recipientNumberLabel.setText("Numer odbiorcy: ");
        // Under the null layout these sizes are not used for placement; setBounds below sets the
        // actual size.
        recipientNumberLabel.setMinimumSize(new java.awt.Dimension(93, 28));
        recipientNumberLabel.setPreferredSize(new java.awt.Dimension(93, 28));
        add(recipientNumberLabel);
        recipientNumberLabel.setBounds(10, 310, 130, 28);

        add(recipmentNumberTextField);
        recipmentNumberTextField.setBounds(180, 310, 220, 28);
    }

    /**
     * Every input is checked against the same BooleanBox before the box is read, so every
     * validator runs even after an earlier one fails. The last argument is true exactly for the
     * fields without a red asterisk (description, REGON, recipient number) and false for the five
     * marked ones.
     */
    public MetricsForm getResult() {
        BooleanBox ok = new BooleanBox(true);
        String description = FieldValidator.getText(descriptionTextArea,
                descriptionLabel, ok, true);

        String deliveryNumber = FieldValidator.getText(deliveryNumberTextField,
                deliveryNumberLabel, ok, false);

        String invNumber = FieldValidator.getText(invNumberTextField,
                invNumberLabel, ok, false);
        String invRecipient = FieldValidator.getText(invRecipientTextField,
                invRecipientLabel, ok, false);
        // The number is checked against the type selected in the combo box; both the value and
        // the "type" attribute read in the constructor are stored below.
        NIPType nipType = (NIPType) nipTypeComboBox.getSelectedItem();
        String nip = FieldValidator.getNIP(nipTextField, nipLabel, ok, false,
                nipType);
        String email = FieldValidator.getEMailList(emailTextField, emailLabel,
                ok, false);
        String regon = FieldValidator.getREGON(regonTextField, regonLabel, ok,
                true);
        String recipmentNumber = FieldValidator.getText(recipmentNumberTextField,
                recipientNumberLabel, ok, true);

        // Writes happen only after all checks, so a rejected entry leaves the MetricsForm
        // untouched and the caller gets null. On success, the same instance given to the
        // constructor is returned.
        if (ok.value) {
            metricsForm.getField("Description").setValue(description);
            metricsForm.getField("DeliveryNumber").setValue(deliveryNumber);
            metricsForm.getField("InvoiceNumber").setValue(invNumber);
            metricsForm.getField("InvRecipient").setValue(invRecipient);
            metricsForm.getField("NIP").setValue(nip);
            // Stores the constant's name, the form the constructor passes to NIPType.valueOf when
            // the panel is opened again for this form.
            metricsForm.getField("NIP").getAttributeMap().put("type", nipType.name());
            metricsForm.getField("Email").setValue(email);
            metricsForm.getField("REGON").setValue(regon);
            metricsForm.getField("RecipientNumber").setValue(recipmentNumber);
            return metricsForm;

        }
        return null;
    }

}
