/*
 * Decodes a DOM element into a SignedData object holding a URI or a Base64Binary child, and
 * encodes it back to XML bytes under a name from its string table. The static initializer fills
 * that table at class load from two encoded blocks, and elementName is read from it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignedData extends DataObject {
	public static final String elementName;

	private static final String[] strings;

	public byte[] encodeXML(String indent,String encoding){
		return encodeXML(strings[1],indent,encoding);
	}

	public static SignedData decode(Node domNode)
	throws XmlException {
		boolean isFilled;
		SignedData complexType;
		complexType = new SignedData();
		complexType.setNode(domNode);
		boolean isInitialized = DataObject.isUninitialized();
		NodeList nodes = domNode.getChildNodes();
		// When DataObject.isUninitialized() returns true the loop stops at once and neither child
		// is set; otherwise the first child whose local name matches the URI or Base64Binary entry
		// wins and later children are ignored.
		isFilled = isInitialized;
		try{
		// only the first recognised child element is taken
		for(int i = 0; i<nodes.getLength();i++){
			if(isFilled)
				break;
			if(nodes.item(i).getLocalName() != null){
				boolean eqUri = nodes.item(i).getLocalName().equals(strings[4]);
				if(eqUri){
					complexType.setURI(URI.decode(nodes.item(i)));
					break;
				}
				if(nodes.item(i).getLocalName().equals(strings[0])){
					complexType.setBase64Binary(Base64Binary.decode(nodes.item(i)));
					break;
				}
			}
		}
		// An element with no child nodes is rejected, but one whose children match neither name is
		// returned with nothing set.
		if(nodes.getLength() == 0)
			throw new XmlException(strings[2]);
		return complexType;
	}catch(XmlException e){ throw e;
	}
	}

	// Decodes the string table: each chunk is XOR-ed with the seed and a 7-value key.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\f';
		int offset = -1;
		int seed = 107;
		boolean secondBlock = false;
		while (dataLength > 0) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0: key = 108;
					break;
				case 1: key = 86;
					break;
				case 2: key = 71;
					break;
				case 3: key = 117;
					break;
				case 4: key = 51;
					break;
				case 5: key = 12;
					break;
				default: key = 52;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			// continue with the second encoded block
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			offset = -1;
			seed = 117;
			secondBlock = true;
		}
		strings = decoded;
		elementName = strings[3];
	}
}
