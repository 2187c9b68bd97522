/*
 * Builds modal progress and message dialogs, so callers never call the dialog constructors
 * directly. The static block fills the strings table once when the class loads.
 * createResourceDialog then uses two of its entries as ResourceManager keys for the header and the
 * content.
 */
package pl.com.galmelix.digitalsignature.dialog.messages;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class DialogFactory {

	/**
	 * Filled by unpack when the class loads. In createResourceDialog, slot 1 is the header key and
	 * slot 0 is the content key.
	 */
	private static final String[] strings = new String[2];

	static {
		unpack("", 29, 85, 0);
	}
	
	/**
	 * Only the static factory methods are offered, so no instance is ever made.
	 */
	private DialogFactory() {
	}
	
	public static ProgressDialog createTextDialog(String header, String content) {
		// A null parent leaves the dialog without an owning window.
		return new ProgressDialog(null, true, header, content);
	}
	
	public static ProgressDialog createTextDialog(JDialog parent, String header, String content) {
		return new ProgressDialog(parent, true, header, content);
	}
	
	public static ProgressDialog createResourceDialog(JDialog parent) {
		String header = ResourceManager.getString(DialogFactory.class, strings[1]);
		String content = ResourceManager.getString(DialogFactory.class, strings[0]);
		
		return new ProgressDialog(parent, true, header, content);
	}

	public static MessageDialog createMessageDialog(JFrame parent, String title, String content) {
		return new MessageDialog(parent, true, title, content);
	}
	public static MessageDialog createMessageDialog(JDialog parent, String title, String content) {
		return new MessageDialog(parent, true, title, content);
	}
	
	// Decodes the length-prefixed masked chunks of the packed text into strings
	private static int unpack(String packed, int length, int base, int index) {
		int pos = 0;
		// Each pass XORs one chunk, stores it at strings[index] and moves on. The return value is
		// the next free slot.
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
	 * The key repeats every 7 positions. For i = 9, i % 7 is 2, so that char is XORed with base ^
	 * 34.
	 */
	private static int mask(int i) {
		switch (i % 7) {
		case 0:
			return 3;
		case 1:
			return 106;
		case 2:
			return 34;
		case 3:
			return 14;
		case 4:
			return 79;
		case 5:
			return 121;
		default:
			return 53;
		}
	}
}
