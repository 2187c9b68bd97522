/*
 * Turns a DOM element into a SignatureURI value and back into XML bytes, using tag names from a
 * string table that the static initializer fills at class load. decode checks the element's local
 * name against the entry also published as elementName, records the node and copies its first
 * child's text, while encodeXML passes a table entry to the inherited toBytes.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SignatureURI extends XmlValueElement {
	public static final String elementName;

	private static final String[] strings;

	public byte[] encodeXML(String indent,String encoding){
		return toBytes(strings[0],indent,encoding);
	}

	public static SignatureURI decode(Node domNode)
	throws Exception {
		SignatureURI xmlValue;
		Node valueNode;
		// The text is copied only when DataObject.getInitialized() returns true; otherwise, or
		// when the element has no child, the value is set to the empty string.
		boolean isInitialized = DataObject.getInitialized();
		if(domNode.getLocalName().equals(strings[1])){
			xmlValue = new  SignatureURI();
			xmlValue.setNode(domNode);
			valueNode = domNode.getChildNodes().item(0);
			try{
				if(isInitialized)
					if(valueNode != null)
						xmlValue.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
					else
						xmlValue.setValue("");
				else
					xmlValue.setValue("");
			}catch(Exception e){
				throw e;
			}
			return xmlValue;
		}
		throw new Exception(strings[2]);
	}

	// Decodes the string table: each chunk is XOR-ed with the seed and a 7-value key.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\f';
		int offset = -1;
		int seed = 104;
		while (dataLength > 0) {
			offset++;
			// The first chunk has '\f' (12) chars and starts at offset 0; each later chunk's
			// length is the char just after the previous chunk.
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0: key = 20;
					break;
				case 1: key = 61;
					break;
				case 2: key = 121;
					break;
				case 3: key = 93;
					break;
				case 4: key = 107;
					break;
				case 5: key = 13;
					break;
				default: key = 12;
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
