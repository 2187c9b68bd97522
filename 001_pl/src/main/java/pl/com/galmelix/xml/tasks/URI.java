/*
 * Holds the text of one XML element and turns it into a URI or a path string. decode accepts a DOM
 * node by local name, keeps the node and copies the text of its first child; toURI parses that
 * text, and toPathString builds on toURI. Element names, the path pattern and the error message
 * come from a string table filled once in the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import java.io.File;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class URI extends XmlValueElement {
	
	public static final String ELEMENT_NAME;
	private static final String[] strings;
	
	// Decodes the string table: each encoded string holds length-prefixed segments
	// whose characters are xor-ed with a position dependent key.
	static {
		String[] strings1 = new String[7];
		int count = 0;
		String string = "";
		int stringLength = string.length();
		int segmentLength = 32;
		int position = -1;
		int xorKey = 83;
		boolean secondString = false;
		while (stringLength > 0) {
			position++;
			// Because position starts at -1, the first segment spans characters 0 to 31, and each
			// later pass steps past the length character read at the end of the loop.
			char[] chars = string.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 9;
						break;
					case 1:
						key = 59;
						break;
					case 2:
						key = 30;
						break;
					case 3:
						key = 16;
						break;
					case 4:
						key = 6;
						break;
					case 5:
						key = 21;
						break;
					default:
						key = 84;
						break;
				}
				// The mask is xorKey ^ key, so 83 ^ 9 = 90 at index 0 and 83 ^ 59 = 104 at index
				// 1.
				chars[index] = (char) (chars[index] ^ (xorKey ^ key));
				index++;
			} while (index < chars.length);
			strings1[count++] = new String(chars).intern();
			if ((position += segmentLength) < stringLength) {
				segmentLength = string.charAt(position);
				continue;
			}
			if (secondString) break;

			// the remaining strings are kept in a second encoded string
			string = "";
			stringLength = string.length();
			segmentLength = 3;
			position = -1;
			xorKey = 10;
			secondString = true;
		}
		strings = strings1;
		ELEMENT_NAME = strings[5];
	}
	
	public byte[] encodeXML(String indent, String encoding) {
		return toBytes(strings[5], indent, encoding);
	}
	
	public java.net.URI toURI() throws URISyntaxException {
		String value = getValue();
		// Text matching entry 6 goes through File.toURI, which resolves it against the working
		// directory; any other text must parse as a URI, or URISyntaxException is thrown.
		if (value.matches(strings[6])) return new File(value).toURI();
			
		return new java.net.URI(value);
	}
	
	public String toPathString() throws URISyntaxException {
		String path = "";
		boolean uninitialized = DataObject.isUninitialized();
		java.net.URI uri = toURI();
		String scheme = uri.getScheme();
		if (uninitialized) return scheme;

		// Only schemes equal to entry 1 or entry 4, ignoring case, put the scheme and authority in
		// front of the path.
		if (scheme != null && (uri.getScheme().equalsIgnoreCase(strings[1]) || uri.getScheme().equalsIgnoreCase(strings[4]))) {
			path = uri.getScheme() + strings[2] + uri.getAuthority();
		}

		path = path + toURI().getPath();
		if (path.startsWith("")) {
			path = path.substring(1, path.length());
		}
		return path;
	}
	
	public static URI decode(Node urlNode) throws XmlException {
		boolean uninitialized = DataObject.isUninitialized();
		boolean matches = urlNode.getLocalName().equals(strings[3]);

		if (matches) {
			URI url = new URI();
			url.setNode(urlNode);
			Node valueNode = urlNode.getChildNodes().item(0);
			String emptyValue = "";
			// item(0) is null for an element with no children; in that case, or when DataObject
			// reports uninitialized, the value is left empty.
			if (!uninitialized && valueNode != null) {
				url.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
				return url;
			}

			url.setValue(emptyValue);
			return url;
		} else {
			throw new XmlException(strings[0]);
		}
	}
}
