package pl.com.galmelix.xml.element;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.block.ValueElement;

@SuppressWarnings("WeakerAccess")
public class ContainerReader extends BaseElement{

	public static final String label;
	private static final String[] lookup;
	
	public byte[] encode(String indent, String encoding){
		return loadBytes(lookup[2], indent, encoding);
	}
	
	public static ContainerReader parse(Node node) throws XmlException{
		var container = new ContainerReader();
		// a set flag stops the scan before the first child
		var i = BaseElement.getFlags() != null;
		container.setNode(node);
		NodeList children = node.getChildNodes();
		for(var child = 0;i || child < children.getLength();child++){
			if(i) break;
			if(i || children.item(child).getLocalName() == null){
				if(i) break;
				continue;
			}
			try{
				if(children.item(child).getLocalName().equals(lookup[0])){
					var resourceLocator = ResourceLocator.fromNode(children.item(child));
					resourceLocator.setValue(URLEncoder.encode(resourceLocator.getValue(), lookup[9]).replaceAll(lookup[1], "").replaceAll(lookup[6], "").replaceAll(lookup[3], "").replaceAll(lookup[10], "").replaceAll(lookup[11], "").replaceAll(lookup[5], ""));
					container.addLocator(resourceLocator);
					break;
				}
			}catch(Exception e){
				throw new XmlException(e.getMessage(), e);
			}
			if(children.item(child).getLocalName().equals(lookup[4])){
				var valueElement = ValueElement.decode((children.item(child)));
				container.addValue(valueElement);
				break;
			}
		}
		if(children.getLength() == 0)
			throw new XmlException(lookup[7]);
		return container;
	}
	
	// decodes the two string tables into lookup
	static{
		var lookup_storage = new String[12];
		var array_constructor = 0;
		String string = "";
		var string_len = string.length();
		int chunk_len = '\u0003';
		var key = 10;
		var second_pass = false;
		var start_idx = -1;
		while (string.length() > 0){
			start_idx++;
			final var char_subarray = string.substring(start_idx, start_idx + chunk_len).toCharArray();
			var j = 0;
			do{
				var mask = switch(j % 7){
					case 0 -> 78;
					case 1 -> 84;
					case 2 -> 20;
					case 3 -> 81;
					case 4 -> 58;
					case 5 -> 46;
					default -> 51;
				};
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
			chunk_len = '\u0003';
			key = 95;
			second_pass = true;
			start_idx = -1;
		}
		lookup = lookup_storage;
		label = lookup[8];
	}

}
