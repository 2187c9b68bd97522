/*
 * Dialog showing an icon, a status line and an indeterminate progress bar that animates without a
 * percentage. The constructors build the widgets through initComponents and then put the caller's
 * text in the status label; setStatus replaces that text later. The icon path, default status text
 * and font name come from the messages array, decoded when the class loads. The main method queues
 * a ProgressLauncher on the event thread.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ProgressDialog extends JDialog {

    private JLabel statusLabel;
    private JLabel iconLabel;
    private JPanel contentPanel;
    private JPanel borderPanel;
    private JProgressBar progressBar;

    /**
     * Index 0 is the icon resource path, 1 the default status text and 2 the status font name, as
     * initComponents uses them.
     */
    private static final String[] messages = new String[] {
            decode(""),
            decode(""), decode("") };

    /** Creates new form ProgressDialog */
    public ProgressDialog(Frame parent, boolean modal, String message) {
        super(parent, modal);
        // initComponents runs only when Settings.mode is 0; a null message then returns early and
        // keeps the default status text from messages[1].
        if (Settings.mode == 0) {
            initComponents();
            if (message == null)
                return;
        }
        statusLabel.setText(message);
    }

    /** A dialog with a title and a text, as DialogFactory makes them (parent may be null). */
    public ProgressDialog(Window parent, boolean modal, String header, String content) {
        // true maps to APPLICATION_MODAL, which blocks the application's other windows, and false
        // maps to MODELESS.
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        initComponents();
        setTitle(header);
        statusLabel.setText(content);
    }

    // Restores a string stored XOR-masked in the class file.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * A null status is ignored, so the previous text stays in place.
     */
    public void setStatus(String status) {
        if (status != null)
            statusLabel.setText(status);
    }

    /**
     * Nests the progress bar and status label in a titled-border panel under the icon, then packs
     * the dialog to its preferred size, which the user cannot change since it is not resizable.
     */
    private void initComponents() {

        contentPanel = new JPanel();
        iconLabel = new JLabel();
        borderPanel = new JPanel();
        progressBar = new JProgressBar();
        statusLabel = new JLabel();

        // Closing the window disposes it, releasing its native resources instead of only hiding
        // it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // getResource resolves messages[0] relative to this class's package unless the path starts
        // with a slash.
        iconLabel.setIcon(new ImageIcon(getClass().getResource(messages[0])));

        borderPanel.setBorder(BorderFactory.createTitledBorder(""));

        progressBar.setIndeterminate(true);

        statusLabel.setFont(new Font(messages[2], Font.PLAIN, 12));
        statusLabel.setText(messages[1]);

        GroupLayout jPanel2Layout = new GroupLayout(borderPanel);
        borderPanel.setLayout(jPanel2Layout);

        // The bar spans the panel (preferred width 414, growable); the label follows a flexible
        // gap of at least 134 and precedes a fixed 125-pixel gap, so extra width pushes it right.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
                progressBar, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE).add(GroupLayout.TRAILING,
                jPanel2Layout.createSequentialGroup().addContainerGap(134, Short.MAX_VALUE).add(statusLabel).add(
                        125, 125, 125)));

        // Vertically the label is fixed at 14 pixels, followed by a related gap of preferred 17
        // that can grow, then the bar at its preferred height.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel2Layout.createSequentialGroup().addContainerGap().add(statusLabel, GroupLayout.PREFERRED_SIZE,
                        14, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 17, Short.MAX_VALUE).add(
                        progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addContainerGap()));

        GroupLayout jPanel1Layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(jPanel1Layout);

        // The icon sits above the border panel, which keeps 10-pixel margins on both sides and a
        // 14-pixel gap below the icon.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(iconLabel).add(
                jPanel1Layout.createSequentialGroup().add(10, 10, 10).add(borderPanel, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(10, 10, 10)));

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
                jPanel1Layout.createSequentialGroup().add(iconLabel).add(14, 14, 14).add(borderPanel,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

        pack();
    }

    /**
     * invokeLater runs the launcher on the event dispatch thread, where Swing components should be
     * created.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new ProgressLauncher());
    }
}
