/*
 * Models one element with an optional text attribute, an optional URI child and an optional
 * Base64Binary child. serialize writes the opening tag, the attribute, the child elements that are
 * set and the closing tag. parse reads the attribute and then matches the children by local name
 * into the three fields. The SignedProperties mode flags decide which parts are written and which
 * children are read. Names and error text come from a string table built in the static
 * initializer.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.URI;

public class Resource extends BaseXmlNode {
	public static String tagName;

	public byte[] serialize(String indent, String encoding) {
		boolean lenient = SignedProperties.isLenient();
		XmlWriter xw = new XmlWriter(indent, encoding);
		xw.writeIndented(tagName);
		// In lenient mode the attribute and the URI child are left out, so only the binary child
		// sits between the tags.
		if (!lenient) {
			if (getText() != null)
				xw.writeAttribute(strings8[2], getText());
			xw.writeBlankLine(ready);
		}
		if (!lenient && (getUri() != null))
			xw.writeRawBytes(getUri().encodeXML(indent + "", encoding));
		if (getBinary() != null)
			xw.writeRawBytes(getBinary().encodeXML(indent + "", encoding));
		xw.writeTag(tagName);
		return xw.toByteArray();
	}

	public Base64Binary getBinary() {
		return this.binary;
	}

	public void setBinary(Base64Binary binary) {
		this.binary = binary;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public URI getUri() {
		return this.uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * All three parts start as null; serialize writes only the parts that are set, and parse sets
	 * only the ones it finds.
	 */
	private String text = null;
	private URI uri = null;
	private Base64Binary binary = null;

	public static Resource parse(Node node) throws XmlException {
		boolean strict = SignedProperties.isStrict();
		try {
			Resource result = new Resource();
			result.setNode(node);

			NamedNodeMap attributes = node.getAttributes();
			// In strict mode, when this attribute is present, the text is read from a second
			// attribute; if that one is absent, the lookup gives null and parse fails with
			// XmlException.
			Node item = attributes.getNamedItem(strings8[6]);
			// outside strict mode the children are taken from the attribute node
			Node parent = item;
			if (strict) {
				if (item != null)
					result.setText(attributes.getNamedItem(strings8[2]).getNodeValue());
				parent = node;
			}

			NodeList children = parent.getChildNodes();
			// In strict mode the loop walks the element's own children, so a later child with a
			// matching name replaces an earlier one.
			for (int i = 0; i < children.getLength(); i++) {
				String localName = children.item(i).getLocalName();
				if (!strict) {
					// non-strict mode looks at the first child only
					if (localName.equals(strings8[3]))
						result.setBinary(Base64Binary.decode(children.item(i)));
					break;
				}
				if (localName == null)
					continue;
				if (localName.equals(strings8[3]))
					result.setUri(URI.decode(children.item(i)));
				else if (localName.equals(strings8[1]))
					result.setBinary(Base64Binary.decode(children.item(i)));
			}
			return result;
		} catch (Exception e) {
			// The cause is not kept; callers see only a message built around tagName.
			throw new XmlException(strings8[5] + tagName + strings8[4]);
		}
	}

	// decodes the packed string table
	static {
		String[] s = new String[7];
		int count = 0;
		for (int part = 0; part < 2; part++) {
			String packed = part == 0 ? "" : "";
			// Each part has its own first segment length and key; the character after each segment
			// gives the next segment's length.
			char chunk = part == 0 ? '\n' : '\u0018';
			int key = part == 0 ? 75 : 98;
			int pos = -1;
			if (packed.length() > 0) do {
				pos++;
				char[] chars = packed.substring(pos, pos + chunk).toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 120;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 119;
						break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				s[count++] = new String(chars).intern();
				pos += chunk;
				if (pos < packed.length())
					chunk = packed.charAt(pos);
			} while (pos < packed.length());
		}
		strings8 = s;
		tagName = Resource.strings8[0];
	}

	private static final String[] strings8;
}
