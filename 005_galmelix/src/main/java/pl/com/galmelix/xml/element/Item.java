/*
 * Maps one XML element to an Item with an optional name attribute, a Reference value child and an
 * ExtensionPart extra child, and turns it back into bytes. parse reads the attribute first, then
 * walks the element's children by local name and hands each match to Reference.parse or
 * ExtensionPart.parse. serialize writes the start of the element, the attribute, the value and the
 * extra, then calls writeTag with the element name. Both methods read the shared Wrapper.strict
 * flag once at entry and take their usual path when it is false.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSettings;
import pl.com.galmelix.xml.types.ExtensionPart;
import pl.com.galmelix.xml.types.Reference;

public class Item extends XmlSettings {

	/**
	 * Name that SectionGroup.parse compares child local names against when it picks Item children;
	 * it is public and not final, so other code can reassign it.
	 */
	public static String elementName = decodeString(decodeChars(""));
	private String name = null;
	private Reference value = null;
	private ExtensionPart extra = null;
	/**
	 * Index 0 is the attribute that fills name, 1 and 2 are the child local names for value and
	 * extra, and 4 and 3 go before and after elementName in the parse error message.
	 */
	private static final String[] strings = { decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
	
	public ExtensionPart getExtra() {
		return extra;
	}

	public void setExtra(ExtensionPart extra) {
		this.extra = extra;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Reference getValue() {
		return value;
	}

	public void setValue(Reference value) {
		this.value = value;
	}

	/**
	 * value must be set before this is called, because it is serialized without a null check;
	 * extra is optional and is skipped when null. Each child gets its own copy of the indent
	 * string.
	 */
	public byte[] serialize(String indent, String encoding) {
		boolean strict = Wrapper.strict;

		XmlWriter w = new XmlWriter(indent, encoding);
		w.writeIndented(elementName);
		if (!strict) {
			if (this.name != null) {
				w.writeAttribute(strings[0], this.name);
			}

			w.writeBlankLine(ready);
			w.writeRawBytes(value.serialize(new StringBuilder(String.valueOf(indent)).toString(),
					encoding));
			if (strict) {
				return w.toByteArray();
			}
		}
		if (this.extra != null) {
			w.writeRawBytes(extra.serialize(new StringBuilder(String.valueOf(indent)).toString(),
					encoding));
		}
		w.writeTag(elementName);
		return w.toByteArray();
	}

	/**
	 * Children whose local name is null, such as text and comment nodes, are skipped. A child name
	 * that occurs twice is handled twice, and the later element replaces the earlier one through
	 * the setter.
	 */
	public static Item parse(Node n) throws XmlException {
		boolean strict = Wrapper.strict;

		try {
			Item result = new Item();
			result.setNode(n);
			NamedNodeMap nnm = n.getAttributes();
			// tmp holds the attribute node only for the null test; it is then pointed at n so the
			// loop below walks the element's own children.
			Node tmp = nnm.getNamedItem(strings[0]);

			if (!strict) {
				if (tmp != null)
					result.setName(nnm.getNamedItem(strings[0])
							.getNodeValue());
				tmp = n;
			}

			NodeList childNodes = tmp.getChildNodes();
			for (int i = 0; strict || i < childNodes.getLength(); i++) {
				if (!strict && childNodes.item(i).getLocalName() == null) {
					continue;
				}
				boolean matched = childNodes.item(i).getLocalName()
						.equals(strings[1]);
				if (!strict) {
					if (matched) {
						result.setValue(Reference.parse(childNodes
								.item(i)));
						continue;
					}
					matched = childNodes.item(i).getLocalName()
							.equals(strings[2]);
				}
				if (matched) {
					result.setExtra(ExtensionPart.parse(childNodes
							.item(i)));
				}
			}

			return result;

		} catch (Exception ex) {
			// Every failure, including a NullPointerException from a node without attributes or
			// from a failed child parse, becomes one XmlException with the message strings[4] +
			// elementName + strings[3]; the caught exception is not passed on.
			throw new XmlException(new StringBuilder(strings[4])
					.append(elementName).append(strings[3]).toString());
		}
	}

	// First decoding step: only a single-character literal has its character XORed.
	private static char[] decodeChars(String arg) {
		char[] chars = arg.toCharArray();
		// Only a one-character input is changed here; empty and longer inputs pass through as they
		// are.
		if (chars.length < 2 && chars.length != 0)
			chars[0] ^= 0x24;
		return chars;
	}

	// Second decoding step: XOR with a five-byte repeating key.
	private static String decodeString(char[] arg) {
		char[] chars = arg.clone();

		for (int i = 0; i < chars.length; i++) {
			// The key position is the index modulo 5. For example, index 7 gives 7 % 5 = 2 and is
			// XORed with 0x13.
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x62;
				break;
			case 1:
				chars[i] ^= 0x20;
				break;
			case 2:
				chars[i] ^= 0x13;
				break;
			case 3:
				chars[i] ^= 0x5C;
				break;
			default:
				chars[i] ^= 0x24;
				break;
			}
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

}
