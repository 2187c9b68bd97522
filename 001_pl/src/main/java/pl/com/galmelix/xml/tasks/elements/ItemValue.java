/*
 * Builds a value element from a DOM node and writes it back out. parse checks the node's local
 * name against the shared names array, stores the node, and copies in its first child's value via
 * XmlSerializer.passThrough. encode passes the value to the inherited toBytes. The static
 * initializer fills names and tag before either method can run.
 */
package pl.com.galmelix.xml.tasks.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class ItemValue extends XmlValueElement {
	public static final String tag;
	private static final String[] names;
	
	public byte[] encode(String indent, String encoding) {
		return toBytes(names[2], indent, encoding);
	}
	public ItemValue(String value) {
		this.value = value;
	}
	public ItemValue() {
	}
	public static ItemValue parse(Node node) throws XmlException {
	if (!node.getLocalName().equals(names[1]))
			throw new XmlException(names[0]);
		ItemValue item = new ItemValue();
		item.setNode(node);
		// Only the first child is read; an element with no children gets an empty string, not
		// null.
		Node n = node.getChildNodes().item(0);
		if (n != null)
			item.setValue(XmlSerializer.passThrough(n.getNodeValue()));
		else
			item.setValue("");
		return item;
	}

	// Unpacks the element names from a length-prefixed source.
	static {
		String[] parts = new String[3];
		int count = 0;
		String source = "";
		int length = source.length();
		char partLength = '&';
		int pos = -1;
		while (length > 0) {
			pos++;
			// The first part's length is partLength; each later part is preceded by one length
			// char, which pos++ skips.
			parts[count++] = unscramble(source.substring(pos, pos + partLength), 73);
			if ((pos += partLength) < length)
				partLength = source.charAt(pos);
			else
				break;
		}
		names = parts;
		tag = names[1];
	}

	private static String unscramble(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 127;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 91;
				break;
			case 3:
				mask = 83;
				break;
			case 4:
				mask = 70;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 87;
				break;
			}
			// XORs each char with key XOR a mask that repeats every seven positions, so running
			// the routine twice returns its input.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}


}
