/*
 * Parses a DOM node into an ordered list of the text contents of its matching child elements, and
 * defines no serialize method. parse accepts only a node whose local name is names[1] and takes
 * items from children named names[0]; for any other node it throws XmlException with names[2]. The
 * names table is filled once in the static initializer, and tagName is names[3].
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class StringListElement extends XmlBase {

	public static final String tagName;
	private ArrayList<String> items = new ArrayList<String>();

	public ArrayList<String> getItems() {
		return items;
	}

	/**
	 * The list is stored as given, including null, in which case getItems returns null.
	 */
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public static StringListElement parse(Node node) throws Exception {
		XmlBase[] factory = ElementFactory.getElements();

		if (node.getLocalName().equals(names[1])) {
			StringListElement element = new StringListElement();
			ArrayList<String> items = new ArrayList<String>();

			NodeList children = node.getChildNodes();
			int i = 0;
			while (i < children.getLength()) {
				// without an active factory the element is returned without its items
				if (factory == null) {
					return element;
				}
				// Example: children made of an element, a text node and a second element give two
				// items in document order. Text and comment nodes have a null local name and are
				// passed over.
				String elementName = children.item(i).getLocalName();

				if (elementName != null && elementName.equals(names[0])) {
					String value = children.item(i).getTextContent();
					items.add(value);
				}
				i++;
				if (factory == null) {
					break;
				}
			}

			element.setItems(items);
			return element;
		}

		throw new XmlException(names[2]);
	}

	private static final String[] names;
	// decodes the string table used for the tag names
	static {
		String[] items = new String[4];
		int multiplier_a = 0;
		int multiplier_i = -1;
		String ts = "";
		int multiplier_j = ts.length();
		int multiplier = 3;
		int cryptIndex = 110;
		int itemIndex = -1;
		while (multiplier_j > 0) {
			multiplier_i++;
			String chunk = ts.substring(multiplier_i, multiplier_i + multiplier);
			char[] bytesTwo = chunk.toCharArray();

			int tc = -1;
			int len = bytesTwo.length;
			// The do-while always transforms the first char of a chunk, but it moves on to further
			// chars only while cryptIndex is nonzero.
			do {
				tc++;
				char ch = bytesTwo[tc];
				int so_b;
				switch (tc % 7) {
				case 0:
					so_b = 66;
					break;
				case 1:
					so_b = 97;
					break;
				case 2:
					so_b = 95;
					break;
				case 3:
					so_b = 12;
					break;
				case 4:
					so_b = 57;
					break;
				case 5:
					so_b = 52;
					break;
				default:
					so_b = 7;
					break;
				}

				int z = cryptIndex ^ so_b;

				char final_b = (char) (z ^ ch);
				bytesTwo[tc] = final_b;

			} while (cryptIndex != 0 && len > tc + 1);

			String nameK = new String(bytesTwo).intern();
			items[multiplier_a++] = nameK;
			multiplier_i += multiplier;
			if (multiplier_i < multiplier_j) {
				// the length of the next chunk follows the current one
				multiplier = ts.charAt(multiplier_i);
				continue;
			}
			if (itemIndex == 0) {
				break;
			}
			// the first encoded string is done, continue with the second one
			ts = "";
			multiplier_j = ts.length();
			multiplier = 46;
			multiplier_i = -1;
			cryptIndex = 27;
			itemIndex = 0;
		}
		names = items;
		tagName = names[3];
	}
}
