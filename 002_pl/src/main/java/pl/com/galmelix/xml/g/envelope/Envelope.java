/*
 * Converts an envelope element between a DOM node and bytes. parse walks the node's element
 * children, adds resource locators and value elements to the inherited collections and keeps one
 * Meta child. serialize writes these back through an XmlWriter and ends with the closing tag. Both
 * methods do their main work only when Flags.get() returns non-null. The names table, filled by
 * the static initializer, supplies every tag and message, so it must be set before TAG or either
 * method is used.
 */
package pl.com.galmelix.xml.g.envelope;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.ResourceLocator;
import pl.com.galmelix.xml.block.ValueElement;

public class Envelope extends BaseElement {
	public static final String TAG;
	/**
	 * parse sets this from a matching child, and serialize calls it with no null check, so it must
	 * be set before serializing.
	 */
	private Meta child = null;
	private static final String[] names;
	
	public Meta getChild() {
		return child;
	}

	public void setChild(Meta child) {
		this.child = child;
	}
	
	public byte[] serialize(String indent, String encoding) {
		XmlBase[] hasActive = Flags.get();
		XmlWriter writer = new XmlWriter(indent, encoding);
		writeBody: {
			// When the flags are absent, only the locator bytes, the child and the closing tag are
			// written.
			if (hasActive != null) {
				writer.writeIndentedValue(names[0], active);
				
				if (getFallback() != null) {
					// The fallback's bytes take the place of the locator's, and the labelled break
					// skips the locator write and goes on to the child.
					writer.writeRawBytes(getFallback().encode(indent + "", encoding));
					// with a header present the body is not written
					if (hasActive != null) {
						break writeBody;
					}
					XmlBase.setLoaded(XmlBase.isNotLoaded());
				}
			}
			writer.writeRawBytes(getLocator().loadBytes(indent + "", encoding));
		}
		writer.writeRawBytes(child.serialize(indent + "", encoding));
		writer.writeTag(names[4]);
		return writer.toByteArray();
	}
	
	public static Envelope parse(Node node) throws XmlException {
		XmlBase[] hasActive = Flags.get();
		Envelope element = new Envelope();
		element.setNode(node);
		NodeList children = node.getChildNodes();
		// The loop runs only while flags are present; children with a null local name, such as
		// text nodes, are skipped.
		for (int i = 0; i < children.getLength() && hasActive != null; i++) {
			String localName = children.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			localName = children.item(i).getLocalName();
			if (localName.equals(names[2])) {
				ResourceLocator body = ResourceLocator.fromNode(children.item(i));
				// Each locator is appended, so repeated locator children add up, and continue
				// moves on to the next child.
				element.addLocator(body);
				if (hasActive != null) {
					continue;
				}
			}
			boolean isValue = children.item(i).getLocalName().equals(names[5]);
			if (isValue) {
				ValueElement header = ValueElement.decode(children.item(i));
				element.addValue(header);
				if (hasActive != null) {
					continue;
				}
			}
			if (children.item(i).getLocalName().equals(names[1])) {
				Meta child = Meta.parse(children.item(i));
				// A later Meta child replaces an earlier one.
				element.setChild(child);
			}
		}
		
		// This counts every child node, text included, so whitespace alone is enough to avoid the
		// exception.
		boolean isEmpty = children.getLength() == 0;
		
		if (isEmpty) {
			throw new XmlException(names[3]);
		}
		
		return element;
	}
	
	static {
		// decodes the names used by this element from two packed sources, each with its own key
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = 17;
		int pos = -1;
		int key = 82;
		boolean lastSource = false;
		// Each part is prefixed by its length. pos first steps past the prefix, the part is cut
		// out and XORed, and the char after it gives the next part's length. When one source runs
		// out, the second source and key are loaded, and after that source the loop stops.
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 26;
					break;
				}
				// The mask repeats every seven chars. For example, at n = 9 we get n % 7 = 2, so
				// the mask is 37 and the char is XORed with 82 ^ 37 = 119.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastSource) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = 17;
			pos = -1;
			key = 101;
			lastSource = true;
		}
		
		names = decoded;
		// This is the same name that serialize writes as the closing tag.
		TAG = names[4];
	}
}
