/*
 * TextValue reads one element whose local name equals valueName, and stores its first child's node
 * value after passing it through XmlSerializer.passThrough. It writes the value back through the
 * inherited three-argument toBytes under the same name.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * Element holding a single value read from its text content
 *
 */
public class TextValue extends XmlValueElement {
	
	public static final String valueName = decodeString("".toCharArray());
	private static final String tagName = decodeString("".toCharArray()); 
	
	public byte[] toBytes(String indent, String encoding) {
		return toBytes(valueName, indent, encoding);
	}
	
    /**
     * An element with another name raises an XmlException whose message is tagName. An element
     * with no children fails on the null returned by item(0), and nothing here catches that
     * failure.
     */
    public static TextValue fromNode(Node ee) throws XmlException {
    	if (ee.getLocalName().equals(valueName)) {
    		TextValue fl = new TextValue();
    		fl.setNode(ee);
    		fl.setValue(
    			XmlSerializer.passThrough(
   					ee.getChildNodes().item(0).getNodeValue()
    			)
    		);
    		return fl;
    	}
    	throw new XmlException(tagName);
    }


/** Xors each character with a key repeating every five characters. */
static private String decodeString(char[] elements){
	// Masks repeat by index, so index 5 uses 92 again. Unlike the helpers in the other classes, no
	// single-character step comes before this one.
	for (int i = 0; i < elements.length; i++) {
		int mask;
		switch (i % 5) {
		case 0:
			mask = 92;
			break;
		case 1:
			mask = 10;
			break;
		case 2:
			mask = 90;
			break;
		case 3:
			mask = 121;
			break;
		default:
			mask = 81;
			break;
		}
		elements[i] ^= mask;
	}
	return (new String(elements)).intern();
}
}
