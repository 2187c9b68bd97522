/*
 * Builds a page element from a DOM node. parse walks the node's children and collects every child
 * whose local name matches one lookup entry as a ResourceLocator, and every child matching another
 * as a ValueElement, in document order. The static initializer fills lookup when the class loads,
 * and label, parse and encode all read from it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.block.ValueElement;

@SuppressWarnings("WeakerAccess")
public class PageReader extends BaseElement{

    public static final String label;
    private static final String[] lookup;
    
    public byte[] encode(String indent, String encoding) {
        return loadBytes(lookup[4], indent, encoding);
    }

    public static PageReader parse(Node node) throws XmlException{
        // When getFlags returns non-null, the loop condition is false from the start, so no child
        // is read, but the empty-node check below still runs.
        var page = new PageReader();var shouldExit = BaseElement.getFlags() != null;
        page.setNode(node);
        NodeList children = node.getChildNodes();
        for(int i=0; i<children.getLength() && !shouldExit; i++){
            if(children.item(i).getLocalName() == null) continue;
            if(!shouldExit && children.item(i).getLocalName().equals(lookup[1])){
                var resourceLocator = ResourceLocator.fromNode(children.item(i));
                page.addLocator(resourceLocator);
                // Continuing instead of breaking lets every matching child be gathered.
                continue;
            }
            if(!shouldExit && children.item(i).getLocalName().equals(lookup[2])){
                var valueElement = ValueElement.decode(children.item(i));
                page.addValue(valueElement);
                continue;
            }
        }
        // The right side is zero, so this throws only for a node with no child nodes at all; a
        // node whose children all go unmatched yields an empty page.
        if(children.getLength() == -42496 - (-42496))
            throw new XmlException(lookup[3]);
        return page;
    }

    // decodes the two string tables into lookup
    static{
    	var lookup_storage = new String[5];
		var array_constructor = 0;
		String string = "";
		var string_len = string.length();
		int chunk_len = '\u0011';
		var key = 81;
		var second_pass = false;
		var start_idx = -1;
		while (string.length() > 0){
			start_idx++;
			final var char_subarray = string.substring(start_idx, start_idx + chunk_len).toCharArray();
			var j = 0;
			do{
				var mask = switch(j % 7){
					case 0 -> 72;
					case 1 -> 37;
					case 2 -> 114;
					case 3 -> 75;
					case 4 -> 11;
					case 5 -> 58;
					default -> 1;
				};
				// Each char is XORed with key ^ mask, and the mask cycles with the position modulo
				// 7; at position 0 of the first table that is 81 ^ 72 = 25.
				char_subarray[j] = (char) (char_subarray[j] ^ (key ^ mask));
				j++;
			}while(j < char_subarray.length);
			final var decoded_substring = new String(char_subarray).intern();
			lookup_storage[array_constructor++] = decoded_substring;
			start_idx += chunk_len;
			if(start_idx < string_len){
				chunk_len = string.charAt(start_idx);
				continue;
			}
			if(second_pass)
				break;
			// the second table uses its own key
			string = "";
			string_len = string.length();
			chunk_len = '.';
			key = 76;
			second_pass = true;
			start_idx = -1;
		}
		lookup = lookup_storage;
		label = lookup[0];
    }
}
