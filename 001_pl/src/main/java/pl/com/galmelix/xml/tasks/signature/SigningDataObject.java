package pl.com.galmelix.xml.tasks.signature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class SigningDataObject extends DataObject{
	public static final String elementName;
	private static final String[] names;
	
	// decodes the packed string table, which is stored in two parts
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '+';
		int position = -1;
		int mask = 110;
		boolean secondPart = false;

		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 74;
					break;
				case 4:
					key = 127;
					break;
				case 5:
					key = 36;
					break;
				default:
					key = 28;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\u000e';
			position = -1;
			mask = 50;
			secondPart = true;
		}

		names = decoded;
		elementName = names[3];
	}
	
	public byte[] encode(String indent, String encoding) {
		return encodeXML(names[4], indent, encoding);
	}
	
	public SigningDataObject() {
	}

	public static SigningDataObject decode(Node node) throws XmlException {
		SigningDataObject dataObject = new SigningDataObject();
		BaseXmlNode[] settings = SignedItem.getSettings();
		dataObject.setNode(node);
		NodeList childNodes = node.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			if (settings != null) {
				break;
			}

			String localName = childNodes.item(i).getLocalName();
			if (localName == null) {
				continue;
			}

			// reading stops at the first URI or Base64Binary child
			if (localName.equals(names[2])) {
				URI uri = URI.decode(childNodes.item(i));
				dataObject.setURI(uri);
				break;
			}

			if (childNodes.item(i).getLocalName().equals(names[1])) {
				Base64Binary binary = Base64Binary.decode(childNodes.item(i));
				dataObject.setBase64Binary(binary);
				break;
			}
		}

		if (childNodes.getLength() == 0) {
			throw new XmlException(names[0]);
		}

		return dataObject;
	}
}
