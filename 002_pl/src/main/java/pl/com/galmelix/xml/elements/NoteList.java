/*
 * Holds a list of Note children read from a DOM element and writes them back out. parse keeps only
 * the children whose local name matches one table entry and hands each one to Note.parse.
 * serialize writes an opening value, then the raw bytes of each note in list order, then a closing
 * tag. Both methods first call ElementFactory.getElements() and stop early when it returns null.
 * Every element name they use comes from the NAMES table, which the static block fills once when
 * the class loads.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class NoteList extends XmlBase {

	private static final String[] NAMES;

	// decodes the string table: two blobs of length-prefixed chunks, each chunk XOR-masked
	static {
		String[] names = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Only the first chunk's length is fixed here; each later length is read from the
		// character just before that chunk.
		int chunkLength = 8;
		int key = 119;
		boolean secondBlob = false;
		int pos = 0;
		while (dataLength > 0) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
				case 0: mask = 86; break;
				case 1: mask = 101; break;
				case 2: mask = 42; break;
				case 3: mask = 31; break;
				case 4: mask = 19; break;
				case 5: mask = 85; break;
				default: mask = 58; break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			names[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				pos++;
				continue;
			}
			if (secondBlob)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 28;
			key = 97;
			secondBlob = true;
			pos = 0;
		}
		NAMES = names;
	}

	/**
	 * This is the same table entry that serialize writes as the closing tag.
	 */
	public static final String ITEMS_TAG = NAMES[3];

	private ArrayList<Note> items;

	public ArrayList<Note> getItems() {
		return items;
	}

	public void setItems(ArrayList<Note> items) {
		this.items = items;
	}

	public static NoteList parse(Node node) throws Exception {
		XmlBase[] ps = ElementFactory.getElements();

		// Only a node with no local name is rejected; the element's own name is never compared.
		if (node.getLocalName() == null)
			throw new XmlException(NAMES[2]);

		NoteList obj = new NoteList();
		ArrayList<Note> notes = new ArrayList<Note>();

		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (ps != null) {
				if (nl.item(i).getLocalName() != null
						&& nl.item(i).getLocalName().equals(NAMES[1])) {
					// Notes are added in document order, and other children such as text nodes are
					// skipped.
					notes.add(Note.parse(nl.item(i)));
				}
			} else {
				// With no peer elements the method returns at once and leaves items unset, so
				// getItems() then returns null.
				return obj;
			}
		}
		obj.setItems(notes);

		return obj;
	}

	public byte[] serialize(String indent, String encoding) {
		
		XmlWriter xml = new XmlWriter(indent, encoding);
		XmlBase[] ps = ElementFactory.getElements();
		// The opening value carries the inherited active field.
		xml.writeIndentedValue(NAMES[0], active);
		
		for (Note e : items) {
			xml.writeRawBytes(e.toBytes(indent, encoding));
			// When getElements() is null, the output ends after the first note, with no closing
			// tag.
			if (ps == null)
				return xml.toByteArray();
		}
		xml.writeTag(NAMES[3]);

		return xml.toByteArray();
	}

}
