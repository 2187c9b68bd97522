/*
 * Models a body element on the Guard base: a static initializer fills a private string table,
 * toBytes serializes through the inherited toElementBytes, and fromNode builds an instance from a
 * DOM node. Whether fromNode scans every child or only the first depends on whether
 * Flags.current() returns null.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.EncodedValueElement;
import pl.com.galmelix.xml.security.Guard;
import pl.com.galmelix.xml.security.Properties2;

public class BodyElement extends Guard {
	
	/**
	 * Assigned from entry 1 of the string table during class initialization and fixed afterwards.
	 */
	public static final String tagName ;
	private static final String[] strings;
	
	static {
		String[] mStrings = new String[4];
		int mStringsOff = 0;
		String string = "";
		int n8 = "".length();
		int n9 = 12;
		int n7 = 67;
		int n6 = -1;
		int n3 = -1;

		// Decodes the string table; every entry after the first is prefixed by its length
		while (n8 > 0) {
			// Steps past the length character; the first entry has no prefix, so its length comes
			// from the initial n9 of 12.
			n6++;
			char[] carray = string.substring(n6, n6 + n9).toCharArray();
			int n15 = 0;
			do {
				int n13;
				switch (n15 % 7) {
				case 0:
					n13 = 11;
					break;
				case 1:
					n13 = 57;
					break;
				case 2:
					n13 = 67;
					break;
				case 3:
					n13 = 110;
					break;
				case 4:
					n13 = 33;
					break;
				case 5:
					n13 = 74;
					break;
				default:
					n13 = 4;
					break;
				}
				// Each char is XORed with n7 ^ a value that cycles every 7 positions; for example,
				// position 8 gives 8 % 7 = 1, so the first-pass mask is 67 ^ 57 = 122.
				carray[n15] = (char) (carray[n15] ^ (n7 ^ n13));
			} while (++n15 < carray.length);
			mStrings[mStringsOff++] = new String(carray).intern();
			n6 += n9;
			if (n6 < n8) {
				n9 = string.charAt(n6);
			} else if (n3 == 0) {
				break;
			} else {
				string = "";
				n8 = "".length();
				n9 = 11;
				n6 = -1;
				n7 = 1;
				n3 = 0;
			}
		}
		strings = mStrings;
		tagName = BodyElement.strings[1];
	}
	
	@Override
	public byte[] toBytes(String prefix, String indent, String encoding){
		return toElementBytes(prefix, strings[3], indent,encoding );		
	}
	
	public static BodyElement fromNode(Node node, int size) throws XmlException {
		// Read once per call: non-null means every named child is scanned, and null means only the
		// first child is looked at.
		final int[] flags = Flags.current();
		BodyElement elementsArrayResult = new BodyElement();
		String substring;
		elementsArrayResult.setNode(node);
		elementsArrayResult.setIndex(size);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			substring = nodeList.item(i).getLocalName();
			// Text and other unnamed children have null local names and are skipped in the full
			// scan.
			if (flags != null && substring == null) {
				continue;
			}
			boolean equals = substring.equals(strings[0]);
			if (flags != null) {
				if (equals) {
					// Each matching child triggers another setProperties call, so with duplicates
					// the last match is applied last.
					elementsArrayResult.setProperties(Properties2.parse(nodeList.item(i)));
				}
				equals = nodeList.item(i).getLocalName().equals(strings[2]);
			}
			if (equals) {
				elementsArrayResult.setEncodedValue(EncodedValueElement.parse(nodeList.item(i)));
			}
			// Without flags the loop ends after the first child, which is tested only against
			// entry 0 to pick up the encoded value.
			if (flags == null) {
				break;
			}
		}
		return elementsArrayResult;
	}
	
}
