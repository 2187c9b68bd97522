/*
 * Models an element with five child slots: a TextSection header, a Summary body, an Expression
 * footer, an optional nested Wrapper and a Record trailer. parse scans the element's children and
 * sends each one, by local name, to the parse method of the matching type. serialize writes the
 * slots in the fixed order header, body, footer, extra, trailer, so the output order does not
 * follow the input order. Both methods read Wrapper.strict at entry. On the false path, serialize
 * writes the closing tag itself. On the true path, it increments the static XmlSettings.counter,
 * which is shared by every instance.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSettings;
import pl.com.galmelix.xml.types.Expression;
import pl.com.galmelix.xml.types.Record;
import pl.com.galmelix.xml.types.Summary;

public class Section extends XmlSettings {

	/**
	 * SectionGroup.parse compares child local names against this value to find Section children.
	 */
	public static String elementName = decodeString(decodeChars(""));

	private TextSection header = null;
	private Summary body = null;
	private Expression footer = null;
	private Wrapper extra = null;
	private Record trailer = null;
	/**
	 * Indexes 5, 3, 0 and 2 name the header, body, footer and trailer children, and 4 and 1 go
	 * around elementName in the parse error message; the Wrapper child is matched by
	 * Wrapper.elementName instead.
	 */
	private static final String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
	
	public Summary getBody() {
		return body;
	}

	public void setBody(Summary body) {
		this.body = body;
	}

	public TextSection getHeader() {
		return header;
	}

	public void setHeader(TextSection header) {
		this.header = header;
	}

	public Expression getFooter() {
		return footer;
	}

	public void setFooter(Expression footer) {
		this.footer = footer;
	}


	public Record getTrailer() {
		return trailer;
	}

	public void setTrailer(Record trailer) {
		this.trailer = trailer;
	}

	/**
	 * header, body and footer are serialized without null checks, so they must be set; on the
	 * non-strict path trailer must be set as well. extra is the only optional slot.
	 */
	public byte[] serialize(String indent, String encoding) {
		boolean strict = Wrapper.strict;

		XmlWriter w = new XmlWriter(indent, encoding);
		w.writeIndentedValue(elementName, ready);
		w.writeRawBytes(header.serialize(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		
		w.writeRawBytes(body.serialize(new StringBuilder(String.valueOf(indent)).toString(), encoding));
	
		w.writeRawBytes(footer.serialize(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		if (!strict) {
			if (extra != null) {
				w.writeRawBytes(extra.serialize(new StringBuilder(String.valueOf(indent)).toString(), encoding));
			}
			w.writeRawBytes(trailer.serialize(new StringBuilder(String.valueOf(indent)).toString(), encoding));
			w.writeTag(elementName);
		}

		byte[] result = w.toByteArray();
		if (strict) {
			XmlSettings.counter++;
		}
		return result;
	}

	/**
	 * Each element child is tested against the names in a fixed sequence, and the first match is
	 * taken; the continue keeps a matched child from reaching the later tests. A child that
	 * matches no name is ignored, and a repeated child replaces the earlier one.
	 */
	public static Section parse(Node n) throws XmlException {
		boolean strict = Wrapper.strict;

		try {
			Section result = new Section();
			result.setNode(n);
			NodeList childNodes = n.getChildNodes();
			for (int i = 0; strict || i < childNodes.getLength(); i++) {
				if (!strict && childNodes.item(i).getLocalName() == null) {
					continue;
				}
				// The header test comes first; body, footer, Wrapper and trailer follow in that
				// order.
				boolean matched = childNodes.item(i).getLocalName()
						.equals(strings[5]);
				if (!strict) {
					if (matched) {
						result.setHeader(TextSection.parse(childNodes
								.item(i)));
						continue;
					}

					matched = childNodes.item(i).getLocalName()
							.equals(strings[3]);
					if (matched) {
						result.setBody(Summary.parse(childNodes.item(i)));
						continue;
					}

					matched = childNodes.item(i).getLocalName()
							.equals(strings[0]);
					if (matched) {
						result.setFooter(Expression.parse(childNodes.item(i)));
						continue;
					}

					matched = childNodes.item(i).getLocalName()
							.equals(Wrapper.elementName);
					if (matched) {
						result.setExtra(Wrapper.parse(childNodes.item(i)));
						continue;
					}

					matched = childNodes.item(i).getLocalName()
							.equals(strings[2]);
				}
				if (matched) {
					result.setTrailer(Record
							.parse(childNodes.item(i)));
				}

			}

			return result;

		} catch (Exception ex) {
			// Any failure, including an XmlException thrown by a nested parse, is replaced by one
			// XmlException that names only this element, so the nested message is lost.
			throw new XmlException(new StringBuilder(strings[4])
					.append(elementName).append(strings[1]).toString());
		}
	}

	public Wrapper getExtra() {
		return extra;
	}

	public void setExtra(Wrapper extra) {
		this.extra = extra;
	}

	// First decoding step: only a single-character literal has its character XORed.
	private static char[] decodeChars(String arg) {
		char[] chars = arg.toCharArray();
		// Only a one-character input is changed here; empty and longer inputs are returned as they
		// are.
		if (chars.length < 2 && chars.length != 0)
			chars[0] ^= 0x75;
		return chars;
	}

	// Second decoding step: XOR with a five-byte repeating key.
	private static String decodeString(char[] arg) {
		char[] chars = arg.clone();

		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x7C;
				break;
			case 1:
				chars[i] ^= 0x5E;
				break;
			case 2:
				chars[i] ^= 0x53;
				break;
			case 3:
				chars[i] ^= 0x49;
				break;
			default:
				chars[i] ^= 0x75;
				break;
			}
		}
		// Interning lets equal results share one instance.
		return new String(chars).intern();
	}
}
