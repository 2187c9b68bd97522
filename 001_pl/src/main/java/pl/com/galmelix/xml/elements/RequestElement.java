/*
 * Models a request element with an optional URI, properties and an encoded value, all kept on the
 * Guard base. A static initializer builds the string table that supplies the tag name, attribute
 * name and child names. toBytes writes the element through an XmlWriter, and fromNode reads it
 * back from a DOM node, turning a malformed URI into an XmlException. Both methods read
 * Flags.current(): a non-null result enables the full output and the full child scan.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.EncodedValueElement;
import pl.com.galmelix.xml.security.Guard;
import pl.com.galmelix.xml.security.Properties2;

public class RequestElement extends Guard {
	
	/**
	 * Entry 3 of the string table; toBytes also passes it to writeTag as the element's closing
	 * name.
	 */
	public static final String tagName;
	private static final String[] strings;
	
	static {
		String[] strings2 = new String[8];
		int nStrings = 0;
		String string = "";
		int n2 = ""
				.length();
		int n3 = 3;
		int n4 = 100;
		int n6 = -1;
		int n7 = -1;
		// Decodes the string table; every entry after the first is prefixed by its length
		while (n2 > 0) {
			// Skips the length character; the first entry's length is the initial n3 of 3.
			n6++;
			char[] carray = string.substring(n6, n6 + n3).toCharArray();
			int n10 = 0;
			do {
				int n;
				switch (n10 % 7) {
				case 0:
					n = 50;
					break;
				case 1:
					n = 123;
					break;
				case 2:
					n = 86;
					break;
				case 3:
					n = 51;
					break;
				case 4:
					n = 100;
					break;
				case 5:
					n = 87;
					break;
				default:
					n = 103;
					break;
				}
				// The mask is n4 ^ a cycling value; at position 0 in the first pass it is 100 ^ 50
				// = 86.
				carray[n10] = (char) (carray[n10] ^ (n4 ^ n));
			} while (++n10 < carray.length);
			strings2[nStrings++] = new String(carray).intern();
			n6 += n3;
			if (n6 < n2) {
				n3 = string.charAt(n6);
			} else if (n7 == 0) {
				break;
			} else {
				string = "";
				n2 = ""
						.length();
				n3 = 13;
				n6 = -1;
				n4 = 101;
				n7 = 0;
			}
		}
		strings = strings2;
		tagName = RequestElement.strings[3];
	}
	
	@Override
	public byte[] toBytes(String prefix, String indent, String encoding){
		XmlWriter xmlWriter = new XmlWriter(indent, encoding);
		final int[] flags = Flags.current();
		// The opening is always written, even when flags is null and nothing else follows.
		xmlWriter.writeIndented(prefix + RequestElement.strings[6]);
		if(flags != null) {
			// The URI attribute is written only when one has been set, in its ASCII form.
			if (uri != null)
				xmlWriter.writeAttribute(RequestElement.strings[0], uri.toASCIIString());
			xmlWriter.writeRawBytes(additionalInfo);
			// properties and encodedValue are dereferenced here, so both must be set before
			// serializing with flags present.
			xmlWriter.writeRawBytes(this.properties.toBytes(RequestElement.strings[5], indent + "", encoding));
			xmlWriter.writeRawBytes(encodedValue.toBytes(RequestElement.strings[7], indent + "", encoding));
			// The closing tag repeats the caller's prefix so that the namespace prefix matches the
			// opening tag.
			xmlWriter.writeTag(prefix + RequestElement.strings[3]);
		}
		return xmlWriter.toByteArray();
	}
	
	public static RequestElement fromNode(Node node, int size) throws XmlException {
		final int[] flags = Flags.current();
		try {
			
			RequestElement elementsArrayResult = new RequestElement();
			
			elementsArrayResult.setNode(node);
			
			elementsArrayResult.setIndex(size);
			
			NamedNodeMap nodSize = node.getAttributes();		
			// The attribute is looked up before the flags check, but it is only used when flags is
			// non-null.
			Node nodeTemp = nodSize.getNamedItem(strings[4]);
			if (flags != null) {
				if (nodeTemp != null) {
					elementsArrayResult.setUri(new URI(nodSize.getNamedItem(strings[4]).getNodeValue()));
				}
				// After the URI is read, the scan moves to the element's own children instead of
				// the attribute node.
				nodeTemp = node;
			}
			NodeList nodeList = nodeTemp.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				String localName = nodeList.item(i).getLocalName();
				// Unnamed children such as whitespace text are skipped in the full scan.
				if (flags != null && localName == null) {
					continue;
				}
				boolean equals = localName.equals(strings[2]);
				if (flags != null) {
					if (equals) {
						elementsArrayResult.setProperties(Properties2.parse(nodeList.item(i)));
					}
					// A child is checked against entry 2 for properties and then against entry 1
					// for the encoded value.
					equals = nodeList.item(i).getLocalName().equals(strings[1]);
				}
				if (equals) {
					elementsArrayResult.setEncodedValue(EncodedValueElement.parse(nodeList.item(i)));
				}
				// Without flags only the first child is examined.
				if (flags == null) {
					break;
				}
			}
			
			return elementsArrayResult;
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
		
	}
	
}
