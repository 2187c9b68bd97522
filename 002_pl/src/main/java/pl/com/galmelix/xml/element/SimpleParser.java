/*
 * Turns a DOM node into a SimpleParser and writes it back out as bytes. parseNode keeps the node
 * and attaches a ResourceLocator for the first child whose local name equals table entry 0. Other
 * children are ignored, and a node with no children raises XmlException. The static initializer
 * fills the four-entry stringTable that supplies these names and tagName.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SimpleParser extends BaseElement {
    
    public static final String tagName;


    /**
     * Passes table entry 2, with the caller's indent and encoding, to the inherited loadBytes.
     */
    public byte[] readBytes(String indent, String encoding) {
        return loadBytes(stringTable[2], indent, encoding);
    }
    
    public static SimpleParser parseNode(Node node) throws XmlException {
        SimpleParser simpleParser = new SimpleParser();
        simpleParser.setNode(node);

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String childLocalName = children.item(i).getLocalName();
            if (childLocalName != null) {
                // only the first matching child is taken
                if (childLocalName.equals(stringTable[0])) {
                    ResourceLocator rl = ResourceLocator.fromNode(children.item(i));
                    simpleParser.addLocator(rl);
                    break;
                }

            }
                            
        }
        
        // Tested only after the scan, so a node with children but no match returns without a
        // locator.
        if (children.getLength() == 0) {
            throw new XmlException(stringTable[3]);
        }


        return simpleParser;
    }
    
	private static final String[] stringTable;
	
	// decodes the packed string table
	static {
		String[] table = new String[4];
		int counter = 0;
		boolean secondPart = false;

		java.lang.String key = ""; 
		int keyLen = key.length();
		char strLen = 3;
		int skip = -1;
		int seed = 16;
		while (keyLen > 0) {

			skip = skip + 1;
			String encStr = key.substring(skip, skip + strLen);
			char[] chars = encStr.toCharArray();
			int i = 0;
			do {
				int method;
				// Each char is XORed with seed^method chosen by position modulo 7; for i=0 the
				// mask is 16^107=123.
				switch (i % 7) {
					case 0:
						method = 107;
						break;
					case 1:
						method = 19;
						break;
					case 2:
						method = 101;
						break;
					case 3:
						method = 8;
						break;
					case 4:
						method = 23;
						break;
					case 5:
						method = 35;
						break;
					default:
						method = 55;
						break;
				}
				chars[i] = (char)(chars[i] ^ (seed ^ method));
				i++;
			} while (i < chars.length);
			java.lang.String data = new String(chars).intern();
			table[counter++] = data;
			// The char after each segment is the next segment's length. When the first key runs
			// out, the second key is read with length 9 and seed 53, and then the loop ends.
			if ((skip = skip + strLen) < keyLen) {
				strLen = key.charAt(skip);
			} else if (secondPart) {
				break;
			} else {
				secondPart = true;
				key = ""; 
				keyLen = key.length();
				strLen = 9;
				skip = -1;
				seed = 53;
			}
		}
		stringTable = table;
		tagName = stringTable[1];
	};
}
