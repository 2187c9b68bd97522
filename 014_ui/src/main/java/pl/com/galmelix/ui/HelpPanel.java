/*
 * Scrollable, read-only JEditorPane panel that loads pages from URLs and follows the hyperlinks
 * the user activates. The constructor sets the pane's content type from strings[1] and registers
 * the panel as its own hyperlink listener. An activated link therefore calls showPage, which loads
 * the page under a wait cursor and logs any failure. In alternate mode each new panel raises the
 * shared BaseDialog counter by one.
 */
package pl.com.galmelix.ui;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

@SuppressWarnings("serial")
/**
 * Panel showing pages in an editor pane and following activated hyperlinks.
 */
public class HelpPanel extends JPanel implements HyperlinkListener {
   private static final String[] strings;


    private JEditorPane editorPane;

    public HelpPanel() {

        editorPane = new JEditorPane();
        editorPane.setContentType(strings[1]);
        boolean alternateMode = Flags.isAlternateMode();
        // An HTML pane fires hyperlink events only while it is not editable, so turning editing
        // off is what lets links work.
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(this);

        // A 1x1 grid stretches the scroll pane to fill the whole panel.
        setLayout(new GridLayout(1, 1));
        add(new JScrollPane(editorPane));
        if (alternateMode) {
            BaseDialog.setCounter(1 + BaseDialog.getCounter());
        }
    }


/**
 * Shows page from given url and sets the wait cursor while loading
 * @param url page location
 */
public void showPage(URL url) {
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	try
	{
	    editorPane.setPage(url);
	} catch (Exception e) {
	    // The message joins the strings[0] prefix with the failing URL; the exception is logged
	    // and not rethrown.
	    String errorMsg = strings[0] + url.toString();
		Logger.getLogger(HelpPanel.class.getName()).log(Level.SEVERE, errorMsg, e);
	} finally {
		// Restores the default cursor whether loading succeeded or failed.
		setCursor(Cursor.getDefaultCursor());
	}

}

@Override
public void hyperlinkUpdate(HyperlinkEvent e) {
	// ENTERED and EXITED events, fired on hover, are ignored; only activation follows the link.
	if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
	    URL url = e.getURL();
		showPage(url);
	}
}

	static {
		String[] values = new String[2];
		int string_int = 0;
		char string_len = 32;
		String decoded_string = "";
		int decoded_string_len = decoded_string.length();
		String part = "";
		for (int idpart = 0; decoded_string_len > 0; idpart++) {
			part = decoded_string.substring(idpart, idpart + string_len);
			char[] chars = part.toCharArray();
			int i = 0;
			// at least one character is always decoded
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 78;
					break;
				default:
					mask = 52;
					break;
				}
				// Each char is XORed with 65 XOR a mask picked by its position modulo 7; the first
				// segment is 32 chars long.
				chars[i] = (char) (chars[i] ^ (65 ^ mask));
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

	private static final long serialVersionUID = -1371141763630802893L;
}
