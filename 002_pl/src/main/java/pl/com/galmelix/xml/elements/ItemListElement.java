/*
 * Reads a DOM node into an ordered list of strings and writes that list back out as XML bytes.
 * parse checks the node's local name, collects the text of matching child elements and stores them
 * through setItems, while serialize walks the same list through an XmlWriter. Both use the names
 * table filled by the static initializer, and both ask ElementFactory.getElements() first, since a
 * null result cuts their loops short.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemListElement extends XmlBase {

	public static final String tagName;
	/**
	 * Starts empty, so a new element serializes as just an opening and a closing tag.
	 */
	private ArrayList<String> items = new ArrayList<String>();

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> list) {
		// A null argument keeps the current list. Any other list is stored as given, not copied,
		// so later changes made by the caller show up in serialize.
		this.items = (list == null) ? items : list;
	}

	public static ItemListElement parse(Node node) throws Exception {
		XmlBase[] factory = ElementFactory.getElements();

		if (node.getLocalName().equals(names[3])) {
			ItemListElement element = new ItemListElement();
			ArrayList<String> items = new ArrayList<String>();

			NodeList children = node.getChildNodes();
			int i = 0;
			while (i < children.getLength()) {
				// without an active factory the element is returned without its items
				if (factory == null) {
					return element;
				}
				// The child list also holds text and comment nodes, whose local name is null, so
				// the null check skips them. Example: an element child, a whitespace text node and
				// a second element child give two items in document order, and duplicate texts are
				// kept.
				String elementName = children.item(i).getLocalName();

				if (elementName != null && elementName.equals(names[1])) {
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

		throw new XmlException(names[4]);
	}

	private static final String[] names;
	// decodes the string table used for the tag names
	static {
		String[] items = new String[6];
		int multiplier_a = 0;
		int multiplier_i = -1;
		String ts = "";
		int multiplier_j = ts.length();
		int multiplier = 3;
		int cryptIndex = 10;
		int itemIndex = -1;
		while (multiplier_j > 0) {
			multiplier_i++;
			String chunk = ts.substring(multiplier_i, multiplier_i + multiplier);
			char[] bytesTwo = chunk.toCharArray();

			int tc = -1;
			int len = bytesTwo.length;
			do {
				tc++;
				char ch = bytesTwo[tc];
				int so_b;
				switch (tc % 7) {
				case 0:
					so_b = 22;
					break;
				case 1:
					so_b = 24;
					break;
				case 2:
					so_b = 69;
					break;
				case 3:
					so_b = 19;
					break;
				case 4:
					so_b = 115;
					break;
				case 5:
					so_b = 118;
					break;
				default:
					so_b = 74;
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
			multiplier = 57;
			multiplier_i = -1;
			cryptIndex = 111;
			itemIndex = 0;
		}
		names = items;
		tagName = names[3];
	}

	public byte[] serialize(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		XmlBase[] factory = ElementFactory.getElements();
		Iterator<String> it = items.iterator();

		// Opens with names[2], writes each item between names[5] and names[0], then closes with
		// names[3], the same name parse accepts. SectionElement embeds these bytes into its own
		// output with writeRawBytes.
		writer.writeIndentedValue(names[2], active);
		while (it.hasNext()) {
			String name = it.next();

			writer.writeIndentedValue(names[5], active);
			writer.write(name);
			writer.writeTag(names[0]);
			// without an active factory only the first item is written and the list is left open
			if (factory == null) {
				return writer.toByteArray();
			}
		}
		writer.writeTag(names[3]);

		return writer.toByteArray();
	}

}
