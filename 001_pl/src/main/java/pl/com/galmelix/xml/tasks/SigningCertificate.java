package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SigningCertificate extends AbstractCertificateType {

	public static SigningCertificate decode(Node node) throws XmlException {
		boolean suspended = DataObject.isUninitialized();
		SigningCertificate signingCertificate = new SigningCertificate();
		signingCertificate.setNode(node);
		NamedNodeMap namedNodeMap = node.getAttributes();
		Node certificateTypeAttribute = namedNodeMap
				.getNamedItem(lookupStrings[3]);
		// with the shared flag set, the children are read from the attribute node
		if (suspended)
			node = certificateTypeAttribute;
		else if (certificateTypeAttribute != null)
			signingCertificate.setCertificateType(namedNodeMap
					.getNamedItem(lookupStrings[3]).getNodeValue());

		NodeList children = node.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			if (suspended)
				break;
			if (children.item(index).getLocalName() == null)
				continue;

			String value = children.item(index).getLocalName();
			if (value.equals(lookupStrings[4])) {
				signingCertificate.setSubject(Subject.decode(children
						.item(index)));
				continue;
			}

			if (value.equals(lookupStrings[2])) {
				signingCertificate.setIssuer(Issuer.decode(children
						.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[8])) {
				signingCertificate.setSerial(Serial
						.decode(children.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[7])) {
				signingCertificate.setValidFrom(ValidFrom.decode(children
						.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[0])) {
				signingCertificate.setValidTo(ValidTo.decode(children
						.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[1]))
				signingCertificate.setBase64Binary(Base64Binary
						.decode(children.item(index)));
		}

		if (children.getLength() == 0)
			throw new XmlException(lookupStrings[9]);

		return signingCertificate;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return encodeXML(lookupStrings[10], indent, encoding);
	}

	public static final String rootName;
	private static final String[] lookupStrings;
	static {
		String[] symbols = new String[11];
		int count = 0;
		String mirrorIndex = "";
		int mirrorLength = mirrorIndex.length();
		char characterValue = '\u0007';
		int index = -1;
		int key = 18;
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
					replacement = 50;
					break;

				case 1:
					replacement = 90;
					break;

				case 2:
					replacement = 103;
					break;

				case 3:
					replacement = 81;
					break;

				case 4:
					replacement = 49;
					break;

				case 5:
					replacement = 29;
					break;

				default:
					replacement = 22;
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
			characterValue = '/';
			index = -1;
			key = 28;
			lastPart = true;
		}
		lookupStrings = symbols;
		rootName = SigningCertificate.lookupStrings[6];
	}
}
