/*
 * Wraps a single XmlSettings inside an outer element. serialize writes names[0], then the bytes of
 * the wrapped settings, then names[1]. fromXml scans the children for the local name names[2] and
 * hands that element to XmlSettings.fromXml.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlSettings2 {
	private static final String[] names;
	
	public final static String closingTag;
	// Decodes the obfuscated string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String s = "";
		int chunkLength = 7;
		int pos = -1;
		// A single source is split into chunks, starting with a length of 7; each later length is
		// the char that follows the previous chunk. Every char is XORed with 0x55 combined with a
		// mask that repeats every 7 positions, and the results fill the 3-slot array in order.
		while (s.length() > 0) {
			pos++;
			char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7){
					case 0: mask = 0x38; break;
					case 1: mask = 0x61; break;
					case 2: mask = 0x64; break;
					case 3: mask = 0x5D; break;
					case 4: mask = 0x6F; break;
					case 5: mask = 0x4E; break;
					default: mask = 0x7F; break;
				}
				chars[k] ^= (char) (0x55 ^ mask);
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= s.length()) {
				break;
			}
			chunkLength = s.charAt(pos);
		}
		names = decoded;
		closingTag = names[1];
	}
	
	private XmlSettings settings = null;

	
	public XmlSettings getSettings() {
		return settings;
	}
	public void setSettings(XmlSettings settings) {
		this.settings = settings;
	}

	public byte[] serialize(String charsetEncoding) throws Exception {
		XmlWriter xmlWriter = new XmlWriter("", charsetEncoding);
		xmlWriter.writeIndentedValue(names[0], true);
		// Settings must be set before calling this, because the field is dereferenced with no null
		// check.
		xmlWriter.writeRawBytes(settings.toBytes(charsetEncoding));
		xmlWriter.writeTag(names[1]);
		return xmlWriter.toByteArray();
	}
	
	public static XmlSettings2 fromXml(Node rootNode) throws XmlException {
		final XmlSettings2 xmlSettings2 = new XmlSettings2();
		NodeList list = rootNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			String localName = list.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			// If several children match, the last one wins. If none match, settings stays null, so
			// it must be set before serialize is called.
			if (localName.equals(names[2])) {
				xmlSettings2.setSettings(XmlSettings.fromXml(list.item(i)));
			}
		}
		return xmlSettings2;
	}
}
