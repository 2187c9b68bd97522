/*
 * Wraps a DOM element's text as an XmlValueElement, using a three-slot string table unpacked at
 * class load by per-character XOR. fromNode accepts a node only when its local name equals slot 1
 * and throws XmlException with slot 2 otherwise, while encode and the public defaultValue both use
 * slot 0.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class BinaryElement extends XmlValueElement {
	public static final String defaultValue;
	private static final String names[];

	// Распаковка таблицы строк: первый фрагмент длиной 18, далее перед каждым фрагментом стоит символ его длины.
	static {
		// Three slots: one shared by encode and defaultValue, one for the name check and one for
		// the error message.
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Same chunk walk as elsewhere: the first chunk has 18 chars, each later chunk is preceded
		// by a length char, and the text must end on a chunk boundary.
		int chunkLength = 18;
		int position = -1;
		while (packedLength > 0) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength));
			position += chunkLength;
			if (position >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		names = decoded;
		defaultValue = names[0];
	}

	/**
	 * XORs each char with 26 ^ mask, choosing the mask by index mod 7; indices 0 and 7 both use 26
	 * ^ 87 = 77. The chunk must be non-empty, because the do-while writes chars[0] first.
	 */
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 87;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 13;
					break;
				case 5:
					mask = 28;
					break;
				default:
					mask = 20;
					break;
			}
			chars[index] = (char) (chars[index] ^ (26 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public byte[] encode(String indent, String encoding) {
		return toBytes(names[0], indent, encoding);
	}
	
	/**
	 * Does an exact local-name check, then takes the first child's value, or an empty string when
	 * the node has no children.
	 */
	public static BinaryElement fromNode(final Node node) throws XmlException {
		if (!node.getLocalName().equals(names[1])) {
			throw new XmlException(names[2]);
		}
		BinaryElement res = new BinaryElement();
		res.setNode(node);
		Node textNode = node.getChildNodes().item(0);
		if (textNode != null) {
			res.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
		}
		else {
			res.setValue("");
		}
		return res;
	}
	}
