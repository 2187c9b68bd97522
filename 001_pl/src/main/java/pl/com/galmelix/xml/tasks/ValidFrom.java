/*
 * Holds the text of one XML element and can be built from a string or decoded from a DOM node.
 * decode accepts a node whose local name equals ELEMENT_NAME (table entry 0), keeps the node and
 * copies the text of its first child, while encodeXML writes with entry 2. The static initializer
 * fills the table once, and decode and encodeXML both index into it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class ValidFrom extends XmlValueElement {
	
	public static final String ELEMENT_NAME;
	
	private static final String[] strings;
	
	public ValidFrom(String validFrom) {
		super();
		// Sets the inherited value field directly; no node is attached.
		value = validFrom;
	}
	
	public ValidFrom() {
		super();
	}
	
	// Decodes the string table: the encoded string holds length-prefixed segments
	// whose characters are xor-ed with a position dependent key.
	static {
		String[] strings1 = new String[3];
		int count = 0;
		String string = "";
		int stringLength = string.length();
		int segmentLength = 9;
		int position = -1;
		while (stringLength > 0) {
			position++;
			char[] chars = string.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 66;
						break;
					case 1:
						key = 99;
						break;
					case 2:
						key = 126;
						break;
					case 3:
						key = 69;
						break;
					case 4:
						key = 60;
						break;
					case 5:
						key = 57;
						break;
					default:
						key = 77;
						break;
				}
				// The mask is 124 ^ key, so 124 ^ 66 = 62 at index 0; the first segment spans
				// characters 0 to 8.
				chars[index] = (char) (chars[index] ^ (124 ^ key));
				index++;
			} while (index < chars.length);
			strings1[count++] = new String(chars).intern();
			if ((position += segmentLength) >= stringLength) break;

			segmentLength = string.charAt(position);
		}
		strings = strings1;
		ELEMENT_NAME = strings[0];
	}
	
	public byte[] encodeXML(String indent, String encoding) {
		return toBytes(strings[2], indent, encoding);
	}
	
	public static ValidFrom  decode(Node valFrom) throws XmlException {

		boolean uninitialized = DataObject.isUninitialized();
		boolean matches = valFrom.getLocalName().equals(strings[0]);

		ValidFrom v;
		if (matches) {
			v = new ValidFrom();
			v.setNode(valFrom);
			Node valueNode = valFrom.getChildNodes().item(0);
			String emptyValue = "";
			// An element with no children gives a null first child and an empty value, and so does
			// an uninitialized DataObject state.
			if (!uninitialized && valueNode != null) {
				v.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
				return v;
			}

			v.setValue(emptyValue);
		} else {
			throw new XmlException(strings[1]);
		}
		return v;
	}
}
