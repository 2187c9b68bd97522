/*
 * Abstract base for dialogs that close on the Escape key and can centre themselves over an owner
 * window or the screen. Subclasses call bindEscapeKey to link an Escape keystroke in the root
 * pane's input map to an EscapeAction, using keys from the table built in the static initializer.
 * A static mode, shared by every instance, decides what getLimit returns.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class EscapeDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	public EscapeDialog(JDialog owner, boolean modal) {
		super(owner, modal);
	}

	public EscapeDialog(JFrame owner, boolean modal) {
		super(owner, modal);
	}

	public EscapeDialog(JDialog owner, boolean modal, String title) {
		this(owner, modal);
		setTitle(title);
	}

	public EscapeDialog(JFrame owner, boolean modal, String title) {
		this(owner, modal);
		setTitle(title);
	}

	/**
	 * Uses the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map so Escape works whichever child holds focus;
	 * this dialog is passed as both EscapeAction arguments.
	 */
	protected void bindEscapeKey() {
		// Register ESCAPE with the escape action
		JRootPane rootPane = this.getRootPane();
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// put key into inputMap
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionKeys[1]);
		// put object into actionMap
		ActionMap actionMap = rootPane.getActionMap();
		actionMap.put(actionKeys[0], new EscapeAction(this, this));
	}

	/**
	 * Places the top-left corner so both centres match, e.g. a frame at x=100 and 800 wide with a
	 * 300-wide dialog gives 100 + 250 = 350; integer division drops half pixels, and a larger
	 * dialog gets a negative offset.
	 */
	public void centerOn(JFrame frame) {
		this.setLocation((int) frame.getLocation().getX() + (frame.getWidth() - this.getWidth()) / 2,
				(int) frame.getLocation().getY() + (frame.getHeight() - this.getHeight()) / 2);
	}

	public void centerOn(JDialog dialog) {
		this.setLocation((int) dialog.getLocation().getX() + (dialog.getWidth() - this.getWidth()) / 2,
				(int) dialog.getLocation().getY() + (dialog.getHeight() - this.getHeight()) / 2);
	}

	public void centerOnScreen() {
		this.setLocationRelativeTo(null);
	}

	public static void setMode(int mode) {
		EscapeDialog.mode = mode;
	}

	public static int getMode() {
		return EscapeDialog.mode;
	}

	/**
	 * Returns 100 only when mode is 0; the static initializer sets mode to 28, so the limit is 0
	 * until setMode(0) is called.
	 */
	public static int getLimit() {
		return EscapeDialog.getMode() == 0 ? 100 : 0;
	}

	private static int mode;
	// obfuscator guard flag (003's CertificateDescriptions flips and reads it)
	public static boolean flag;
	private static final String actionKeys[];

	static {
		// decode the action key table, stored as length-prefixed entries
		String keys[] = new String[2];
		// Each entry's chars are XORed with 41 combined with one of seven values picked by
		// position mod 7; the first entry is 6 long, and after each entry the next char gives the
		// following entry's length.
		int count = 0;
		String encoded = "";
		int total = encoded.length();
		int length = 6;
		setMode(28);
		int offset = -1;
		while (total > 0) {
			offset++;
			char chars[] = encoded.substring(offset, offset + length).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (41 ^ (pos % 7 == 0 ? 31
						: pos % 7 == 1 ? 93
						: pos % 7 == 2 ? 3
						: pos % 7 == 3 ? 57
						: pos % 7 == 4 ? 111
						: pos % 7 == 5 ? 34
						: 89)));
				pos++;
			} while (pos < chars.length);
			keys[count++] = new String(chars).intern();
			if ((offset += length) >= total)
				break;
			length = encoded.charAt(offset);
		}
		actionKeys = keys;
	}
}
