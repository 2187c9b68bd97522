/*
 * Builds a PropertyMap from a DOM element, collecting name-to-value pairs from each matching child
 * parsed by Attribute.parse. Element names and the error message come from keyNames, filled at
 * class load by chunked XOR decoding; nameKey exposes one entry to other code.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap extends XmlBase {
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private static final String[] keyNames;

	// Decodes the key names from two encoded blobs made of length-prefixed chunks.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk here is 4 chars long, chars 0 to 3, with the next length read at char 4;
		// the second blob starts over with length 47 and key 39.
		char chunkLength = (char) 4;
		int pos = -1;
		int key = 88;
		boolean lastPart = false;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 29 :
					j % 7 == 1 ? 3 :
					j % 7 == 2 ? 46 :
					j % 7 == 3 ? 80 :
					j % 7 == 4 ? 10 :
					j % 7 == 5 ? 18 : 10)));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
			} else if (!lastPart) {
				data = "";
				dataLength = data.length();
				chunkLength = (char) 47;
				pos = -1;
				key = 39;
				lastPart = true;
			} else {
				break;
			}
		}
		keyNames = decoded;
		nameKey = keyNames[1];
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}
	public static final String nameKey;

	public static PropertyMap parse(Node node) throws Exception {
		XmlBase[] elements = ElementFactory.getElements();
		// Only the element's local name is compared, so a namespace prefix does not matter; a null
		// local name makes equals throw NullPointerException.
		if (node.getLocalName().equals(keyNames[3])) {
			PropertyMap props = new PropertyMap();
			HashMap<String , String> map = new HashMap<String , String>();
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i ++) {
				Node n = nodes.item(i);
				if (elements == null) return props;
				String name = n.getLocalName();
				if (name != null && name.equals(keyNames[0])) {
					Attribute att = Attribute.parse(n);
					map.put(att.getName(), att.getValue());
				}
				if (elements == null) break;
			}
			// The map is attached only after the loop, replacing the empty default; a repeated
			// name keeps its last value.
			props.setAttributes(map);
			return props;
		} else throw new XmlException(keyNames[2]);
	}
}
