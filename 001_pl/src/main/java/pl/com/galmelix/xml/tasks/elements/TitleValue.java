package pl.com.galmelix.xml.tasks.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TitleValue extends XmlValueElement {
	

	public static final String tag;
	private static final String[] names;

	public TitleValue(String value) {
		this.value = value;
	}

	public byte[] encode(String indent, String encoding) {
		return toBytes(names[0], indent, encoding);
	}

	public TitleValue() {
	}

	public static TitleValue parse(Node xmlNode) throws XmlException {
		if (!xmlNode.getLocalName().equals(names[2]))
			throw new XmlException(names[1]);
		TitleValue valueNode = new TitleValue();
		valueNode.setNode(xmlNode);
		Node valueParts = xmlNode.getChildNodes().item(0);
		if (valueParts != null)
			valueNode.setValue(XmlSerializer.passThrough(valueParts.getNodeValue()));
		else
			valueNode.setValue("");
		return valueNode;
	}

	// Unpacks the element names from a length-prefixed source.
	static {
		String[] parts = new String[3];
		int count = 0;
		String source = "";
		int length = source.length();
		char partLength = '\u000e';
		int pos = -1;
		while (length > 0) {
			pos++;
			parts[count++] = unscramble(source.substring(pos, pos + partLength), 1);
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
				mask = 35;
				break;
			case 1:
				mask = 33;
				break;
			case 2:
				mask = 113;
				break;
			case 3:
				mask = 57;
				break;
			case 4:
				mask = 117;
				break;
			case 5:
				mask = 89;
				break;
			default:
				mask = 7;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
