/*
 * Modal Swing dialog that asks for a token PIN, showing slot and token details above a password
 * field. Either constructor builds the widgets through initComponents, positions the dialog, then
 * fills the labels from a TokenDescription or a KeyCertInfo and shows the red error text only when
 * asked to. All visible texts, fonts, the icon path and the colour keys come from the shared
 * static strings table filled by the static initializer. OK stores the typed characters in
 * password and disposes the dialog, while Cancel or closing the window leaves password null.
 * Because the dialog is modal, a caller that shows it gets control back once it is disposed and
 * then reads getPassword.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class PinDialog extends AbstractDialog
{

    // Fields -----------------------------------------------------------------
    private char[] password;
    private JButton cancelButton;
    /**
     * Shows the token label in both branches of the TokenDescription constructor; the KeyCertInfo
     * constructor leaves its initial table text.
     */
    private JLabel detailLabel;
    private JPanel buttonPanel;
    private JButton okButton;
    /**
     * Hidden unless the constructor's error flag is true.
     */
    private JLabel errorLabel;
    private JLabel iconLabel;
    private JLabel pinLabel;
    private JLabel tokenLabel;
    private JLabel slotLabel;
    private JPanel formPanel;
    private JPasswordField passwordField;
    /**
     * Holds the slot manufacturer or the slot name, depending on the constructor used.
     */
    private JLabel nameLabel;
    /**
     * Holds the slot description (with serial), the certificate subject, or a fixed table text.
     */
    private JLabel subjectLabel;
    // Construction and destruction -------------------------------------------
    private static String[] strings;



    /**
     * Callers pass error as true to show the red error text next to the PIN field.
     */
    public PinDialog(Frame parent, TokenDescription desc, boolean error)
    {
        super(parent, true);

        password = null;

        // Must run before any label is touched, because it creates every component; calling
        // setText earlier would throw NullPointerException.
        initComponents();

        setLocationByScreen();

        errorLabel.setVisible(error);
        nameLabel.setText(desc.getSlotManufacturer());
        // The serial is appended only when it is non-null and non-empty; a null or "" serial
        // leaves the subject line as the bare slot description.
        if (desc.getModuleSerialNumber() != null && desc.getModuleSerialNumber().length() > 0)
        {

            // Joins the slot description, the table string at index 2 and the module serial number
            // into one line.
            subjectLabel.setText(desc.getSlotDescription() + strings[2] + desc.getModuleSerialNumber() + "");
            detailLabel.setText(desc.getTokenLabel());
        } else
        {

            subjectLabel.setText(desc.getSlotDescription());
            detailLabel.setText(desc.getTokenLabel());
        }

    }

    public PinDialog(Frame parent, KeyCertInfo kci, boolean error)
    {
        super(parent, true);

        password = null;

        initComponents();

        // Positions relative to the given parent frame rather than the screen, unlike the
        // TokenDescription constructor.
        setLocationByFrame(parent);

        errorLabel.setVisible(error);
        nameLabel.setText(kci.getSlotName());
        // When hasLockedPrivateprovider is true the subject is replaced by a fixed table text
        // instead of the certificate subject.
        if (!kci.hasLockedPrivateprovider())
        {

            subjectLabel.setText(kci.getBasicSubject());
        } else
        {
            subjectLabel.setText(strings[15]);
        }
    }

    /**
     * Returns the stored array itself: null before OK, after Cancel or after the window is closed,
     * otherwise the characters typed when OK was pressed.
     */
    public char[] getPassword()
    {
        return password;
    }

    // Decodes the obfuscated string table.
    static
    {
        // One slot per string index 0 to 16, and initComponents and the constructors read each of
        // them.
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first chunk; after that, the character right after each chunk in data
        // gives the next chunk's length.
        char chunkLength = '\f';
        int position = -1;
        outer: while (dataLength > 0)
        {
            // First pass uses key 70 and stage -1; the second pass, set up further down, uses key
            // 103 and stage 0.
            int key = 70;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                int mode = stage;
                int modeCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int ready;
                // A one-character chunk goes straight to the XOR step, longer ones check the end
                // first; either way each character is XORed once before the string is built.
                if (charCount <= 1)
                {
                    ready = 0;
                } else
                {
                    ready = 1;
                }
                while (true)
                {
                    if (ready != 0)
                    {
                        int currentLimit = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = keyValue;
                        limit = currentLimit;
                        if (currentLimit <= charIndex)
                        {
                            // The finished chunk becomes a string and is interned, so equal texts
                            // share one instance.
                            String value = new String(buffer).intern();
                            int limitCopy = limit;
                            // Mode is the pass stage: stage 0 ends the second pass and publishes
                            // the array to strings, and any other stage switches to the second
                            // data source.
                            switch (mode)
                            {
                                case 0:
                                    decoded[count++] = value;
                                    // Moves position past the chunk onto its length character;
                                    // while that is inside data, the next chunk is read.
                                    if ((position += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    // First pass exhausted: data, length, chunk size and position
                                    // are reset for the second source, whose entries continue
                                    // filling decoded after the first pass's.
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\f';
                                    position = -1;
                                    break;
                            }
                            key = 103;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int currentKey = keyValue;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true)
                    {
                        char[] output = target;
                        int slot = targetIndex;
                        int keyPart = currentKey;
                        char ch = target[targetIndex];
                        int salt;
                        // Salt cycles through seven values by position; index 8, for example,
                        // gives 8 % 7 = 1 and so salt 76.
                        switch (charIndex % 7)
                        {
                            case 0:
                                salt = 19;
                                break;
                            case 1:
                                salt = 76;
                                break;
                            case 2:
                                salt = 40;
                                break;
                            case 3:
                                salt = 57;
                                break;
                            case 4:
                                salt = 11;
                                break;
                            case 5:
                                salt = 34;
                                break;
                            default:
                                salt = 1;
                                break;
                        }
                        // Each character is XORed in place with the pass key combined with the
                        // position salt, so buffer ends up holding the plain text.
                        output[slot] = (char) (ch ^ (keyPart ^ salt));
                        charIndex++;
                        if (keyValue != 0)
                        {
                            ready = 1;
                            break;
                        }
                        currentKey = keyValue;
                        target = buffer;
                        targetIndex = keyValue;
                    }
                }
            }
        }
    }

    private void onCancel(ActionEvent evt)
    {

        // Keeps password null so a caller can tell Cancel apart from OK.
        password = null;
        dispose();
    }

    private void initComponents()
    {

        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        iconLabel = new JLabel();
        formPanel = new JPanel();
        tokenLabel = new JLabel();
        nameLabel = new JLabel();
        slotLabel = new JLabel();
        subjectLabel = new JLabel();
        pinLabel = new JLabel();
        passwordField = new JPasswordField();
        errorLabel = new JLabel();
        detailLabel = new JLabel();

        // Closing the window only disposes it and leaves password as the null set by the
        // constructor, so it reads the same as Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(strings[0]);
        setModal(true);
        setResizable(false);

        okButton.setText(strings[4]);
        okButton.addActionListener(new OkButtonListener(this));

        cancelButton.setText(strings[12]);
        cancelButton.addActionListener(new CancelButtonListener(this));

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // A stretchable leading gap pushes both buttons to the right edge; Cancel comes first,
        // then OK, each 81 px wide and 18 px apart.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Both buttons share a baseline and sit at the bottom of the panel under a stretchable
        // gap.
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton).addComponent(cancelButton)).addContainerGap()));

        iconLabel.setBackground(new Color(255, 255, 255));
        iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // Class.getResource resolves a path relative to this class's package unless it starts with
        // a slash.
        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[5])));
        iconLabel.setOpaque(true);

        tokenLabel.setText(strings[6]);

        nameLabel.setFont(new Font(strings[1], Font.PLAIN, 12));
        nameLabel.setText(strings[16]);
        // The border colour is looked up by a table key in the look-and-feel defaults, so it
        // follows the installed look and feel.
        nameLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[11])));
        // Setting minimum, maximum and preferred size to the same 134 x 20 fixes the label's size
        // in the layout.
        nameLabel.setMaximumSize(new Dimension(134, 20));
        nameLabel.setMinimumSize(new Dimension(134, 20));
        nameLabel.setPreferredSize(new Dimension(134, 20));

        slotLabel.setText(strings[10]);

        subjectLabel.setFont(new Font(strings[7], Font.PLAIN, 12));
        subjectLabel.setText(strings[14]);
        subjectLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[9])));
        subjectLabel.setPreferredSize(new Dimension(134, 20));

        pinLabel.setText(strings[13]);

        passwordField.setFont(new Font(strings[7], Font.PLAIN, 14));
        passwordField.setHorizontalAlignment(JTextField.LEFT);
        // Fixed 110 x 20 size for the PIN field, set the same way as the name label.
        passwordField.setMaximumSize(new Dimension(110, 20));
        passwordField.setMinimumSize(new Dimension(110, 20));
        passwordField.setPreferredSize(new Dimension(110, 20));

        errorLabel.setForeground(Color.red);
        errorLabel.setText(strings[3]);

        detailLabel.setFont(new Font(strings[7], Font.PLAIN, 12));
        detailLabel.setText(strings[8]);
        detailLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[9])));
        detailLabel.setPreferredSize(new Dimension(134, 20));

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // Two columns: token and PIN captions on the left, with the name label and the PIN field
        // plus error label on the right, split by a gap of at least 61 px. The slot caption sits
        // 53 px before the subject and detail labels.
        formPanelLayout.setHorizontalGroup(
                formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(formPanelLayout.createSequentialGroup().addContainerGap().addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(formPanelLayout.createSequentialGroup().addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pinLabel).addComponent(tokenLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(formPanelLayout.createSequentialGroup().addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE).addComponent(errorLabel)).addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addGroup(formPanelLayout.createSequentialGroup().addComponent(slotLabel).addGap(53, 53, 53).addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(detailLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(subjectLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))).addContainerGap()));
        // Rows from top to bottom: name, 18 px gap, slot and subject, detail, then a stretchable
        // gap of at least 18 px above the PIN row.
        formPanelLayout.setVerticalGroup(
                formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(formPanelLayout.createSequentialGroup().addContainerGap().addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(tokenLabel)).addGap(18, 18, 18).addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(slotLabel).addComponent(subjectLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(detailLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE).addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pinLabel).addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(errorLabel))));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The icon banner spans the full width at a default of 462 px, the form is inset by
        // container gaps, and the button panel stretches across the bottom.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        // The banner is fixed at 79 px high; the stretchable gap above the buttons absorbs any
        // extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(formPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));


        // Sizes the dialog to the preferred sizes set above; setResizable(false) keeps it at that
        // size.
        pack();
    }

    private void onOk(ActionEvent evt)
    {

        // JPasswordField.getPassword returns the typed characters as a char array, which is stored
        // before dispose ends the modal wait.
        password = passwordField.getPassword();
        dispose();
    }

    /**
     * Package-private static entry so code elsewhere in this package can run the private onCancel
     * for a given dialog.
     */
    static void handleCancel(PinDialog dialog, ActionEvent evt)
    {
        dialog.onCancel(evt);
    }

    /**
     * Package-private static entry so code elsewhere in this package can run the private onOk for
     * a given dialog.
     */
    static void handleOk(PinDialog dialog, ActionEvent evt)
    {
        dialog.onOk(evt);
    }
}
