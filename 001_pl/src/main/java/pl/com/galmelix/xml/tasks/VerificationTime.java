/*
 * Holds the single text value of a verification time element, read from a DOM node and written
 * back through the inherited toBytes helper. The static initializer fills a three-entry table
 * once, before decode or encodeXML can use it, and tagName exposes entry 0 so VerificationResult
 * can recognise this child.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class VerificationTime extends XmlValueElement {

	public static final String tagName;
	private static final String[] strings;
	// Decodes the packed constant strings
	static {
		String[] decoded = new String[3];
		int j=0;
		String string = "";
		int stringLength = ""
				.length();
		// Length of the first chunk. Each later length is the character right after the previous
		// chunk, and the key stays fixed at 108.
		char c = (char) 16;
		int i = -1;
		while (stringLength > 0) {
			i++;
			char[] chars = string.substring(i, i + c).toCharArray();
			int u = 0;
			do {
				int mask;
				switch (u % 7) {
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 103;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 25;
						break;
					default:
						mask = 12;
						break;
				}
				chars[u] = (char) (chars[u] ^ (108 ^ mask));
				u++;
			} while (u < chars.length);
			decoded[j++] = new String(chars).intern();
			if ((i += c) >= stringLength) {
				break;
			}
			c = string.charAt(i);
		}
		strings = decoded;
		tagName = strings[0];
	}

	public VerificationTime() { }
	
	public VerificationTime(String data) {
		value = data;
	}
	
	public byte[] encodeXML(String indent, String encoding) {
		// The element name comes from entry 2 of the table.
		return toBytes(strings[2], indent, encoding);
	}

	public static VerificationTime decode(Node node) throws Exception {
		// When this flag is true, or the node has no first child, the value is set to the empty
		// string instead of the child's text.
		boolean bl = DataObject.isUninitialized();
		if (node.getLocalName().equals(strings[0])) {
			VerificationTime verificationTime = new VerificationTime();
			verificationTime.setNode(node);
			Node valueNode = node.getChildNodes().item(0);
			try {
				if (!bl && valueNode != null) {
					verificationTime.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
				} else {
					verificationTime.setValue("");
				}
			} catch (Exception exception) {
				throw PASS_ON(exception);
			}
			return verificationTime;
		}
		// A node whose local name is not tagName is rejected with entry 1's message.
		throw new Exception(strings[1]);
	}

	/**
	 * Returns the given exception unchanged, so that it can be rethrown.
	 */
	private static Exception PASS_ON(Exception exception) {
		return exception;
	}
}
