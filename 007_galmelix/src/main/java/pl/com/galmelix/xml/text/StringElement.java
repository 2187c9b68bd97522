/*
 * Parses and serializes a single text element, and writes its value through the inherited toBytes
 * under this class's tag name.
 */
package pl.com.galmelix.xml.text;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.XmlValueElement;

public class StringElement extends XmlValueElement {
	public static final String tagName;
	private static final String errorMessage;
	public byte[] toBytes(String indent, String encoding) {
		return toBytes(tagName, indent, encoding);
	}

	public static StringElement fromNode(Node node) throws XmlException {
		// A mismatched name raises XmlException, but a null local name causes
		// NullPointerException.
		if (node.getLocalName().equals(tagName)) {
			StringElement element = new StringElement();

			element.setNode(node);
			// Only the first child node supplies the value, so an empty element throws
			// NullPointerException rather than XmlException.
			element.setValue(XmlSerializer.passThrough(node.getChildNodes()
					.item(0).getNodeValue()));


			return element;
		} else {
			throw new XmlException(errorMessage);
		}
	}

	static {
		errorMessage = decode("");
		tagName = decode("");
	}

	// Stored strings are XOR-encoded with a repeating five-character key.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int key;
			switch (index % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 32;
					break;
			}
			chars[index] ^= key;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
