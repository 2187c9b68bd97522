/*
 * Builds a section from a DOM node: an enabled flag taken from an attribute, plus up to three
 * nested parts (a string list, a Report and a SectionGroup), each parsed by its own class.
 * serialize writes the section back as XML bytes, splicing in the bytes serialized by the nested
 * parts. Tag and attribute names come from the names table filled in the static initializer. parse
 * and serialize both call ElementFactory.getElements() first and take shorter paths when it
 * returns null.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SectionElement extends XmlBase {

	public static final String tagName;
	public static final String attrName;

	/**
	 * The DOM node this section was parsed from; parse stores it before reading any children.
	 */
	private Node node;
	/**
	 * Stays false when the attribute is absent.
	 */
	private boolean enabled = false;
	private ItemListElement stringList;
	private Report header;
	private SectionGroup footer;

	@Override
	public Node getNode() {
		return node;
	}

	@Override
	public void setNode(Node node) {
		this.node = node;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ItemListElement getStringList() {
		return stringList;
	}

	public void setStringList(ItemListElement stringList) {
		this.stringList = stringList;
	}

	public Report getHeader() {
		return header;
	}

	public void setHeader(Report header) {
		this.header = header;
	}

	public SectionGroup getFooter() {
		return footer;
	}

	public void setFooter(SectionGroup footer) {
		this.footer = footer;
	}

	public static SectionElement parse(Node node) throws Exception {
		XmlBase[] factory = ElementFactory.getElements();

		String name = node.getLocalName();
		if (name.equals(names[0])) {
			SectionElement element = new SectionElement();
			element.setNode(node);

			Node enabledAttr = node.getAttributes().getNamedItem(names[1]);
			// without an active factory the children are read from the attribute node
			Node parent = enabledAttr;
			if (factory != null) {
				if (enabledAttr != null) {
					String enabled = enabledAttr.getNodeValue();
					// Boolean(String) gives true only for "true" in any letter case, so any other
					// value, such as "yes" or "1", gives false.
					element.setEnabled(new Boolean(enabled).booleanValue());
				}
				parent = node;
			}

			NodeList children = parent.getChildNodes();
			int i = 0;
			while (i < children.getLength()) {
				if (factory == null) {
					return element;
				}

				// Text nodes have a null local name and are skipped. If the same child name occurs
				// twice, the later child's parse result replaces the earlier one. An exception
				// thrown by a nested parse propagates out of this method, and no section is
				// returned.
				String elementName = children.item(i).getLocalName();
				if (elementName != null) {
					if (elementName.equals(names[7])) {
						ItemListElement list = ItemListElement.parse(children.item(i));
						element.setStringList(list);
					} else if (children.item(i).getLocalName().equals(names[5])) {
						Report header = Report.parse(children.item(i));
						element.setHeader(header);
					} else if (children.item(i).getLocalName().equals(names[4])) {
						SectionGroup footer = SectionGroup.parse(children.item(i));
						element.setFooter(footer);
					}
				}
				i++;
				if (factory == null) {
					break;
				}
			}

			element.setNode(node);
			return element;
		}

		throw new XmlException(names[6]);
	}

	private static final String[] names;
	// decodes the string table used for the tag and attribute names
	static {
		String[] items = new String[8];
		int multiplier_a = 0;
		int multiplier_i = -1;
		String ts = "";
		int multiplier_j = ts.length();
		int multiplier = 9;
		int cryptIndex = 46;
		int itemIndex = -1;
		// Each pass cuts a chunk of multiplier chars starting after multiplier_i. It XORs every
		// char with cryptIndex combined with a key chosen by the char's position modulo 7, then
		// interns the result and stores it in the next slot of items.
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
					so_b = 46;
					break;
				case 1:
					so_b = 112;
					break;
				case 2:
					so_b = 65;
					break;
				case 3:
					so_b = 49;
					break;
				case 4:
					so_b = 30;
					break;
				case 5:
					so_b = 72;
					break;
				default:
					so_b = 106;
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
			multiplier = 38;
			multiplier_i = -1;
			cryptIndex = 15;
			itemIndex = 0;
		}
		names = items;
		attrName = names[2];
		tagName = names[0];
	}

	public byte[] serialize(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		XmlBase[] factory = ElementFactory.getElements();

		writer.writeIndentedValue(names[3], active);
		// The string list is written only when the factory is active, while the footer below is
		// written whenever it is set. The closing names[0] matches the name parse accepts.
		if (factory != null && stringList != null) {
			writer.writeRawBytes(stringList.serialize(indent, encoding));
		}
		if (header != null) {
			// the header is not written
		}
		if (footer != null) {
			writer.writeRawBytes(footer.serialize(indent, encoding));
		}
		writer.writeTag(names[0]);

		return writer.toByteArray();
	}
}
