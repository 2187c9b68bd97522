/*
 * Turns a DOM node into a ResourceParser and writes it back out as bytes. parseNode keeps the
 * node, and the first child whose local name equals table entry 2 or 0 yields a ResourceLocator or
 * a ValueElement that is attached. A node with no children at all raises XmlException. Names and
 * the message come from stringTable, filled by the static initializer.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.block.ValueElement;

public class ResourceParser extends BaseElement {
    
    public static final String tagName;


    public byte[] readBytes(String indent, String encoding) {
        return loadBytes(stringTable[3], indent, encoding);
    }
    
    public static ResourceParser parseNode(Node node) throws XmlException {
        ResourceParser resourceParser = new ResourceParser();
        resourceParser.setNode(node);

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Children without a local name, such as text nodes, are passed over.
            String childLocalName = children.item(i).getLocalName();
            if (childLocalName != null) {
                // only the first matching child is taken
                if (childLocalName.equals(stringTable[2])) {
                    ResourceLocator rl = ResourceLocator.fromNode(children.item(i));
                    resourceParser.addLocator(rl);
                    break;
                }
                else if (childLocalName.equals(stringTable[0])) {
                    ValueElement variable = ValueElement.decode(children.item(i));
                    resourceParser.addValue(variable);                        
                    break;
                }
            }
                            
        }
        
        // Placed after the loop, so children that match nothing still yield an object holding no
        // locator and no value.
        if (children.getLength() == 0) {
            throw new XmlException(stringTable[4]);
        }


        return resourceParser;
    }
    
	private static final String[] stringTable;
	
	// decodes the packed string table
	static {
		String[] table = new String[5];
		int counter = 0;
		boolean secondPart = false;

		java.lang.String key = ""; 
		int keyLen = key.length();
		char strLen = 12;
		int skip = -1;
		int seed = 21;
		while (keyLen > 0) {

			// skip starts at -1, so this lands on index 0 first and later steps past the length
			// char that ends the previous segment.
			skip = skip + 1;
			String encStr = key.substring(skip, skip + strLen);
			char[] chars = encStr.toCharArray();
			int i = 0;
			do {
				int method;
				switch (i % 7) {
					case 0:
						method = 113;
						break;
					case 1:
						method = 41;
						break;
					case 2:
						method = 6;
						break;
					case 3:
						method = 71;
						break;
					case 4:
						method = 22;
						break;
					case 5:
						method = 58;
						break;
					default:
						method = 1;
						break;
				}
				// The mask is seed^method; for i=0 that is 21^113=100, and i=7 wraps back to case
				// 0.
				chars[i] = (char)(chars[i] ^ (seed ^ method));
				i++;
			} while (i < chars.length);
			java.lang.String data = new String(chars).intern();
			table[counter++] = data;
			if ((skip = skip + strLen) < keyLen) {
				strLen = key.charAt(skip);
			} else if (secondPart) {
				break;
			} else {
				secondPart = true;
				key = ""; 
				keyLen = key.length();
				strLen = 13;
				skip = -1;
				seed = 20;
			}
		}
		stringTable = table;
		// Set only after the table exists, since it reads from it.
		tagName = stringTable[1];
	};
}
