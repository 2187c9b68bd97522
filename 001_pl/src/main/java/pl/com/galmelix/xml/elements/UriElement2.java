/*
 * Models a URI-bearing element on the Guard base, parsed from a DOM node by fromNode and
 * serialized through the inherited toElementBytes. Its string table is filled by the static
 * initializer at the end of the class, which runs at class initialization, before either method
 * can be called. When Flags.current() is non-null, fromNode reads an optional URI and scans all
 * named children for properties and an encoded value; otherwise it examines a single child.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.EncodedValueElement;
import pl.com.galmelix.xml.security.Guard;
import pl.com.galmelix.xml.security.Properties2;

public class UriElement2 extends Guard {
	
	/**
	 * URISyntaxException and DOMException are passed straight to the caller rather than wrapped.
	 */
	public static UriElement2 fromNode(Node node, int size) throws XmlException, DOMException, URISyntaxException  {
		UriElement2 elementsArrayResult = new UriElement2();
		final int[] flags = Flags.current();
		elementsArrayResult.setNode(node);
		
		elementsArrayResult.setIndex(size);
		
		NamedNodeMap nodSize = node.getAttributes();
		// The presence test uses entry 5, while the value read below uses entry 4.
		Node nodeTemp = nodSize.getNamedItem(strings[5]);
		if (flags != null) {
			if (nodeTemp != null) {
				elementsArrayResult.setUri(new URI(nodSize.getNamedItem(strings[4]).getNodeValue()));
			}
			// With flags present, the scan switches from the attribute lookup result to the
			// element's own children.
			nodeTemp = node;
		}
		NodeList nodeList = nodeTemp.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			String localName = nodeList.item(i).getLocalName();
			if (flags != null && localName == null) {
				continue;
			}
			// Unnamed children were already skipped above, so localName is non-null here in the
			// full scan.
			boolean equals = localName.equals(strings[3]);
			if (flags != null) {
				if (equals) {
					elementsArrayResult.setProperties(Properties2.parse(nodeList.item(i)));
				}
				// Checks the same child a second time, against entry 2, for the encoded value.
				equals = nodeList.item(i).getLocalName().equals(strings[2]);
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
	}
	
	@Override
	public byte[] toBytes(String prefix, String indent, String encoding){
		// Entry 0 is used as the element name here, while tagName holds entry 1.
		return toElementBytes(prefix,strings[0], indent,encoding );
	}

	public static final String tagName;
	private static final String[] strings;
	
	static {
		String[] strings2 = new String[6];
		int nStrings = 0;
		String string = "";
		int n2 = "".length();
		int n3 = 10;
		int n4 = 6;
		int n6 = -1;
		int n7 = -1;

		// Decodes the string table; every entry after the first is prefixed by its length
		while (n2 > 0) {
			n6++;
			// For the first entry the length is the initial n3 of 10; later lengths come from the
			// prefix characters.
			char[] carray = string.substring(n6, n6 + n3).toCharArray();
			int n10 = 0;
			do {
				int n;
				switch (n10 % 7) {
				case 0:
					n = 8;
					break;
				case 1:
					n = 111;
					break;
				case 2:
					n = 33;
					break;
				case 3:
					n = 62;
					break;
				case 4:
					n = 63;
					break;
				case 5:
					n = 34;
					break;
				default:
					n = 68;
					break;
				}
				// The mask is n4 ^ a value cycling every 7; at position 0 in the first pass it is
				// 6 ^ 8 = 14.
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
				n2 = "".length();
				n3 = 3;
				n6 = -1;
				n4 = 98;
				n7 = 0;
			}
		}
		// The six decoded slots become the table used by fromNode and toBytes.
		strings = strings2;
		tagName = UriElement2.strings[1];
	}
	
}
