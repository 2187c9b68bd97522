/*
 * Maps an XML element that carries one text value. The static block fills the name table first;
 * decode checks a node's local name against entry 0 and reads its first child as the text, and
 * encode writes the value under entry 2.
 */
package pl.com.galmelix.xml.tasks.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TextElement extends XmlValueElement {
	public static final String elementName;
	private static final String[] names;
	
	// decodes the packed string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\r';
		int position = -1;

		while (packedLength > 0) {
			// Skips the length character before each part, or moves past the first character on
			// entry, since position starts at -1.
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 102;
					break;
				case 2:
					key = 35;
					break;
				case 3:
					key = 17;
					break;
				case 4:
					key = 65;
					break;
				case 5:
					key = 42;
					break;
				default:
					key = 102;
					break;
				}
				chars[index] = (char) (chars[index] ^ (109 ^ key));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			// The character after each part gives the next part's length, until position passes
			// the end of the packed string.
			if ((position += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(position);
		}

		names = decoded;
		elementName = names[0];
	}
	
	public byte[] encode(String indent, String encoding) {
		return toBytes(names[2], indent, encoding);
	}
	
	public TextElement(String data) {
		value = data;
	}
	
	public TextElement() {
	}

	public static TextElement decode(Node node) throws XmlException {
		// Only whether this result is null matters here.
		int[] usesText = TaskRequest.getState();
		if (node.getLocalName().equals(names[0])) {
			TextElement element = new TextElement();
			element.setNode(node);
			Node textNode = node.getChildNodes().item(0);
			// the text is only taken when the flag is set and a child node exists
			if (usesText != null && textNode != null) {
				element.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
			} else {
				// Gives an empty string rather than null, so callers always get a value.
				element.setValue("");
			}
			return element;
		}
		// Any other local name is rejected, with entry 1 of the table as the message.
		throw new XmlException(names[1]);
	}
}
