/*
 * Turns a DOM element into a Block that holds a list of CertificateValue children, two InfoType
 * parts (header and note), a Body footer and one raw child Node. The static initializer decodes
 * the tag-name table that parse and the public tag constants use. parse checks the element's local
 * name, then walks each wrapper child and sends each named part to the matching parser or setter.
 * Whether ElementFactory.getElements() returns null changes how parse, getFirstChild and addChild
 * behave.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.ElementFactory;
import pl.com.galmelix.xml.elements.InfoType;
import pl.com.galmelix.xml.cert.CertificateValue;
import pl.com.galmelix.xml.elements.Body;

public class Block extends BaseXmlNode {
	public static final String ELEMENT_TAG;
	public static final String CHILD_TAG;
	private List<CertificateValue> children = null;
	private InfoType header = null;
	private InfoType note = null;
	private Body footer = null;
	private Node source = null;
	/**
	 * Decoded tag names; parse reads entries 1 and 3 through 9.
	 */
	private static final String[] TAGS;

	// Decodes the tag names: each packed block holds length-prefixed chunks, every char XOR-ed with the block key and a 7-step mask.
	static {
		// Holds ten names; count moves up by one for each decoded chunk.
		String[] tags = new String[10];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 22, 7 };
		int[] keys = { 54, 95 };
		int[] mask = { 48, 45, 22, 66, 113, 64, 60 };
		for (int block = 0; block < packed.length; block++) {
			String source = packed[block];
			int chunkLength = firstLengths[block];
			int pos = 0;
			while (source.length() > 0) {
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					// The mask index wraps every seven chars, so j=9 uses mask[2]=22, giving 54^22
					// for block 0.
					chars[j] = (char) (chars[j] ^ (keys[block] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				tags[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= source.length()) {
					break;
				}
				// Every chunk after the first takes its length from the char just before it, and
				// pos++ skips that length char.
				chunkLength = source.charAt(pos);
				pos++;
			}
		}
		TAGS = tags;
		ELEMENT_TAG = TAGS[0];
		CHILD_TAG = TAGS[2];
	}

	public List<CertificateValue> getChildren() {
		return children;
	}

	public CertificateValue getFirstChild() {
		// mode is 1 when ElementFactory has elements; only then is the list read as a list.
		int mode = ElementFactory.getElements() != null ? 1 : 0;
		Object first = children;
		if (mode != 0) {
			if (first == null || children.isEmpty()) {
				return null;
			}
			first = children.get(0);
		}
		return (CertificateValue) first;
	}

	public CertificateValue getChild(int index) {
		// A null list or an index at or past size() gives null instead of an exception.
		return children != null && index < children.size() ? children.get(index) : null;
	}

	public void setChildren(List<CertificateValue> chs) {
		this.children = chs;
	}

	public void addChild(CertificateValue child) {
		int mode = ElementFactory.getElements() != null ? 1 : 0;
		// When mode is 0, the field is used as it is, with no lazy creation.
		List<CertificateValue> list = children;
		if (mode != 0) {
			if (list == null) {
				// The list is created on the first add, so children stays null until a child
				// arrives.
				children = new ArrayList<CertificateValue>();
			}
			list = children;
		}
		list.add(child);
	}

	public InfoType getHeader() {
		return header;
	}

	public void setHeader(InfoType h) {
		header = h;
	}

	public InfoType getNote() {
		return note;
	}

	public void setNote(InfoType h) {
		note = h;
	}

	public Body getFooter() {
		return footer;
	}

	public void setFooter(Body h) {
		footer = h;
	}

	public Node getSource() {
		return source;
	}

	public void setSource(Node source) {
		this.source = source;
	}

	public static Block parse(Node node) throws Exception {
		// mode is 1 when getElements() is null; the loop then breaks at the first child and
		// returns a block with nothing set.
		int mode = ElementFactory.getElements() == null ? 1 : 0;
		if (node.getLocalName().equals(TAGS[5])) {
			Block block = new Block();
			NodeList childNodes = node.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				if (mode != 0) {
					break;
				}
				try {
					// Text and other nodes without a local name are skipped.
					if (child.getLocalName() != null && child.getLocalName().equals(TAGS[7])) {
						NodeList parts = child.getChildNodes();
						for (int k = 0; k < parts.getLength(); k++) {
							if (parts.item(k).getLocalName() != null) {
								if (parts.item(k).getLocalName().equals(TAGS[9])) {
									// Children are appended in document order; for header, footer
									// and note, a later match replaces an earlier one.
									block.addChild(CertificateValue.parse(parts.item(k)));
								} else if (parts.item(k).getLocalName().equals(TAGS[1])) {
									block.setHeader(InfoType.parse(parts.item(k)));
								} else if (parts.item(k).getLocalName().equals(TAGS[8])) {
									block.setFooter(Body.parse(parts.item(k)));
								} else if (parts.item(k).getLocalName().equals(TAGS[4])) {
									block.setNote(InfoType.parse(parts.item(k)));
								} else if (parts.item(k).getLocalName().equals(TAGS[3])) {
									// The source node is stored as it is, without parsing.
									block.setSource(parts.item(k));
								}
							}
						}
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			return block;
		}
		// A root whose name does not match raises XmlException carrying decoded entry 6.
		throw new XmlException(TAGS[6]);
	}

	/**
	 * Returns its argument, so caught exceptions are rethrown unchanged.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}
}
