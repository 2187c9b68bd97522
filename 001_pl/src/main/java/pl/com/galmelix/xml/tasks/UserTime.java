/*
 * Holds the text of one XML element. decode accepts a DOM node whose local name equals table entry
 * 1, keeps the node and copies the text of its first child, while encodeXML and ELEMENT_NAME use
 * entry 2. The table is filled once by the static initializer, and every member relies on it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class UserTime extends XmlValueElement {
	
	public static final String ELEMENT_NAME;
	private static final String[] strings;
	
	// Decodes the string table: the encoded string holds length-prefixed segments
	// whose characters are xor-ed with a position dependent key.
	static {
		String[] strings1 = new String[3];
		int count = 0;
		String string = "";
		int stringLength = string.length();
		int segmentLength = 37;
		int position = -1;
		while (stringLength > 0) {
			position++;
			// Because position starts at -1, the first segment spans characters 0 to 36, and the
			// length of the next segment is read from character 37.
			char[] chars = string.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 6;
						break;
					case 1:
						key = 84;
						break;
					case 2:
						key = 39;
						break;
					case 3:
						key = 105;
						break;
					case 4:
						key = 33;
						break;
					case 5:
						key = 58;
						break;
					default:
						key = 37;
						break;
				}
				// The mask is 122 ^ key, so index 0 uses 122 ^ 6 = 124.
				chars[index] = (char) (chars[index] ^ (122 ^ key));
				index++;
			} while (index < chars.length);
			strings1[count++] = new String(chars).intern();
			if ((position += segmentLength) >= stringLength) break;

			segmentLength = string.charAt(position);
		}
		strings = strings1;
		ELEMENT_NAME = strings[2];
	}

	public UserTime() {}

	public byte[] encodeXML(String indent, String encoding) {
		return toBytes(strings[2], indent, encoding);
	}

	public static UserTime decode(Node nod) throws XmlException {
		boolean uninitialized = DataObject.isUninitialized();
		boolean matches = nod.getLocalName().equals(strings[1]);

		if (matches) {
			UserTime servTime = new UserTime();
			servTime.setNode(nod);
			// Only the first child is read; it is null for an empty element, and then the value
			// becomes empty.
			Node valueNode = nod.getChildNodes().item(0);
			if (!uninitialized && valueNode != null) {
				servTime.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
				return servTime;
			}

			servTime.setValue("");
			return servTime;
		}else {
			throw new XmlException(strings[0]);
		}
	}
}
