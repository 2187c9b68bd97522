/*
 * Converts a header element between a DOM node and bytes; the header holds either a resource
 * locator body or a Property attribute. parse keeps only the first recognised child. serialize
 * writes the attribute when one is set and the body otherwise, then the closing tag in both cases.
 * The main branches run only when Flags.get() returns non-null, and the names table filled by the
 * static initializer supplies every tag and message.
 */
package pl.com.galmelix.xml.g.envelope;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.ResourceLocator;

public class Header extends XmlBase {
	public static final String TAG;
	
	private Property attribute = null;
	private ResourceLocator body = null;
	private static final String[] names;
	
	public Property getAttribute() {
		return attribute;
	}

	public void setAttribute(Property attribute) {
		this.attribute = attribute;
	}

	public ResourceLocator getBody() {
		return body;
	}

	public void setBody(ResourceLocator body) {
		this.body = body;
	}
	
	public byte[] serialize(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		XmlBase[] hasActive = Flags.get();
		// Without flags, the value and attribute are skipped and the body is written straight
		// away, so body must be non-null on that path.
		if (hasActive != null) {
			writer.writeIndentedValue(names[3], active);
			
			if (attribute != null) {
				writer.writeRawBytes(attribute.serialize(indent + "", encoding));
				// with an attribute present the body is not written
				if (hasActive != null) {
					writer.writeTag(names[4]);
					return writer.toByteArray();
				}
			}
		}
		// This is reached when flags are absent or no attribute is set, and body must be non-null
		// here.
		writer.writeRawBytes(body.loadBytes(indent + "", encoding));
		writer.writeTag(names[4]);
		return writer.toByteArray();
	}
	
	public static Header parse(Node node) throws XmlException {
		XmlBase[] hasActive = Flags.get();
		Header element = new Header();
		element.setNode(node);
		NodeList children = node.getChildNodes();
		
		// parsing stops at the first recognised child
		for (int i = 0; i < children.getLength() && hasActive != null; i++) {
			// Children with a null local name, as text nodes have, are skipped. Because a body
			// match breaks, a later attribute is never read, and the same holds the other way
			// round.
			String localName = children.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				localName = children.item(i).getLocalName();
				if (localName.equals(names[0])) {
					ResourceLocator body = ResourceLocator.fromNode(children.item(i));
					element.setBody(body);
					if (hasActive != null) {
						break;
					}
				}
				
				// This runs only for an element that was not a body, since a body match has
				// already left the loop.
				boolean attribute = children.item(i).getLocalName().equals(names[2]);
				if (attribute) {
					Property property = Property.parse(children.item(i));
					element.setAttribute(property);
					if (hasActive != null) {
						break;
					}
				}
		}
		
		// Any child node counts, so a header whose only content is whitespace passes this check.
		if (children.getLength() == 0) {
			throw new XmlException(names[1]);
		}
		
		return element;
	}
	
	static {
		// decodes the names used by this element from two packed sources, each with its own key
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = 3;
		int pos = -1;
		int key = 104;
		boolean lastSource = false;
		// This uses the same length-prefixed layout as the envelope: cut a part, XOR it, then read
		// the next length or switch to the second source with key 14.
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 33;
					break;
				}
				// For n = 3 the mask is 121, so the char is XORed with 104 ^ 121 = 17.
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
			key = 14;
			lastSource = true;
		}
		names = decoded;
		
		// This is the name that serialize writes as the closing tag.
		TAG = names[4];
	}

}
