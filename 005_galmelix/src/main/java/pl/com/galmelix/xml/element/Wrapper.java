/*
 * Pairs an Option child with an ArchiveSection child under one element; Section uses it as its
 * optional extra child. The class also owns the static strict flag. Every parse in Item, Section,
 * SectionGroup and Wrapper reads it at entry, and so does serialize in Item and Section. Each call
 * reads the flag once, so a change made during a nested parse takes effect only for calls that
 * start after it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSettings;
import pl.com.galmelix.xml.types.Option;

public class Wrapper extends XmlSettings {

	public static String elementName = decodeString(decodeChars(""));
	private Option first = null;
	private ArchiveSection second = null;

	// Shared flag read by the element classes to select an alternate code path.
	public static boolean strict;
	/**
	 * Indexes 0 and 2 go around elementName in the parse error message, and index 1 is the local
	 * name of the Option child; the ArchiveSection child is matched by ArchiveSection.sectionTag
	 * instead.
	 */
	private static final String[] strings = {	
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	public Option getFirst() {
		return first;
	}

	public void setFirst(Option first) {
		this.first = first;
	}

	public ArchiveSection getSecond() {
		return second;
	}

	public void setSecond(ArchiveSection second) {
		this.second = second;
	}

	/**
	 * Both first and second must be set, since neither has a null check; they are always written
	 * in that order.
	 */
	public byte[] serialize(String indent, String encoding) {
		XmlWriter w = new XmlWriter(indent, encoding);
		w.writeIndentedValue(elementName, ready);
		w.writeRawBytes(first.serialize(new StringBuilder(String.valueOf(indent)).toString(),
				encoding));
		w.writeRawBytes(second
				.serialize(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		w.writeTag(elementName);
		return w.toByteArray();
	}

	/**
	 * The Option name is tested first, then the ArchiveSection tag. Other children are skipped,
	 * and a repeated child replaces the earlier one.
	 */
	public static Wrapper parse(Node n) throws XmlException {
		boolean strict = Wrapper.strict;
		try {
			Wrapper result = new Wrapper();
			result.setNode(n);
			NodeList childNodes = n.getChildNodes();
			for (int i = 0; strict || i < childNodes.getLength(); i++) {
				if (!strict && childNodes.item(i).getLocalName() == null) {
					continue;
				}
				boolean matched = childNodes.item(i).getLocalName()
						.equals(strings[1]);
				if (!strict) {
					if (matched) {
						result.setFirst(Option.parse(childNodes
								.item(i)));
						continue;
					}
					matched = childNodes.item(i).getLocalName()
							.equals(ArchiveSection.sectionTag);
				}
				if (matched) {
					result.setSecond(ArchiveSection.parse(childNodes
							.item(i)));
				}
			}

			return result;

		} catch (Exception ex) {
			// Failures from either child parse are replaced by one XmlException that names this
			// element; the caught exception is dropped.
			throw new XmlException(new StringBuilder(strings[0])
					.append(elementName).append(strings[2]).toString());
		}
	}

	// First decoding step: only a single-character literal has its character XORed.
	private static char[] decodeChars(String arg) {
		char[] chars = arg.toCharArray();
		// Only a one-character input is changed here; empty and longer inputs are returned as they
		// are.
		if (chars.length < 2 && chars.length != 0)
			chars[0] ^= 0x7C;
		return chars;
	}

	// Second decoding step: XOR with a five-byte repeating key.
	private static String decodeString(char[] arg) {
		char[] chars = arg.clone();

		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x05;
				break;
			case 1:
				chars[i] ^= 0x23;
				break;
			case 2:
				chars[i] ^= 0x35;
				break;
			case 3:
				chars[i] ^= 0x02;
				break;
			default:
				chars[i] ^= 0x7C;
				break;
			}
		}
		return new String(chars).intern();
	}

}
