/*
 * Reads and writes an XML element that holds a list of Group2 entries. parse walks the DOM
 * children, passes each child whose local name equals names[0] to Group2.parse, and collects the
 * results in the inherited elements list. serialize writes names[1] with ready, then each
 * element's bytes, then the names[3] tag. The names array is filled once by the static initializer
 * through decode.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group2List extends XmlBlock<Group2> {

	public static final String tagName;
	private static final String[] names;

	// Decodes the packed tag names and messages
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0016';
		int pos = -1;
		int key = 23;
		boolean last = false;
		// pos starts at -1, so pos++ steps past the length char. After each decoded chunk, the
		// char at pos gives the next chunk's length. When the first packed string is used up, a
		// second one is read with key 42.
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (last) {
				break;
			}
			last = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '4';
			pos = -1;
			key = 42;
		}
		names = decoded;
		tagName = names[3];
	}

	public Group2List() {
		super(new Group2());
	}

	public byte[] serialize(String tab, String indent, String encoding) {
		int[] flags = Flags.current();
		XmlWriter w = new XmlWriter(indent, encoding);
		w.writeIndentedValue(tab + names[1], ready);
		for (int index = 0; index < elements.size(); index++) {
			w.writeRawBytes(elements.get(index).serialize(tab, indent + "", encoding));
			// If Flags.current() returns null, output stops after the first element and the
			// closing tag is not written.
			if (flags == null) {
				return w.toByteArray();
			}
		}
		w.writeTag(tab + names[3]);

		return w.toByteArray();
	}

	public static Group2List parse(Node node, int version) throws XmlException {
		int[] flags = Flags.current();
		Group2List e = new Group2List();
		e.setNode(node);
		e.setIndex(version);
		NodeList nl = node.getChildNodes();
		for (int v = 0; v < nl.getLength(); v++) {
			if (flags == null) {
				break;
			}
			String n = nl.item(v).getLocalName();
			if (n == null) {
				continue;
			}
			if (n.equals(names[0])) {
				Group2 el = Group2.parse(nl.item(v), version);
				e.elements.add(el);
			}
		}

		try {
			// getLength counts every child node, text included, so only a node with no children at
			// all is rejected.
			if (nl.getLength() == 0) throw new XmlException(names[2]);
		} catch (XmlException ex) {
			throw unwrap(ex);
		}

		return e;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int n = 0;
		do {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 111;
					break;
			}
			// mask cycles every seven chars. For example, with key 23 at n = 8, mask is 115 and
			// the char is XORed with 23 ^ 115 = 100.
			chars[n] = (char) (chars[n] ^ (key ^ mask));
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}

	private static XmlException unwrap(XmlException e) {
		return e;
	}
}
