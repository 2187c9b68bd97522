/*
 * Builds a DataObject from an XML node by taking the first child element whose local name matches
 * one of two entries of a private string table, decoding it as a URI or as Base64Binary, and
 * serializes the result with encodeXML using the class-wide encoding. The static initializer must
 * fill that table and the encoding first.
 */
package pl.com.galmelix.xml.tasks.certificate;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class BinaryObject extends DataObject {

	/**
	 * Mutable and shared by every instance; it is filled from the fourth table entry and is used
	 * both by toBytes and in the fromNode error message.
	 */
	public static String encoding;
	private static final String[] strings51;
	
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
	public static BinaryObject fromNode(Node node) throws XmlException {
		BinaryObject result = new BinaryObject();
		Config.getFlag();
		result.setNode(node);
		
		NodeList childs = node.getChildNodes();
		// przetwarzany jest tylko pierwszy rozpoznany element
		for(int i=0; i<childs.getLength(); i++) {
			// Text and comment nodes have a null local name, so they are skipped rather than
			// hitting equals.
			String name = childs.item(i).getLocalName();
			if(name == null)
				continue;
			// Only the first matching child counts: for children [text, Base64, URI], the Base64
			// child is decoded and the loop stops.
			if(name.equals(strings51[2])) {
				URI uri = URI.decode(childs.item(i));
				result.setURI(uri);
				break;
			}
			else if(childs.item(i).getLocalName().equals(strings51[1])) {
				Base64Binary data = Base64Binary.decode(childs.item(i));
				result.setBase64Binary(data);
				break;
			}
		}
		
		// A node with only text children passes this check and returns an object with neither URI
		// nor data set.
		if(childs.getLength()==0)
			throw new XmlException(strings51[4] + encoding + strings51[0]);
		
		return result;
	}
	
	
	static{
		// Dekodowanie tablicy napisow
		String[] strings = new String[5];
		int stIndex = 0;
		String key = "";
		int timestamp = "".length();
		int codedInt = 5;
		int charCode = -1;
		int scrambler = 75;
		boolean secondPart = false;
		// Cuts key into chunks and interns each decoded chunk into the table in order. The first
		// chunk's length is codedInt, and each later length is the char after the previous chunk.
		// When the first key runs out, one more pass runs on a second key with other settings.
		while (timestamp > 0) {
			charCode++;
			String cha = key.substring(charCode, charCode + codedInt);
			char[] chars = cha.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 30;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 65;
						break;
				}
				// Each char is XORed with scrambler combined with a mask that cycles through seven
				// values by position.
				chars[i] = (char) (chars[i] ^ (scrambler ^ mask));
				i++;
			} while (i < chars.length);
			strings[stIndex++] = new String(chars).intern();
			charCode = charCode + codedInt;
			if (charCode < timestamp) {
				codedInt = key.charAt(charCode);
				continue;
			}
			if (secondPart) {
				break;
			}
			key = "";
			timestamp = "".length();
			codedInt = 16;
			charCode = -1;
			scrambler = 91;
			secondPart = true;
		}
		strings51 = strings;
		// Relies on the table holding at least four entries.
		encoding = strings51[3];
	}
	
}
