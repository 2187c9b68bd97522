/*
 * Builds a Catalog from a DOM element: an optional header list plus Property objects keyed by
 * name. Every element name it matches, and the error message, is read from keyNames, which the
 * static initializer fills once at class load. parse checks the root name, then sends header
 * children to StringListElement.parse and the grandchildren of entry children to Property.parse.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Catalog extends XmlBase {
	private StringListElement header = null;
	private HashMap<String, Property> entries = new HashMap<String, Property>();
	private static final String[] keyNames;

	// Decodes the key names from two encoded blobs made of length-prefixed chunks.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// pos starts at -1 and is moved past each length char, so a first length of 17 reads chars
		// 0 to 16, takes the next length from char 17 and starts the next chunk at 18.
		char chunkLength = (char) 17;
		int pos = -1;
		int key = 27;
		boolean lastPart = false;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 60 :
					j % 7 == 1 ? 52 :
					j % 7 == 2 ? 26 :
					j % 7 == 3 ? 22 :
					j % 7 == 4 ? 102 :
					j % 7 == 5 ? 2 : 83)));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
			} else if (!lastPart) {
				// Once the first blob runs out, reading restarts on the second blob with its own
				// length and key; running out again ends the loop.
				data = "";
				dataLength = data.length();
				chunkLength = (char) 15;
				pos = -1;
				key = 101;
				lastPart = true;
			} else {
				break;
			}
		}
		keyNames = decoded;
		titleKey = keyNames[2];
		bodyKey = keyNames[4];
	}

	public HashMap<String, Property> getEntries() {
		return entries;
	}
	public void setEntries(HashMap<String, Property> entries) {
		this.entries = entries;
	}
	public StringListElement getHeader() {
		return header;
	}
	public void setHeader(StringListElement header) {
		this.header = header;
	}
	public static final String titleKey;
	public static final String bodyKey;

	public static Catalog parse(Node node) throws Exception {
		XmlBase[] elements = ElementFactory.getElements();
		if (node.getLocalName().equals(keyNames[6])) {
			Catalog cat = new Catalog();
			cat.setNode(node);
			
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i ++) {
				String name = nodes.item(i).getLocalName();
				if (name != null && name.equals(keyNames[5])) {
					// Each entry child gets a fresh map, so the last such child wins, and within
					// it a later Property with a repeated name overwrites the earlier one.
					HashMap<String, Property> props = new HashMap<String, Property>();
					NodeList propNodes = nodes.item(i).getChildNodes();
					for (int j = 0; j < propNodes.getLength(); j ++) {
						Property prop;
						Node n = propNodes.item(j);
						if (n.getLocalName() != null && n.getLocalName().equals(keyNames[3])) {
							prop = Property.parse(propNodes.item(j));
							props.put(prop.getName(), prop);
						}
						if (elements == null) break;
					}
					cat.setEntries(props);
				}
				if (name != null && name.equals(keyNames[0])) cat.setHeader(StringListElement.parse(nodes.item(i)));
				if (elements == null) break;
			}
			return cat;
		} else throw new XmlException(keyNames[1]);
	}
}
