/*
 * Wraps an XML DOM node as a link element holding a parsed URI and an optional text value.
 * fromNode attaches the node, then reads attributes whose names come from a static table decoded
 * in the class initializer, and Document2.isDisabled() decides whether any URI is built.
 */
package pl.com.galmelix.xml.link;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.BaseXmlNode;

public class LinkElement extends BaseXmlNode {

	public static final String DEFAULT_KEY;

	private URI uri = null;
	private String uriText = null;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public String getUriText() {
		return uriText;
	}

	public void setUriText(String uriText) {
		this.uriText = uriText;
	}

	public static LinkElement fromNode(Node node) throws XmlException {
		LinkElement linkElement = new LinkElement();
		// When this flag is false, the element returns with only its node set.
		boolean n = Document2.isDisabled();
		linkElement.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		URI uri = null;

		Node title = attributes.getNamedItem(strings4[6]);
		if(n) {
			if(title != null) {
				linkElement.setUriText(attributes.getNamedItem(strings4[0]).getNodeValue());
			}
			title = attributes.getNamedItem(strings4[5]);
			// Without this attribute, no URI is parsed.
			if(title == null) {
				return linkElement;
			}
			title = attributes.getNamedItem(strings4[3]);
		}
		try {
			String href = title.getNodeValue();
			if(!n) {
				return linkElement;
			}
			if(href.contains(strings4[2])) {
				href = href.replace(strings4[4], "");
			}
			uri = new URI(href);
			linkElement.setUri(uri);
			return linkElement;
		} catch (URISyntaxException ex) {
			try {
				// Fallback for invalid URI text: this constructor takes the raw value as a path
				// and quotes illegal characters; any failure becomes XmlException.
				uri = new URI(null, null, attributes.getNamedItem(strings4[3]).getNodeValue(), null);
				linkElement.setUri(uri);
				return linkElement;
			} catch (Exception e1) {
				throw new XmlException(e1.getMessage(), e1);
			}
		}
	}

	private static final String[] strings4;
	// Decodes the two packed string tables: each part is prefixed by its length
	// and XOR-masked with a per-table key combined with a rotating mask.
	static {
		int[] mask = {20, 46, 121, 41, 60, 15, 64};
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 8;
		int position = -1;
		int key = 41;
		boolean secondTable = false;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				// The mask index wraps modulo 7, so the key pattern repeats every seven
				// characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondTable) {
				break;
			}
			// After the first table, the loop restarts on the second with its own key and first
			// part length.
			packed = "";
			packedLength = packed.length();
			partLength = 3;
			position = -1;
			key = 100;
			secondTable = true;
		}
		strings4 = decoded;
		// DEFAULT_KEY is final, so it is assigned here, once the table is decoded.
		DEFAULT_KEY = strings4[1];
	}

}
