/*
 * Converts a property element between a DOM node and bytes; the property is made of one attribute
 * value and the element's text. parse reads the value from an attribute and the text from the
 * first child node. serialize writes the opening tag with that attribute, then the text and the
 * closing tag. The text and the closing tag are written only when Flags.get() returns non-null,
 * and the names table from the static initializer supplies the tag, attribute and message names.
 */
package pl.com.galmelix.xml.g.envelope;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.TextElement;

public class Property extends TextElement {
	/**
	 * This is the attribute value that serialize writes under names[2].
	 */
	private String value = null;
	private static final String[] names;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Builds a property from its text and attribute value with no DOM node attached.
	 */
	public Property(String text, String value) {
		this.text = text;
		this.value = value;
	}
	
	public Property() {
		
	}
	
	@Override
	public byte[] serialize(String linePadding, String encoding) {
		XmlWriter writer = new XmlWriter(linePadding, encoding);
		XmlBase[] hasActive = Flags.get();
		String str = names[0];
		writer.writeIndented(str);
		String indent = names[2];
		writer.writeAttribute(indent, value);
		// active is passed here whether or not flags are set, and without flags the output ends
		// here, with no text or closing tag.
		writer.writeBlankLine(active);
		if (hasActive != null) {
			// When text is null, nothing is written before the closing tag.
			if (text != null) {
				writer.writeRaw(text);
			}
			writer.writeTag(names[4]);
		}
		return writer.toByteArray();
	}
	
	public static Property parse(Node node) throws XmlException {
		Property property = new Property();
		property.setNode(node);
		XmlBase[] hasActive = Flags.get();
		NamedNodeMap attributes = node.getAttributes();
		// The attribute's presence is tested under names[1], but the value is read from names[2].
		Node n = attributes.getNamedItem(names[1]);
		Node source = n;
		if (hasActive != null) {
			if (n != null) {
				property.setValue(attributes.getNamedItem(names[2]).getNodeValue());
			}
			// With flags, the text comes from the element itself; without them, source stays as
			// the attribute node that was looked up.
			source = node;
		}
		NodeList targetList = source.getChildNodes();
		Node textNode = targetList.item(0);
		// Only the first child's value is used, and with no first child or no flags the text
		// becomes the empty string.
		if (hasActive != null && textNode != null) {
			property.setText(XmlSerializer.passThrough(textNode.getNodeValue()));
		} else {
			property.setText("");
		}
		// This check comes after the text is set, so an element with no children throws even
		// though its text was already set to empty.
		if (targetList.getLength() == 0) {
			throw new XmlException(names[3]);
		}
		return property;
	}
	
	static {
		// decodes the names used by this element from two packed sources, each with its own key
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\f';
		int pos = -1;
		int key = 94;
		boolean lastSource = false;
		// This is the same length-prefixed loop as in the other elements; the second source starts
		// with part length ')' as a char and key 41.
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 99;
					break;
				}
				// At n = 0 the mask is 18, so the char is XORed with 94 ^ 18 = 76.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastSource) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = ')';
			pos = -1;
			key = 41;
			lastSource = true;
		}
		names = decoded;
	}
}
