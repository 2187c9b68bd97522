/*
 * Maps one XML element to a string value and back: decode checks the element's local name against
 * an entry of lookupStrings and copies the first child's text through XmlSerializer.passThrough,
 * while encodeXML writes the value under another entry; the static initializer fills that table at
 * class load.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SigningReason extends XmlValueElement {

	public SigningReason() {
	}

	public SigningReason(String value) {
		this.value = value;
	}

	public static SigningReason decode(Node node) throws XmlException {
		boolean suspended = DataObject.isUninitialized();

		if (node.getLocalName().equals(lookupStrings[2])) {
			SigningReason signingReason = new SigningReason();
			signingReason.setNode(node);
			Node valueNode = node.getChildNodes().item(0);
			// The value is an empty string when the shared flag reports uninitialized or the
			// element has no child; only the first child node is read.
			signingReason
					.setValue(!suspended && valueNode != null ? XmlSerializer
							.passThrough(valueNode.getNodeValue()) : "");

			return signingReason;
		}

		throw new XmlException(lookupStrings[1]);
	}

	public byte[] encodeXML(String indent, String encoding) {
		return toBytes(lookupStrings[0], indent, encoding);
	}

	/**
	 * Holds the same table entry that encodeXML passes to toBytes.
	 */
	public static final String rootName;
	private static final String[] lookupStrings;
	static {
		String[] symbols = new String[3];
		int count = 0;
		String mirrorIndex = "";
		int mirrorLength = mirrorIndex.length();
		char characterValue = '\r';
		int index = -1;
		// each segment is XOR-decoded with a fixed key and a seven-value mask;
		// the length of the next segment is stored in the char before it
		while (mirrorLength > 0) {
			index++;
			// characterValue is widened to int and used as the segment length.
			char[] characters = mirrorIndex.substring(index,
					index + characterValue).toCharArray();
			int stringIndex = 0;
			do {
				int replacement;
				switch (stringIndex % 7) {
				case 0:
					replacement = 96;
					break;

				case 1:
					replacement = 97;
					break;

				case 2:
					replacement = 101;
					break;

				case 3:
					replacement = 96;
					break;

				case 4:
					replacement = 2;
					break;

				case 5:
					replacement = 112;
					break;

				default:
					replacement = 41;
					break;
				}
				characters[stringIndex] = (char) (characters[stringIndex] ^ (13 ^ replacement));
				stringIndex++;
			} while (stringIndex < characters.length);
			symbols[count++] = new String(characters).intern();
			// Steps past the current segment; while index stays below mirrorLength, it points at
			// the length char of the next segment.
			if ((index += characterValue) < mirrorLength) {
				characterValue = mirrorIndex.charAt(index);
				continue;
			}
			break;
		}
		lookupStrings = symbols;
		rootName = SigningReason.lookupStrings[0];
	}
}
