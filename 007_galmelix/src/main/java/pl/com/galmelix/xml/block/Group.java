/*
 * Group bundles a Header, a Data, a Footer and an optional Extra into one element, and moves them
 * between bytes and a DOM element. toBytes writes the opening element, then the header, data and
 * footer, then the extra part if present, then the closing tag. fromNode dispatches each child
 * element by local name to the matching part's fromNode. Each method copies the static Entry.debug
 * flag into a local when it starts, and toBytes may rewrite that flag after writing when
 * XmlConfig.switchFlag is set.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parts.Data;
import pl.com.galmelix.xml.parts.Extra;
import pl.com.galmelix.xml.parts.Footer;
import pl.com.galmelix.xml.parts.Header;

/**
 * 
 * Paczka
 * 
 */
public class Group extends XmlConfig {
	
	public Group() {
	}
	
	
	/** naglowek */
	private Header header = null;

	/** tresc */
	private Data data = null;
	
	/** stopka */
	private Footer footer = null;
	
	/** extra */
	private Extra extra = null;

	
	
    public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}
	

    /**
     * Header, data and footer must be non-null, while extra may be null and is then left out.
     */
    public byte[] toBytes(final String indent, final String encoding) {
		final boolean flag = Entry.debug;
		final XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writeIndentedValue(groupName, ready);
		writer.writeRawBytes(header.toBytes(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		writer.writeRawBytes(data.toBytes(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		writer.writeRawBytes(footer.toBytes(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		// Without the flag, the closing tag comes after the optional extra part, so extra is
		// nested inside the group element.
		if (!flag) {
			if (extra != null) {
				writer.writeRawBytes(extra.toBytes(new StringBuilder(String.valueOf(indent)).toString(), encoding));
			}
			writer.writeTag(groupName);
		}
        final byte[] retArray = writer.toByteArray();
		// With switchFlag set, Entry.debug becomes the opposite of the value read at the start of
		// this call. This changes how later calls in Entry, EntryList and Group take their flag
		// paths.
		if (XmlConfig.switchFlag){
			Entry.debug =!flag;
		}
        return retArray;
    }

	
	public static Group fromNode(Node node) throws XmlException {
		final boolean flag = Entry.debug;
		try {
			Group group = new Group();
			group.setNode(node);
			NodeList nl = node.getChildNodes();
			// with the flag set the bounds and null checks are skipped
			for (int i = 0; flag || i < nl.getLength(); i++) {
				String hd = nl.item(i).getLocalName();
				if (!flag && hd == null) {
					continue;
				}
				boolean matches = hd.equals(tagNames[1]);
				if (!flag) {
					if (matches) {
						group.setHeader(Header.fromNode(nl.item(i)));
						continue;
					}
					matches = hd.equals(tagNames[4]);
					if (matches) {
						group.setData(Data.fromNode(nl.item(i)));
						continue;
					}
					matches = hd.equals(tagNames[0]);
					if (matches) {
						group.setFooter(Footer.fromNode(nl.item(i)));
						continue;
					}
					matches = hd.equals(tagNames[3]);
				}
				if (matches) {
					group.setExtra(Extra.fromNode(nl.item(i)));
				}
			}
			return group;
		} catch (Exception e) {
			// Failures from the parts' own fromNode calls are also rethrown here, as an
			// XmlException whose message joins tagNames[5], groupName and tagNames[2].
			throw new XmlException((new StringBuilder(tagNames[5])).append(groupName).append(tagNames[2]).toString());
		}
	}


	/**
	 * Entry.fromNode compares child names against this public field to find its body element.
	 */
	public static String groupName = decodeString(decodeChars(""));
	
	private static final String[] tagNames = new String[] { 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars(""))};


	/** Single characters get an extra xor before the main decoding. */
static private char[] decodeChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length < 2 && chars.length != 0) {
		chars[0] ^= 0x54;
	}
	return chars;
}


	/** Xors each character with a key repeating every five characters. */
static private String decodeString(char[] elements){
	// Index 6 takes mask 6 % 5 = 1, which is 103, and the array passed in is overwritten.
	for (int i = 0; i < elements.length; i++) {
		int mask;
		switch (i % 5) {
		case 0:
			mask = 15;
			break;
		case 1:
			mask = 103;
			break;
		case 2:
			mask = 116;
			break;
		case 3:
			mask = 52;
			break;
		default:
			mask = 84;
			break;
		}
		elements[i] ^= mask;
	}
	return (new String(elements)).intern();
}


}
