/*
 * Renders a byte-array table cell as padded text in column 0 and as space-separated hex in other
 * columns. The one label is reused for every cell, so each call sets the text, null included.
 */
package pl.com.galmelix.filehash;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.digitalsignature.util.viewer.HexViewer;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Klasa renderera danych bajtowych w komórce tabeli.
 */
class TableBytesRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1126445072787187101L;

	final HexViewer column;
	
	/**
	 * Computed once when the class loads, by passing the literal through decode.
	 */
	private static final String fontName = decode("");

	// *************************************************** Konstruktor i powiązane ***************************************************

	public TableBytesRenderer(HexViewer column) {
		this.column = column;
		setFont(new Font(fontName, Font.PLAIN, 12));
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}


	// *************************************************** Funkcje interfejsów ***************************************************

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// Pierwsza kolumna pokazuje bajty jako tekst, pozostałe w kodzie hex...
		byte[] bytes = (byte[]) value;
		if (bytes != null) {
			// Here column is the parameter, the view column index, not the field of the same name.
			if (column == 0) {
				setText(toPrintable(bytes));
			} else {
				setText(ByteArrayUtil.toHexString(bytes, " "));
			}
		} else {
			setText(null);
		}
		return this;
	}


	// *************************************************** Funkcje wewnętrzne ***************************************************

	private String toPrintable(byte[] data) {
		String result = "";
		for (int n = 0; n < data.length; n++) {
			int c = data[n];
			// Widens the signed byte to 0..255, e.g. -1 becomes 255, so bytes above 127 count as
			// printable and reach the String branch.
			if (c < 0) c += 256;
			if ((c < 32) || (c == 127)) {
				result += "";
			} else {
				result += new String(data, n, 1);
			}
		}
		// Right-pads with spaces to at least 16 characters, e.g. 10 characters gain 6 spaces;
		// longer results are returned unchanged.
		while (true) {
			if (result.length() < 16) {
				result += " ";
			} else {
				return result;
			}
		}
	}

	/**
	 * Odtwarza zakodowany napis (XOR z kluczem powtarzanym co 5 znaków).
	 */
	private static String decode(String text) {
		// Each character is XORed with a key chosen by its index modulo 5; applying the same keys
		// again reverses it, and the result is interned.
		char[] chars = text.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 39;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

}
