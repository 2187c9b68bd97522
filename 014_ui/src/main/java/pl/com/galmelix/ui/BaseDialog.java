/*
 * Abstract JDialog base that gives subclasses an Escape key binding and screen centring, and holds
 * a static counter shared by all dialogs. The static initializer sets the counter to 99 and fills
 * the two action-key strings at class load. Other classes change the counter through setCounter,
 * and getStatus maps it to a code.
 */
package pl.com.galmelix.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base dialog with a binding for the Escape key.
 */
@SuppressWarnings("serial")
public abstract class BaseDialog extends JDialog {

	private static final long serialVersionUID = 8895502433840047884L;

	// Bind ESC key
	protected void bindEscapeKey() {
		JRootPane rootPane = this.getRootPane();
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while any component inside the
		// dialog has focus.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		Object keyData = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		String keyInfo = strings[0];
		inputMap.put((KeyStroke) keyData, keyInfo);
		// Swing finds the action by the key that the input map yields, so Escape reaches
		// EscapeAction only when strings[0] equals strings[1].
		rootPane.getActionMap().put(strings[1], new EscapeAction(this, this));
	}

    public void centerOnScreen() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Each axis gets half the leftover space: a 1920x1080 screen and a 400x300 dialog give an
        // origin of (760, 390); a dialog larger than the screen gets a negative origin.
        double x = (screenSize.getWidth() - getWidth()) / 2;
        double y = (screenSize.getHeight() - getHeight()) / 2;
        setLocation((int) x, (int) y);
    }

    public static void setCounter(int counter) {
        yesOrNo = counter;
    }

    public static int getCounter() {
        return yesOrNo;
    }

    public static int getStatus() {
		// A nonzero counter gives 0; only a zero counter gives 23.
		return getCounter() != 0 ? 0 : 23;
	}

	private static final String[] strings;

	private static int yesOrNo;

static  {
		String[] values = new String[2];
		int string_int = 0;
		char string_len = 6;
		String decoded_string = "";
		int decoded_string_len = decoded_string.length();
		String part = "";
        // Runs at class load, before any caller can read the counter.
        setCounter(99);
		for (int idpart = 0; decoded_string_len > 0; idpart++) {
			part = decoded_string.substring(idpart, idpart + string_len);
			char[] chars = part.toCharArray();
			int i = 0;
			// at least one character is always decoded
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 45;
					break;
				}
				// Each char is XORed with 50 XOR a mask picked by its position modulo 7.
				chars[i] = (char) (chars[i] ^ (50 ^ mask));
				i++;
			} while (i < chars.length);
			part = new String(chars);
			part = part.intern();
			values[string_int] = part;
			string_int += 1;
			idpart += string_len;
			if (idpart >= decoded_string_len) {
				break;
			}
			string_len = decoded_string.charAt(idpart);
		}
		strings = values;
	}
}
