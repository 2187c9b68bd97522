package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.XmlValueElement;

public class IvElement extends XmlValueElement {

	public static String elementName;
	
	private static final String[] strings;
	
	public IvElement() {
		super();
	}
	
	public byte[] encode(String indent, String encoding) {
		return toBytes(elementName, indent, encoding);
	}

	public static IvElement parse(Node node) throws XmlException {
		if (node.getLocalName().equals(elementName)) {
			IvElement result = new IvElement();
			
			result.setNode(node);
			
			NodeList children = node.getChildNodes();
			Node value = children.item(0);
			String strValue = value.getNodeValue();

			result.setValue(XmlSerializer.passThrough(strValue));
			
			return result;
		}
		
		throw new XmlException(new StringBuilder().append(strings[2]).append(elementName).append(strings[1]).toString());
	}
	
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = ""; //$NON-NLS-1$
		int encodedLength = "".length(); //$NON-NLS-1$
		char chunkLength = '\u0004';
		int pos = -1;
		while (encodedLength > 0) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 77;
					break;
				}
				chars[index] = (char) (chars[index] ^ (38 ^ mask));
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
		IvElement.elementName = IvElement.strings[0];
	}
}
