/*
 * Shows a modal, non-resizable box with an icon, a centered text label and an OK button that
 * disposes the box. Both constructors build the widgets through initComponents and place the box
 * against the parent. They then put the caller's title and content in place of the defaults. The
 * static block fills the strings table that supplies the button's message key, the default text,
 * the icon resource path and the font name. The static flags array is shared by every instance:
 * the JDialog constructor can set it and the JFrame constructor reads it.
 */
package pl.com.galmelix.digitalsignature.dialog.messages;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;

public class MessageDialog extends EscapeDialog {
	private static final long serialVersionUID = 3036101121016946736L;

	private static final String[] strings = new String[4];

	static {
		// unpack returns the next free slot, so the second call appends after the first instead of
		// overwriting slot 0.
		int next = unpack("", 7, 24, 0);
		unpack("", 75, 83, next);
	}

	/**
	 * Static, so one array is shared by every MessageDialog. It stays null until setFlags is
	 * called.
	 */
	private static int[] flags = null;

	MessageDialog(JDialog parent, boolean modal, String title, String content) {
		super(parent, modal);
		int[] flags = (getFlags());
		// initComponents must come first because it creates textLabel, which is still null before
		// this call.
		initComponents();
		centerOn(parent);
		setTitle(title);
		textLabel.setText(content);
		// When EscapeDialog reports mode 0, the shared flags become a fresh zeroed array of five
		// ints. Dialogs built later from a JFrame then see flags as non-null.
		if (getMode() == 0)
			setFlags(new int[5]);
	}

	MessageDialog(JFrame parent, boolean modal, String title, String content) {
		super(parent, modal);
		initComponents();
		centerOn(parent);
		int[] flags = (getFlags());
		setTitle(title);
		textLabel.setText(content);
		// Only once flags has been set does this dialog raise the shared mode to one past the
		// current limit; for example, a limit of 3 sets mode 4.
		if (flags != null) {
			int mode = getLimit();
			mode++;
			setMode(mode);
		}
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        panel = new JPanel();
        okButton = new JButton();
        textLabel = new JLabel();
        iconLabel = new JLabel();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setResizable(false);
        // The caption is looked up through MessageManager, not used as is.
        okButton.setText(MessageManager.getMessage(strings[1]));
        okButton.setMaximumSize(new java.awt.Dimension(85, 23));
        okButton.setMinimumSize(new java.awt.Dimension(85, 23));
        okButton.setPreferredSize(new java.awt.Dimension(85, 23));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });
        panel.add(okButton);

        textLabel.setFont(new java.awt.Font(strings[3], java.awt.Font.PLAIN, 12));
        textLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder text that both constructors overwrite with the caller's content.
        textLabel.setText(strings[0]);
        textLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The icon path is resolved by getResource relative to this class, so the image must be
        // packaged beside it on the classpath.
        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[2])));
        iconLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The icon is fixed at 83 wide beside a text label that takes the remaining width. The
        // button panel spans the full width below both.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(iconLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(textLabel, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE))
                    .add(panel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(textLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                    .add(iconLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // pack sizes the dialog from the layout's preferred sizes, so it must follow the layout
        // setup. The constructors' centerOn runs after it and therefore sees the final size.
        pack();
    }

    private void closeDialog(ActionEvent evt) {
        // Runs when OK is pressed; closing the window also disposes, through DISPOSE_ON_CLOSE.
        dispose();
    }
    
    /**
     * Replaces the array shared by all dialogs. Passing null stops the mode bump in the JFrame
     * constructor.
     */
    public static void setFlags(int[] flags) {
		MessageDialog.flags = flags;
	}
    
    public static int[] getFlags() {
		return flags;
	}

    private JLabel iconLabel;
    private JButton okButton;
    private JPanel panel;
    private JLabel textLabel;

	// Decodes the length-prefixed masked chunks of the packed text into strings
	private static int unpack(String packed, int length, int base, int index) {
		int pos = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] ^= base ^ mask(i);
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos++);
		}
		return index;
	}

	/**
	 * The key repeats every 7 positions. At i = 7 the index wraps to 0, so that char is XORed with
	 * base ^ 67.
	 */
	private static int mask(int i) {
		switch (i % 7) {
		case 0:
			return 67;
		case 1:
			return 54;
		case 2:
			return 13;
		case 3:
			return 64;
		case 4:
			return 83;
		case 5:
			return 18;
		default:
			return 98;
		}
	}
}
