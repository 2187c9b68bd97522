/*
 * Builds a section element from a DOM node and keeps at most one child. parse stops at the first
 * child whose local name matches either the locator entry or the value entry of lookup. The static
 * initializer fills lookup when the class loads, and parse and encode read from it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.block.ValueElement;

@SuppressWarnings("WeakerAccess")
public class SectionReader extends BaseElement{


	public static final String label;
	private static final String[] lookup;
	
	public byte[] encode(String indent, String encoding){
		return loadBytes(lookup[0], indent, encoding);
	}

	public static SectionReader parse(Node node) throws XmlException{
		var section = new SectionReader();	var shouldExit = BaseElement.getFlags() != null;
		section.setNode(node);
		NodeList children =  node.getChildNodes();
		for(int i=0; i<children.getLength() && !shouldExit; i++){
			// Nodes with a null local name, such as text nodes, are skipped before equals is
			// called on the name.
			if(children.item(i).getLocalName() == null) continue;
			if(!shouldExit && children.item(i).getLocalName().equals(lookup[1])){
				var resourceLocator = ResourceLocator.fromNode(children.item(i));
				section.addLocator(resourceLocator);
				// Because of this break, a later value child is never read once a locator is
				// found, and the reverse.
				break;
			}
			if(!shouldExit && children.item(i).getLocalName().equals(lookup[3])){
				var valueElement = ValueElement.decode(children.item(i));
				section.addValue(valueElement);
				break;
			}
		}
		// Only a node with no children at all fails; one whose children all go unmatched returns
		// an empty section.
		if(children.getLength() == 0)
			throw new XmlException(lookup[4]);
		return section;
	}

	// decodes the two string tables into lookup
	static{
		var lookup_storage = new String[5];
		var array_constructor = 0;
		String string = "";
		var string_len = string.length();
		int chunk_len = '\u0012';
		var key = 75;
		var second_pass = false;
		var start_idx = -1;
		while (string.length() > 0){
			start_idx++;
			final var char_subarray = string.substring(start_idx, start_idx + chunk_len).toCharArray();
			var j = 0;
			do{
				var mask = switch(j % 7){
					case 0 -> 23;
					case 1 -> 119;
					case 2 -> 13;
					case 3 -> 119;
					case 4 -> 67;
					case 5 -> 105;
					default -> 114;
				};
				char_subarray[j] = (char) (char_subarray[j] ^ (key ^ mask));
				j++;
			}while(j < char_subarray.length);
			final var decoded_substring = new String(char_subarray).intern();
			lookup_storage[array_constructor++] = decoded_substring;
			start_idx += chunk_len;
			// The char just past a chunk gives the next chunk's length. When none remains, the
			// first pass switches to the second table with key 49 and chunk length 12.
			if(start_idx < string_len){
				chunk_len = string.charAt(start_idx);
				continue;
			}
			if(second_pass)
				break;
			// the second table uses its own key
			string = "";
			string_len = string.length();
			chunk_len = '\f';
			key = 49;
			second_pass = true;
			start_idx = -1;
		}
		lookup = lookup_storage;
		label = lookup[2];
	}
}
