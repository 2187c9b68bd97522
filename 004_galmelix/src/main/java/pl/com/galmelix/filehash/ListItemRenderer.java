package pl.com.galmelix.filehash;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.digitalsignature.util.pdfview.ListPanel;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * Klasa renderera listy wraz z dodanymi funkcjami obsługi pozycji tekstu w kolorze itp.
 */
class ListItemRenderer extends JLabel implements ListCellRenderer {
	private static final long serialVersionUID = 1L;

	final ListPanel parent;

	private int count;
	
	private HTMLBuilder buffer;
	
	/**
	 * Znaczniki wyszukiwane w tekście pozycji.
	 */
	private static final String[] markers = {
		decode(""), decode(""), decode(""), decode(""), decode("")
	};

	// *************************************************** Konstruktor i powiązane ***************************************************

	public ListItemRenderer(ListPanel parent) {
		this.parent = parent;
		count = 0;
		buffer = new HTMLBuilder();
	}

	// *************************************************** Funkcje interfejsów ***************************************************

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Dopiero po pierwszym przejściu przez wszystkie pozycje listy wyświetlaj tekst z wyróżnieniami...
		count++;
		String s = (String) value;
		setFont(ListPanel.getTitleFont());
		try {
			if (count > list.getModel().getSize()) {
				setText(buildText(s));
			} else {
				setText(s);
			}
		} catch (Exception e) {
			setText(s);
		}
		return this;
	}

	private String buildText(String s) {
		buffer = new HTMLBuilder();
		String last = s;
		// Jeśli nie jest to pusty komunikat...
		while (last.length() > 0) {
			// Wyodrębnij oznaczony fragment...
			int at = last.indexOf("");
			int to = last.indexOf("");
			if ((at < 0) || (to <= at)) { // Jeśli w pozostałej części komunikatu nie ma już oznaczonego fragmentu...
				appendPlain(last, buffer);
				break;
			} else { // Jeśli w pozostałej części komunikatu jest oznaczony fragment...
				if (at > 0) appendPlain(last.substring(0, at), buffer);
				String nm = last.substring(at, to + 1);
				appendSegment(nm, buffer);
				last = last.substring(to + 1);
			}
		}
		return buffer.toHTMLString();
	}

	private void appendSegment(String nm, HTMLBuilder buffer) {
		if (nm.startsWith(markers[1])){
			buffer.addText(nm, ListPanel.getLabelAttributes());
			return;
		}
		String begin = null;
		String end = null;
		// Wyodrębnij znakowanie początku...
		if (nm.startsWith(markers[4])) {
			begin = markers[4];
			nm = nm.substring(2);
		} else {
			begin = "";
			nm = nm.substring(1);
		}
		// Wyodrębnij znakowanie końca...
		if (nm.endsWith(markers[2])) {
			end = markers[2];
			nm = nm.substring(0, nm.length() - 2);
		} else {
			end = "";
			nm = nm.substring(0, nm.length() - 1);
		}
		buffer.addText(begin, ListPanel.getLabelAttributes());
		// Szukaj spacji oddzielającej nazwę od dalszej części...
		int at = nm.indexOf(" ");
		if (at > 0) {
			// Jeśli jest dalsza część...
			String p1 = nm.substring(0, at);
			String p2 = nm.substring(at + 1);
			// Wyświetl pierwszą część linii...
			buffer.addText(p1, ListPanel.getValueAttributes());
			// Wyodrębnij kolejne pary nazwa - wartość...
			while ((p2 != null) && (p2.length() > 0)) {
				int ifrom = p2.indexOf(markers[3]);
				int pat = p2.indexOf("", ifrom + 2);
				String pp2 = p2.substring(0, ifrom);
				String pp1 = p2.substring(ifrom + 2, pat);
				buffer.addText(" ");
				buffer.addText(pp2, ListPanel.getValueAttributes());
				buffer.addText(markers[3], ListPanel.getLabelAttributes());
				buffer.addText(pp1, ListPanel.getEmphasisAttributes());
				buffer.addText("", ListPanel.getLabelAttributes());
				p2 = p2.substring(pat + 1);
			}
		} else {
			// Jeśli nie ma dalszej części...
			buffer.addText(nm, ListPanel.getValueAttributes());
		}
		buffer.addText(end, ListPanel.getLabelAttributes());
	}

	private void appendPlain(String last, HTMLBuilder buffer) {
		String s = last.trim();
		if (s.length() == 0) {
			last = StringUtil.replace(last, " ", markers[0]);
			buffer.addText(last);
			return;
		}
		s = StringUtil.replace(last, " ", markers[0]);
		buffer.addText(s, ListPanel.getEmphasisAttributes());
	}

	/**
	 * Odtwarza zakodowany napis (XOR z kluczem powtarzanym co 5 znaków).
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 73;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

}
