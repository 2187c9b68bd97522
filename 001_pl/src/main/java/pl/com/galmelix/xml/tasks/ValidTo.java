/*
 * Holds the text of one XML element, built from a string or decoded from a DOM node. ELEMENT_NAME
 * and encodeXML use table entry 0, while decode accepts a node whose local name equals entry 1 and
 * otherwise throws XmlException with entry 2. The table is filled once in the static initializer
 * before any member can use it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class ValidTo extends XmlValueElement {
	
	public static final String ELEMENT_NAME;
	private static final String[] strings;
	
	// Decodes the string table: the encoded string holds length-prefixed segments
	// whose characters are xor-ed with a position dependent key.
	static {
		String[] strings1 = new String[3];
		int count = 0;
		String string = "";
		int stringLength = string.length();
		int segmentLength = 7;
		int position = -1;
		while (stringLength > 0) {
			position++;
			char[] chars = string.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 109;
						break;
					case 1:
						key = 77;
						break;
					case 2:
						key = 24;
						break;
					case 3:
						key = 42;
						break;
					case 4:
						key = 3;
						break;
					case 5:
						key = 88;
						break;
					default:
						key = 91;
						break;
				}
				// The mask is 19 ^ key, so 19 ^ 109 = 126 at index 0; the first segment spans
				// characters 0 to 6.
				chars[index] = (char) (chars[index] ^ (19 ^ key));
				index++;
			} while (index < chars.length);
			strings1[count++] = new String(chars).intern();
			if ((position += segmentLength) >= stringLength) break;

			segmentLength = string.charAt(position);
		}
		strings = strings1;
		ELEMENT_NAME = strings[0];
	}

	public ValidTo(String validTo){
		super();
		// Sets the inherited value field directly and attaches no node.
		value = validTo;
	}
	
	public ValidTo(){
		super();
	}
	
	public byte[] encodeXML(String indent, String encoding) {
		return toBytes(strings[0], indent, encoding);
	}
	
	public static ValidTo  decode(Node valTo) throws XmlException {

		boolean uninitialized = DataObject.isUninitialized();
		boolean matches = valTo.getLocalName().equals(strings[1]);

		ValidTo v;
		if (matches) {
			v = new ValidTo();
			v.setNode(valTo);
			// Only the first child is read; for an empty element it is null, and the value becomes
			// empty.
			Node valueNode = valTo.getChildNodes().item(0);
			String emptyValue = "";
			if (!uninitialized && valueNode != null) {
				v.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
				return v;
			}

			v.setValue(emptyValue);
		} else {
			throw new XmlException(strings[2]);
		}
		return v;
	}
}
