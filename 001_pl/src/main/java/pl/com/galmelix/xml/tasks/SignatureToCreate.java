package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignatureToCreate extends DataObject {
	public static final String elementName;

	private static final String[] strings;

	public byte[] encodeXML(String indent,String encoding){
		return encodeXML(strings[0],indent,encoding);
	}

	public static SignatureToCreate decode(Node domNode)
	throws XmlException {
		SignatureToCreate complexType = new SignatureToCreate();
		boolean isInitialized = DataObject.isUninitialized();
		complexType.setNode(domNode);
		NodeList nodes = domNode.getChildNodes();
		boolean isFilled = isInitialized;
		try{
		// only the first recognised child element is taken
		for(int i = 0; i<nodes.getLength();i++){
			if(isFilled)
				break;
			if(nodes.item(i).getLocalName() != null){
				boolean eqUri = nodes.item(i).getLocalName().equals(strings[3]);
				if(eqUri){
					complexType.setURI(URI.decode(nodes.item(i)));
					break;
				}
				if(nodes.item(i).getLocalName().equals(strings[2])){
					complexType.setBase64Binary(Base64Binary.decode(nodes.item(i)));
					break;
				}
			}
		}
		if(nodes.getLength() == 0)
			throw new XmlException(strings[1]);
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
		char chunkLength = '\u0011';
		int offset = -1;
		int seed = 26;
		boolean secondBlock = false;
		while (dataLength > 0) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0: key = 93;
					break;
				case 1: key = 117;
					break;
				case 2: key = 32;
					break;
				case 3: key = 70;
					break;
				case 4: key = 3;
					break;
				case 5: key = 51;
					break;
				default: key = 113;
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
			chunkLength = '\u0003';
			offset = -1;
			seed = 108;
			secondBlock = true;
		}
		strings = decoded;
		elementName = strings[4];
	}
}
