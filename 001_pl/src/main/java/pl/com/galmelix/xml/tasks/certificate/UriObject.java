/*
 * Builds a DataObject from a node in the same way as BinaryObject, taking the first child element
 * whose name matches a URI or Base64 entry of its own string table and encoding through encodeXML
 * with its own static encoding.
 */
package pl.com.galmelix.xml.tasks.certificate;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class UriObject extends DataObject {
    
	/**
	 * Shared by all instances and set only by the static block below; toBytes and the error text
	 * both read it.
	 */
	public static String encoding;
	private static final String[] strings50;
	
	/**
	 * Zwraca tablice bajtow zawierajace zakodowane dane dokumentu XML.
	 */
	public byte[] toBytes(String schema, String mime) {
		return encodeXML(encoding, schema, mime);
	}

	/**
	 * Tworzy nowy obiekt z wezla XML.
	 * @param node Wezel XML.
	 * @return Nowy obiekt.
	 * @throws pl.com.galmelix.xml.XmlException Jesli wezel nie ma zadnych wezlow potomnych.
	 */
	public static UriObject fromNode(Node node) throws XmlException {
		Config.getFlag();
		UriObject result = new UriObject();
		result.setNode(node);

		NodeList childs = node.getChildNodes();
		// przetwarzany jest tylko pierwszy rozpoznany element
		for(int i=0; i<childs.getLength(); i++) {
			// Children without a local name, such as text nodes, are skipped.
			String name = childs.item(i).getLocalName();
			if(name == null)
				continue;
			// Here the URI name is the first table entry and the Base64 name the third, the
			// reverse of BinaryObject's layout.
			if(name.equals(strings50[0])) {
				URI uri = URI.decode(childs.item(i));
				result.setURI(uri);
				// Breaking keeps only the first recognised child, so later siblings are ignored.
				break;
			}
			else if(childs.item(i).getLocalName().equals(strings50[2])) {
				Base64Binary data = Base64Binary.decode(childs.item(i));
				result.setBase64Binary(data);
				break;
			}
		}
		
		// Only a completely childless node is rejected; unmatched children still yield an object.
		if(childs.getLength()==0)
			throw new XmlException(strings50[4] + encoding + strings50[1]);
		
		return result;
	}
	
	
	static{
		// Dekodowanie tablicy napisow
		String[] strings = new String[5];
		int stIndex = 0;
		String key = "";
		int timestamp = "".length();
		int codedInt = 3;
		int charCode = -1;
		int scrambler = 10;
		boolean secondPart = false;
		// Same chunked decoding as BinaryObject, but with an initial chunk length of 3, other
		// masks and scramblers, and a second pass whose first chunk length is 11.
		while (timestamp > 0) {
			charCode++;
			String cha = key.substring(charCode, charCode + codedInt);
			char[] chars = cha.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 83;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 31;
						break;
				}
				// XOR with scrambler and position mask.
				chars[i] = (char) (chars[i] ^ (scrambler ^ mask));
				i++;
			} while (i < chars.length);
			strings[stIndex++] = new String(chars).intern();
			charCode = charCode + codedInt;
			// More chunks remain in the current key, so the next length is read from it.
			if (charCode < timestamp) {
				codedInt = key.charAt(charCode);
				continue;
			}
			if (secondPart) {
				break;
			}
			key = "";
			timestamp = "".length();
			codedInt = 11;
			charCode = -1;
			scrambler = 19;
			secondPart = true;
		}
		strings50 = strings;
		// Reads the fourth table entry, so the loop must have produced at least four strings.
		encoding = strings50[3];
	}
	
}
