/*
 * Holds the Section children of a DOM element, each tagged with its position, and writes them
 * back. parse keeps the children whose local name matches one table entry and numbers them from
 * zero in the order found. serialize writes an opening value with the inherited active field, then
 * each section's bytes, then a closing tag. Both methods depend on ElementFactory.getElements():
 * when it returns null, parse returns without setting sections and serialize writes only the
 * opening value.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SectionGroup extends XmlBase {

	private static final String[] NAMES;

	// decodes the string table: two blobs of length-prefixed chunks, each chunk XOR-masked
	static {
		String[] names = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 28;
		int key = 81;
		boolean secondBlob = false;
		int pos = 0;
		while (dataLength > 0) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
				case 0: mask = 104; break;
				case 1: mask = 75; break;
				case 2: mask = 79; break;
				case 3: mask = 67; break;
				case 4: mask = 72; break;
				case 5: mask = 124; break;
				default: mask = 82; break;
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
			chunkLength = 14;
			key = 123;
			secondBlob = true;
			pos = 0;
		}
		NAMES = names;
	}

	/**
	 * This is the same table entry that serialize writes as the closing tag.
	 */
	public static final String SECTION_TAG = NAMES[2];

	private ArrayList<Section> sections;

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	public static SectionGroup parse(Node node) throws Exception {
		XmlBase[] ps = ElementFactory.getElements();

		// Only a missing local name is rejected; the element's own name is not checked.
		if (node.getLocalName() == null)
			throw new XmlException(NAMES[0]);

		SectionGroup obj = new SectionGroup();
		ArrayList<Section> sections = new ArrayList<Section>();

		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			String nn;
			if (ps != null) {
				nn = nl.item(i).getLocalName();
				if (nn != null) {
					nn = nl.item(i).getLocalName();
					if (nn.equals(NAMES[1])) {
						// The index is the count of sections already collected. For example, the
						// first match gets 0 and the third gets 2, whatever other children lie
						// between them.
						sections.add(Section.parse(nl.item(i), sections.size()));
					}
				}
			} else {
				// Returning here leaves sections null, and serialize handles that case by skipping
				// the loop.
				return obj;
			}
		}
		obj.setSections(sections);

		return obj;
	}

	public byte[] serialize(String indent, String encoding) {
		XmlBase[] ps = ElementFactory.getElements();
		XmlWriter xml = new XmlWriter(indent, encoding);

		xml.writeIndentedValue(NAMES[3], active);

		if (ps != null) {
			// A null list, as left by the early return in parse, writes no sections but still
			// writes the closing tag.
			if (sections != null) {
				for (Section section : sections) {
					// Each section is written with an empty prefix, in list order.
					xml.writeRawBytes(section.toBytes("", indent, encoding));
				}
			}
			xml.writeTag(NAMES[2]);
		}

		return xml.toByteArray();
	}

}
