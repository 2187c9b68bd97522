/*
 * Builds a Table model from a DOM element. parse checks the element's local name against a decoded
 * tag, then parses recognised direct children into a TableHeader and a TableFooter. The index
 * given to parse is stored on the Table and passed unchanged to both child parsers. Tag names come
 * from the static initializer, which must have run before parse is used.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Table extends BaseXmlNode {
	
	public static final String elementName;
	protected TableHeader header;
	protected TableFooter footer;
	/**
	 * Decoded strings by position: entries 0, 1, 2 and 4 serve parse, and entry 3 becomes
	 * elementName.
	 */
	private static final String[] tags;
	
	// Decodes the tag names from two length-prefixed, XOR-masked blocks.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 21;
		int pos = -1;
		int seed = 114;
		boolean secondBlock = false;
		// Same two-block scheme as the loop's structure shows: a preset first chunk length, length
		// chars between chunks, then one switch to the second block.
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 71;
						break;
					case 2:
						mask = 80;
						break;
					case 3:
						mask = 37;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 10;
						break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			} while (k < chars.length);
			// Interning lets equal decoded strings share one instance, and count fills the array
			// in decoding order.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = 11;
			pos = -1;
			seed = 90;
		}
		tags = decoded;
		elementName = tags[3];
	}

	public static Table parse(final Node node, final int i) throws XmlException {
		// The local name must be non-null for this comparison; a mismatch throws XmlException
		// carrying decoded entry 4.
		if (!node.getLocalName().equals(tags[2]))
			throw new XmlException (tags[4]);
		
		final Table retval = new Table ();
		retval.setNode(node);
		retval.setIndex(i);
		NodeList childNodes = node.getChildNodes();
		for (int j = 0; j < childNodes.getLength (); ++j) {
			String localName = childNodes.item(j).getLocalName ();
			// Skips child nodes that have no local name, such as text or comment nodes.
			if (localName == null)
				continue;
			// A later header or footer child replaces an earlier one, and any other child element
			// is ignored.
			if (localName.equals(tags[1])) {
				retval.setHeader (TableHeader.parse (childNodes.item(j), i));
			} else if (childNodes.item(j).getLocalName().equals(tags[0])) {
				retval.setFooter (TableFooter.parse (childNodes.item(j), i));
			}
		}
		return retval;
	}

	public TableHeader getHeader() {
		return header;
	}

	public void setHeader(final TableHeader header) {
		this.header = header;
	}

	public TableFooter getFooter() {
		return footer;
	}

	public void setFooter(final TableFooter footer) {
		this.footer = footer;
	}

}
