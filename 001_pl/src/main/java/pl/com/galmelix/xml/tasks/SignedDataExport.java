package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignedDataExport extends DataObject {

	public static SignedDataExport decode(Node node) throws XmlException {
		SignedDataExport signedDataExport = new SignedDataExport();
		signedDataExport.setNode(node);
		boolean active = DataObject.getInitialized();

		NodeList children = node.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			// children are only read while the shared flag is set
			if (!active)
				break;
			if (children.item(index).getLocalName() == null)
				continue;

			String value = children.item(index).getLocalName();
			if (value.equals(lookupStrings[3])) {
				signedDataExport.setURI(URI.decode(children.item(index)));
				break;
			}
			if (children.item(index).getLocalName()
					.equals(lookupStrings[4])) {
				signedDataExport.setBase64Binary(Base64Binary
						.decode(children.item(index)));
				break;
			}
		}

		if (children.getLength() == 0)
			throw new XmlException(lookupStrings[2]);

		return signedDataExport;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return encodeXML(lookupStrings[0], indent, encoding);
	}

	public static final String rootName;
	private static final String[] lookupStrings;
	static {
		String[] symbols = new String[5];
		int count = 0;
		String mirrorIndex = "";
		int mirrorLength = mirrorIndex.length();
		char characterValue = '\u0010';
		int index = -1;
		int key = 97;
		boolean lastPart = false;
		// each segment is XOR-decoded with the key and a seven-value mask;
		// the length of the next segment is stored in the char before it
		while (mirrorLength > 0) {
			index++;
			char[] characters = mirrorIndex.substring(index,
					index + characterValue).toCharArray();
			int stringIndex = 0;
			do {
				int replacement;
				switch (stringIndex % 7) {
				case 0:
					replacement = 66;
					break;

				case 1:
					replacement = 35;
					break;

				case 2:
					replacement = 120;
					break;

				case 3:
					replacement = 18;
					break;

				case 4:
					replacement = 22;
					break;

				case 5:
					replacement = 83;
					break;

				default:
					replacement = 104;
					break;
				}
				characters[stringIndex] = (char) (characters[stringIndex] ^ (key ^ replacement));
				stringIndex++;
			} while (stringIndex < characters.length);
			symbols[count++] = new String(characters).intern();
			if ((index += characterValue) < mirrorLength) {
				characterValue = mirrorIndex.charAt(index);
				continue;
			}
			if (lastPart)
				break;
			mirrorIndex = "";
			mirrorLength = mirrorIndex.length();
			characterValue = '\u0003';
			index = -1;
			key = 96;
			lastPart = true;
		}
		lookupStrings = symbols;
		rootName = SignedDataExport.lookupStrings[1];
	}
}
