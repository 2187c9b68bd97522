/*
 * Dialog that shows a given text read-only in a scrolling area with one close button. The
 * constructor builds and packs the widgets, calls the inherited bindEscapeKey and centerOn, and
 * only then loads the text. The close button is wired to a CloseAction, and handleClose gives
 * package code a way to reach the private closeDialog, which disposes the dialog.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class TextDialog extends EscapeDialog {

    private static final long serialVersionUID = -8817593298873915269L;

    private JPanel buttonPanel;
    private JButton closeButton;
    private JScrollPane scrollPane;
    private JTextArea textArea;

    /**
     * Message keys: index 0 labels the close button and index 1 the title, both looked up through
     * MessageManager.
     */
    private static final String[] messages = new String[] {
            decode(""),
            decode("") };

    /** Creates new form TextDialog */
    public TextDialog(JDialog parent, boolean modal, String text) {
        super(parent, modal);
        // Must come first: it creates textArea, which the last line fills, and packs the dialog.
        initComponents();
        bindEscapeKey();
        centerOn(parent);
        // The text is set after pack, but the size comes from the 580 by 339 preferred scroll
        // area, so the text's length does not change it.
        textArea.setText(text);
    }

    // Restores a string stored XOR-masked in the class file.
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by index % 5; index 9 gives 9 % 5 = 4, the
        // default branch, so mask 1.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    private void initComponents() {

        scrollPane = new JScrollPane();
        textArea = new JTextArea();
        buttonPanel = new JPanel();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage(messages[1]));
        setResizable(false);

        // Read-only: the user can select and copy the text but not change it.
        textArea.setEditable(false);

        scrollPane.setViewportView(textArea);

        closeButton.setText(MessageManager.getMessage(messages[0]));
        // A fixed preferred size of 80 by 23 pixels, so the button's width does not follow its
        // label.
        closeButton.setPreferredSize(new Dimension(80, 23));
        closeButton.addActionListener(new CloseAction(this));
        buttonPanel.add(closeButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // The scroll pane and button panel share one column, preferred 580 wide and growable,
        // between container gaps.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(
                        layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING,
                                        scrollPane, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE).add(
                                        GroupLayout.LEADING,
                                        buttonPanel, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)).addContainerGap()));

        // The scroll pane takes any extra height beyond its preferred 339, while the button panel
        // keeps its preferred height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(
                        scrollPane, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE).addPreferredGap(
                        LayoutStyle.RELATED).add(buttonPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        pack();
    }

    private void closeDialog(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Static package-level entry point that lets code outside this class close a dialog through
     * its private closeDialog.
     */
    static void handleClose(TextDialog dialog, ActionEvent evt) {
        dialog.closeDialog(evt);
    }
}
