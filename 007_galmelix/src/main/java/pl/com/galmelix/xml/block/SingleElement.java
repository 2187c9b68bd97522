/*
 * Models an element with an optional attribute value, a required Detail child and an optional
 * ExtraInfo child. fromNode reads the attribute if present, then assigns the recognized children
 * by local name, with the last match winning. toBytes writes the opening tag with any attribute,
 * then the detail, then any extra info, then the closing tag.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.part.Detail;
import pl.com.galmelix.xml.part.ExtraInfo;

public class SingleElement extends XmlConfig {
	/**
	 * Null means the attribute is absent, and toBytes then leaves it out.
	 */
	private String value = null;
	private Detail detail = null;
	private ExtraInfo extraInfo = null;
	public static String elementName;
	private static final String[] tagNames;

	public ExtraInfo getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(ExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public byte[] toBytes(String indent, String encoding) {
		XmlWriter builder = new XmlWriter(indent, encoding);

		builder.writeIndented(elementName);
		if (value != null) {
			builder.writeAttribute(tagNames[0], value);
		}
		builder.writeBlankLine(ready);
		// Detail is written unconditionally, so a null detail makes toBytes throw
		// NullPointerException.
		builder.writeRawBytes(detail.toBytes(indent + "",encoding));
		if (extraInfo != null) {
			builder.writeRawBytes(extraInfo.toBytes(indent + "", encoding));
		}

		builder.writeTag(elementName);

		return builder.toByteArray();
	}

	public static SingleElement fromNode(Node node)
			throws XmlException {
		try {
			SingleElement obj = new SingleElement();

			obj.setNode(node);

			// getAttributes returns null for non-element nodes, and the resulting exception is
			// caught below and reported as XmlException.
			NamedNodeMap nodeMap = node.getAttributes();
			NodeList nodes;
			// Both branches load the same child list; only the attribute read differs.
			if (nodeMap.getNamedItem(tagNames[0]) != null) {
				obj.setValue(nodeMap.getNamedItem(tagNames[0])
						.getNodeValue());
				nodes = node.getChildNodes();
			} else {
				nodes = node.getChildNodes();
			}

			for (int i = 0; i < nodes.getLength(); ++i) {
				if (nodes.item(i).getLocalName() == null) {
					continue;
				}
				// Children with any other local name are ignored.
				if (nodes.item(i).getLocalName().equals(tagNames[3])) {
					obj.setDetail(Detail.fromNode(nodes
							.item(i)));
				} else if (nodes.item(i).getLocalName().equals(tagNames[2])) {
					obj.setExtraInfo(ExtraInfo.fromNode(nodes.item(i)));
				}
			}

			return obj;
		} catch (Exception e) {
			throw new XmlException(tagNames[1]
					+ SingleElement.elementName
					+ tagNames[4]);
		}
	}

	static {
		tagNames = new String[] {
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars(""))
		};

		elementName = decode(toChars(""));
	}

	// Encoded strings of length one carry an extra XOR on their only character.
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2 && chars.length != 0) {
			// Only one-character strings get this extra XOR before decoding.
			chars[0] ^= 0x51;
		}
		return chars;
	}

	// Stored strings are XOR-encoded with a repeating five-character key.
	private static String decode(char[] chars) {
		int index = 0;
		if (chars.length > 0) do {
			int key;
			switch (index % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 81;
					break;
			}
			chars[index] ^= key;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
