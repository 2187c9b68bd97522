/*
 * Builds a Figure model from a DOM element. parse checks the element's local name against a
 * decoded tag, then scans its direct children. It hands each recognised child to
 * BinaryElement.parse or FigureCaption.parse and stores the result through the setters. The tag
 * strings and the public elementName are filled once by the static initializer, so parse relies on
 * class initialization having finished.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Figure extends BaseXmlNode {
	
	/**
	 * Assigned from the decoded tags at the end of the static block, so it exists only after class
	 * initialization.
	 */
	public static final String elementName;
	protected BinaryElement content;
	protected FigureCaption caption;
	/**
	 * Decoded strings held by position: parse uses entries 0 to 3, and elementName takes entry 4.
	 */
	private static final String[] tags;
	
	// Decodes the tag names from two length-prefixed, XOR-masked blocks.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 23;
		int pos = -1;
		int seed = 122;
		boolean secondBlock = false;
		// Each pass decodes one chunk. The first chunk's length is the preset chunkLength, and the
		// char right after a chunk gives the next chunk's length. When one block runs out, the
		// loop switches once to the second block with its own start length and seed, then stops.
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 4;
						break;
					case 5:
						mask = 68;
						break;
					default:
						mask = 35;
						break;
				}
				// Each char is XORed with the block seed combined with a mask that cycles every
				// seven positions of the chunk.
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			} while (k < chars.length);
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
			chunkLength = 18;
			pos = -1;
			seed = 49;
		}
		tags = decoded;
		elementName = tags[4];
	}

	public static Figure parse(final Node node, final int i) throws XmlException {
		// The node's local name must be non-null, as it is compared directly; a mismatch raises
		// XmlException with a decoded message.
		if (!node.getLocalName().equals(tags[2]))
			throw new XmlException (tags[1]);
		
		final Figure retval = new Figure ();
		retval.setNode(node);
		retval.setIndex(i);
		NodeList childNodes = node.getChildNodes();
		for (int j = 0; j < childNodes.getLength (); ++j) {
			String localName = childNodes.item(j).getLocalName ();
			// Nodes without a local name, such as text or comment nodes, are skipped.
			if (localName == null)
				continue;
			// A repeated child of either kind overwrites the earlier result, so the last one wins;
			// unrecognised children are ignored.
			if (localName.equals(tags[3])) {
				retval.setContent (BinaryElement.parse (childNodes.item(j), i));
			} else if (childNodes.item(j).getLocalName().equals(tags[0])) {
				retval.setCaption (FigureCaption.parse (childNodes.item(j), i));
			}
		}
		return retval;
	}

	public BinaryElement getContent() {
		return content;
	}

	public void setContent(final BinaryElement content) {
		this.content = content;
	}

	public FigureCaption getCaption() {
		return caption;
	}

	public void setCaption(final FigureCaption caption) {
		this.caption = caption;
	}

}
