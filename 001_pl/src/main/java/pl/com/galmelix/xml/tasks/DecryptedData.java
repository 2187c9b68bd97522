/*
 * Builds a DecryptedData object from a DOM node and writes it back out as XML. A static block
 * fills a shared string table once through unpack. decode then looks up child elements by local
 * name to set either a URI or base64 content. encodeXML passes one table entry to the inherited
 * three-argument encodeXML.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class DecryptedData extends DataObject {

	public static final String decryptedElementName;

	private static final String[] decryptStrings;

	static {
		String[] strings = new String[5];
		// The index this first call returns is where the second call starts writing, so both calls
		// fill one array.
		int count = unpack("", 13, 75, strings, 0);
		unpack("", 3, 78, strings, count);
		decryptStrings = strings;
		decryptedElementName = decryptStrings[0];
	}

	// xor-decodes the length-prefixed pieces of a packed string into out, returns the next free index
	private static int unpack(String packed, int pieceLength, int key, String[] out, int count) {
		int[] mask = { 45, 59, 118, 55, 83, 8, 54 };
		int pos = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int k = 0;
			do {
				// Each char is xored with the key combined with a mask entry that repeats every
				// seven positions.
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
				k++;
			} while (k < chars.length);
			out[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos >= packed.length())
				return count;
			// After each piece, the next char gives the length of the following piece.
			pieceLength = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return encodeXML(decryptStrings[2], indent, encoding);
	}

	public static DecryptedData decode(Node node) throws XmlException {
		// This flag gates the child loop; when it is false, no child is read.
		boolean z = DataObject.getInitialized();
		DecryptedData data = new DecryptedData();
		data.setNode(node);
		NodeList nodeList = node.getChildNodes();
		// stops at the first child holding either the URI or the base64 content
		for (int i = 0; z && i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals(
						decryptStrings[3])) {
					data.setURI(URI.decode(nodeList.item(i)));
					break;
				}
				if (nodeList.item(i).getLocalName().equals(
						decryptStrings[4])) {
					data.setBase64Binary(Base64Binary.decode(nodeList.item(i)));
					break;
				}
			}
		}
		// Only a node with no children raises an error; children with no matching name leave the
		// object without content.
		if (nodeList.getLength() == 0)
			throw new XmlException(decryptStrings[1]);
		return data;
	}
}
