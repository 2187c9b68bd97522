/*
 * Entry pairs one Info part with one Group body, and turns them into bytes or builds them from a
 * DOM element. toBytes writes the opening entry element, the info, the body and the closing tag,
 * in that order. fromNode passes the child elements it recognises to Info.fromNode and
 * Group.fromNode. Element names come from the private decoding helpers when the class initialises,
 * and EntryList and Group also read the static debug switch.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parts.Info;

/*
 *  Wpis
 */
public class Entry extends pl.com.galmelix.xml.XmlConfig {

    public Entry() {
    }

    
	/** Informacje */
	private Info info = null;
	
	/** Paczka */
	private Group body = null;

	
    public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public Group getBody() {
		return body;
	}

	public void setBody(Group body) {
		this.body = body;
	}

    /**
     * Info and body must both be set, or a NullPointerException escapes from here. Each child gets
     * the same indent text, and a null indent is passed on as "null".
     */
    public byte[] toBytes(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writeIndentedValue(entryName, ready);
		writer.writeRawBytes(info.toBytes(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		writer.writeRawBytes(body.toBytes(new StringBuilder(String.valueOf(indent)).toString(), encoding));
		writer.writeTag(entryName);
		return writer.toByteArray();
    }


	public static Entry fromNode(Node node) throws XmlException {
		final boolean flag = Entry.debug;
		try {
			Entry entry = new Entry();
			entry.setNode(node);
			// Without the flag, non-element children report a null local name and are skipped, and
			// a repeated child overwrites the one read before it.
			NodeList children = node.getChildNodes();
			// with the flag set the bounds and null checks are skipped
			for (int i = 0; flag || i < children.getLength(); i++) {
				String localName = children.item(i).getLocalName();
				if (!flag && localName == null) {
					continue;
				}
				boolean matches = localName.equals(tagNames[0]);
				if (!flag) {
					if (matches) {
						entry.setInfo(Info.fromNode(children.item(i)));
						continue;
					}
					matches = localName.equals(Group.groupName);
				}
				if (matches) {
					entry.setBody(Group.fromNode(children.item(i)));
				}
			}
			return entry;
		} catch (Exception e) {
			// Any failure, even a nested XmlException, is replaced by a new XmlException that does
			// not carry the original cause.
			throw new XmlException((new StringBuilder(String.valueOf(tagNames[2]))).append(entryName).append(tagNames[1]).toString());
		}
	}

	public static boolean debug = false;
	public static String entryName = decodeString(decodeChars(""));
	private static final String[] tagNames = new String[] { 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")) };


	/** Single characters get an extra xor before the main decoding. */
static private char[] decodeChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length < 2 && chars.length != 0) {
		chars[0] ^= 0x25;
	}
	return chars;
}


	/** Xors each character with a key repeating every five characters. */
static private String decodeString(char[] elements){
	// Index i takes the mask for i % 5, so index 7 uses 92. The array passed in is overwritten in
	// place.
	for (int i = 0; i < elements.length; i++) {
		int mask;
		switch (i % 5) {
		case 0:
			mask = 100;
			break;
		case 1:
			mask = 77;
			break;
		case 2:
			mask = 92;
			break;
		case 3:
			mask = 123;
			break;
		default:
			mask = 37;
			break;
		}
		elements[i] ^= mask;
	}
	return (new String(elements)).intern();
}


}
