package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SignatureID extends XmlValueElement {
	public static final String elementName;

	private static final String[] strings;

	public SignatureID(){
	}

	public SignatureID(String value){
		this.value = value;
	}

	public byte[] encodeXML(String indent,String encoding){
		return toBytes(strings[1],indent,encoding);
	}

	public static SignatureID decode(Node domNode)
	throws Exception {
		boolean isInitialized = DataObject.getInitialized();
		if(domNode.getLocalName().equals(strings[0])){
			SignatureID xmlValue = new SignatureID();
			xmlValue.setNode(domNode);
			Node valueNode = domNode.getChildNodes().item(0);
			try{
				if(isInitialized)
					if(valueNode != null)
						xmlValue.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
					else
						xmlValue.setValue("");
				else
					xmlValue.setValue("");
			}
			catch(Exception e){
				throw e;
			}
			return xmlValue;
		}else
			throw new Exception(strings[2]);
	}

	// Decodes the string table: each chunk is XOR-ed with the seed and a 7-value key.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u000b';
		int offset = -1;
		int seed = 29;
		while (dataLength > 0) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0: key = 60;
					break;
				case 1: key = 122;
					break;
				case 2: key = 95;
					break;
				case 3: key = 59;
					break;
				case 4: key = 64;
					break;
				case 5: key = 127;
					break;
				default: key = 118;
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
			break;
		}
		strings = decoded;
		elementName = strings[1];
	}
}
