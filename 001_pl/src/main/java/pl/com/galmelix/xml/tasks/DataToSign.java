package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * Data object to be signed, carrying either a URI or base64 content.
 */
public class DataToSign extends DataObject {

	public static final String signElementName;

	private static final String[] signStrings;
	static {
		String[] strings = new String[5];
		int count = unpack("", 10, 43, strings, 0);
		unpack("", 3, 80, strings, count);
		signStrings = strings;
		signElementName = signStrings[0];
	}

	// xor-decodes the length-prefixed pieces of a packed string into out, returns the next free index
	private static int unpack(String packed, int pieceLength, int key, String[] out, int count) {
		int[] mask = { 58, 108, 30, 63, 55, 49, 101 };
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
		return encodeXML(signStrings[1], indent, encoding);
	}

	public static DataToSign decode(Node node) throws XmlException {
		DataToSign sign = new DataToSign();
		boolean z = isUninitialized();
		sign.setNode(node);
		NodeList nodeList = node.getChildNodes();
		// stops at the first child holding either the URI or the base64 content
		for (int i = 0; !z && i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals(
						signStrings[3])) {
					sign.setURI(URI.decode(nodeList.item(i)));
					break;
				}
				if (nodeList.item(i).getLocalName().equals(
						signStrings[2])) {
					sign.setBase64Binary(Base64Binary.decode(nodeList.item(i)));
					break;
				}
			}
		}
		if (nodeList.getLength() == 0)
			throw new XmlException(signStrings[4]);
		return sign;
	}

}
