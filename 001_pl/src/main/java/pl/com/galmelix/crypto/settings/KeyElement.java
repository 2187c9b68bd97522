package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.XmlValueElement;

public class KeyElement extends XmlValueElement {

	public static String elementName;
	
	private static final String[] strings;
	
	public KeyElement() {
		super();
	}
	
	public byte[] encode(String indent, String encoding) {
		return toBytes(elementName, indent, encoding);
	}
	
	public static KeyElement parse(Node node) throws XmlException {
		if (node.getLocalName().equals(elementName)) {
			KeyElement result = new KeyElement();
			
			result.setNode(node);
			
			NodeList children = node.getChildNodes();
			Node value = children.item(0);
			String strValue = value.getNodeValue();

			result.setValue(XmlSerializer.passThrough(strValue));
			
			return result;
		}
		
		throw new XmlException(new StringBuilder().append(strings[1]).append(elementName).append(strings[0]).toString());
	}
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = ""; //$NON-NLS-1$
		int encodedLength = "".length(); //$NON-NLS-1$
		char chunkLength = '\u0005';
		int pos = -1;
		while (encodedLength > 0) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 14;
					break;
				}
				chars[index] = (char) (chars[index] ^ (102 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
		elementName = strings[2];
	}
}
