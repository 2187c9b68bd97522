package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * Signature directory XML element.
 */
public class SignatureDirectory extends XmlValueElement
{
	/**
	 * Element name.
	 */
	public static final String TAG_NAME;

	/**
	 * Decoded string table.
	 */
	private static final String TAG_NAMES[];

	/**
	 * Encodes this element to XML.
	 */
	public byte[] encodeXML(String indent, String encoding) {
		return toBytes(TAG_NAMES[2], indent, encoding);
	}


	/**
	 * Creates the element from a DOM node.
	 *
	 * @param node Node holding the element.
	 * @return decoded element.
	 * @throws XmlException when the node cannot be decoded
	 */
	public static SignatureDirectory decode(Node node) throws XmlException
	{
		if (node.getLocalName().equals(TAG_NAMES[0])) {
			SignatureDirectory signatureDirectory = new SignatureDirectory();
			signatureDirectory.setNode(node);
			Node child = node.getChildNodes().item(0);
			if (child != null)
				signatureDirectory.setValue(XmlSerializer.passThrough(child.getNodeValue()));
			else
				signatureDirectory.setValue("");
			return signatureDirectory;
		} else
			throw new XmlException(TAG_NAMES[1]);
	}

	/**
	 * Splits a packed string into table entries and unmasks each of them.
	 * Every entry after the first is preceded by a char holding its length.
	 *
	 * @return next free index of the table
	 */
	private static int unpack(String packed, int length, int seed, String[] table, int index)
	{
		int[] mask = { 48, 71, 58, 99, 62, 4, 112 };
		int position = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			int k = 0;
			do {
				chars[k] ^= seed ^ mask[k % 7];
				k++;
			} while (k < chars.length);
			table[index++] = new String(chars).intern();
			position += length;
			if (position >= packed.length())
				return index;
			length = packed.charAt(position);
			position++;
		}
		return index;
	}

	static {
		String tmpTAG_NAMES[] = new String[3];

		unpack("", 18, 55, tmpTAG_NAMES, 0);

		TAG_NAMES = tmpTAG_NAMES;

		TAG_NAME = TAG_NAMES[0];
	}

}
