package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * Data object to be encrypted, carrying either a URI or base64 content.
 */
public class DataToEncrypt extends DataObject {

	public static final String encryptElementName;

	private static final String[] encryptStrings;
	static {
		String[] strings = new String[5];
		int count = unpack("", 3, 64, strings, 0);
		unpack("", 42, 71, strings, count);
		encryptStrings = strings;
		encryptElementName = encryptStrings[2];
	}

	// xor-decodes the length-prefixed pieces of a packed string into out, returns the next free index
	private static int unpack(String packed, int pieceLength, int key, String[] out, int count) {
		int[] mask = { 107, 95, 84, 71, 111, 63, 27 };
		int pos = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
				k++;
			} while (k < chars.length);
			out[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos >= packed.length())
				return count;
			pieceLength = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return encodeXML(encryptStrings[1], indent, encoding);
	}

	public static DataToEncrypt decode(Node node) throws XmlException {
		boolean z = isUninitialized();
		DataToEncrypt crypt = new DataToEncrypt();
		crypt.setNode(node);
		NodeList nodeList = node.getChildNodes();
		// stops at the first child holding either the URI or the base64 content
		for (int i = 0; !z && i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals(
						encryptStrings[0])) {
					crypt.setURI(URI
							.decode(nodeList.item(i)));
					break;
				}
				if (nodeList.item(i).getLocalName().equals(
						encryptStrings[4])) {
					crypt.setBase64Binary(Base64Binary.decode(nodeList
							.item(i)));
					break;
				}
			}
		}
		if (nodeList.getLength() == 0)
			throw new XmlException(encryptStrings[3]);
		return crypt;
	}

}
