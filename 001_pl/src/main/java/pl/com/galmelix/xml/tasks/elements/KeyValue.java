package pl.com.galmelix.xml.tasks.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class KeyValue extends XmlValueElement {
	
	public static final String tag;
	private static final String[] names;
	public KeyValue(String k) {
		this.value = k;
	}

	public byte[] encode(String indent, String encoding) {
		return toBytes(names[2], indent, encoding);
	}

	public KeyValue() {
	}

	public static KeyValue parse(Node node) throws XmlException {
		if (!node.getLocalName().equals(names[0]))
			throw new XmlException(names[1]);
		KeyValue keyItem = new KeyValue();
		keyItem.setNode(node);
		Node valueParts = node.getChildNodes().item(0);
		if (valueParts != null)
			keyItem.setValue(XmlSerializer.passThrough(valueParts
					.getNodeValue()));
		else
			keyItem.setValue("");
		return keyItem;
	}
	
	// Unpacks the element names from a length-prefixed source.
	static {
		String[] parts = new String[3];
		int count = 0;
		String source = "";
		int length = source.length();
		char partLength = '\u000f';
		int pos = -1;
		while (length > 0) {
			pos++;
			parts[count++] = unscramble(source.substring(pos, pos + partLength), 29);
			if ((pos += partLength) < length)
				partLength = source.charAt(pos);
			else
				break;
		}
		names = parts;
		tag = names[0];
	}

	private static String unscramble(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 29;
				break;
			case 1:
				mask = 83;
				break;
			case 2:
				mask = 69;
				break;
			case 3:
				mask = 58;
				break;
			case 4:
				mask = 24;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 26;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
