/*
 * Reads a report element into up to four parts: an ElementFactory header, an OptionMap body, a
 * PropertyMap footer and an Image2 signature. Each part is chosen by the child's local name and
 * built by that type's own parse or create method. Parsing rejects an element whose local name
 * differs from one table entry. When ElementFactory.getElements() returns null, a separate path
 * runs that looks only at the first child and can set only the signature. A later child with the
 * same name replaces an earlier one, because each match calls the setter again.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Report extends XmlBase {

	private static final String[] NAMES;

	// decodes the string table: two blobs of length-prefixed chunks, each chunk XOR-masked
	static {
		String[] names = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 18;
		int key = 96;
		boolean secondBlob = false;
		int pos = 0;
		while (dataLength > 0) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
				case 0: mask = 21; break;
				case 1: mask = 13; break;
				case 2: mask = 120; break;
				case 3: mask = 65; break;
				case 4: mask = 77; break;
				case 5: mask = 50; break;
				default: mask = 13; break;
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
			chunkLength = 40;
			key = 38;
			secondBlob = true;
			pos = 0;
		}
		NAMES = names;
	}

	/**
	 * This is a different table entry from the one parse compares the element name against.
	 */
	public static final String REPORT_TAG = NAMES[4];

	private ElementFactory header;
	private OptionMap body;
	private PropertyMap footer;
	private Image2 signature;

	public ElementFactory getHeader() {
		return header;
	}

	public void setHeader(ElementFactory header) {
		this.header = header;
	}

	public OptionMap getBody() {
		return body;
	}

	public void setBody(OptionMap body) {
		this.body = body;
	}

	public PropertyMap getFooter() {
		return footer;
	}

	public void setFooter(PropertyMap footer) {
		this.footer = footer;
	}

	public Image2 getSignature() {
		return signature;
	}

	public void setSignature(Image2 signature) {
		this.signature = signature;
	}

	public static Report parse(Node node) throws Exception {
		XmlBase[] ps = ElementFactory.getElements();

		// Unlike the list classes, this class checks the element's name itself and not just
		// whether it has one.
		if (!node.getLocalName().equals(NAMES[3]))
			throw new XmlException(NAMES[5]);

		Report obj = new Report();
		new ArrayList<>();

		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// In this branch a first child matching NAMES[1] becomes the signature, while in the
			// normal path the same name yields the header.
			if (ps == null) {
				// without peers only the first child is looked at
				if (nl.item(i).getLocalName().equals(NAMES[1]))
					obj.setSignature(Image2.parse(nl.item(i)));
				break;
			}
			// Text and other non-element children have no local name and are skipped.
			if (nl.item(i).getLocalName() == null)
				continue;
			if (nl.item(i).getLocalName().equals(NAMES[1])) {
				ElementFactory ef = ElementFactory.create(nl.item(i));
				obj.setHeader(ef);
			} else if (nl.item(i).getLocalName().equals(NAMES[2])) {
				OptionMap om = OptionMap.parse(nl.item(i));
				obj.setBody(om);
			} else if (nl.item(i).getLocalName().equals(NAMES[0])) {
				PropertyMap pm = PropertyMap.parse(nl.item(i));
				obj.setFooter(pm);
			} else if (nl.item(i).getLocalName().equals(NAMES[6])) {
				obj.setSignature(Image2.parse(nl.item(i)));
			}
		}

		// Any part without a matching child stays null.
		return obj;
	}

}
