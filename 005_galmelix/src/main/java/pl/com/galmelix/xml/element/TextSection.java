/*
 * Represents one element holding a single text value. serialize hands tagName, indent and encoding
 * to the inherited toBytes, and parse checks the node's local name against tagName before reading
 * the value from its first child. tagName and errorMessage are final and set once in the static
 * block at class load.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TextSection extends XmlValueElement {
	public static final String tagName;
	// Exception message
	private static final String errorMessage;
	
	public byte[] serialize(String indent, String encoding){
		return toBytes(tagName, indent, encoding);
	}
	
	public static TextSection parse(Node n) throws XmlException {
		if(n.getLocalName().equals(tagName)){
			TextSection e = new TextSection();
			e.setNode(n);
			// Only the first child's value is used; with no children item(0) is null and the call
			// fails with NullPointerException rather than XmlException.
			e.setValue(XmlSerializer.passThrough(n.getChildNodes().item(0).getNodeValue()));
			return e;
		}
		throw new XmlException(errorMessage);
	}
	
	/*
	 * Decoding.
	 */
	
	private static String decodeString_r(char[] ar, int optPar1, int optPar2, int optPar3, int optPar4, int optPar5){
		char[] ar1 = ar;
		int l = ar.length;
		int j = optPar2;
		if (l > 0) do {
			int key;
			char c = ar1[j];
			switch(j % 5){
				case 0:
					key = optPar1;
					break;
				case 1:
					key = optPar3;
					break;
				case 2:
					key = optPar4;
					break;
				case 3:
					key = optPar5;
					break;
				default:
					key = 98;
					break;
			}
			ar1[j] = (char)(c ^ key);
			j++;
		} while(j < l);
		return (new String(ar1)).intern();
	}
	
	private static String decodeString(char[] ar){
		return decodeString_r(ar, 'Q', 0, 12, 'L', 'I');
	}
	
	static {
		errorMessage = decodeString("".toCharArray());
		tagName = decodeString("".toCharArray());
	}
}
