package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * The certificate an e-archive (eArchiwum) task result names: read and written like {@link SigningCertificate} (subject, issuer, serial, validity,
 * certificate bytes), under the element names of its own string table (the packed table is empty here: hidden).
 */
public class EArchiwumCertificate extends AbstractCertificateType {

	public static EArchiwumCertificate decode(Node node) throws XmlException {
		boolean suspended = DataObject.isUninitialized();
		EArchiwumCertificate certificate = new EArchiwumCertificate();
		certificate.setNode(node);
		NamedNodeMap namedNodeMap = node.getAttributes();
		Node certificateTypeAttribute = namedNodeMap
				.getNamedItem(lookupStrings[3]);
		// with the shared flag set, the children are read from the attribute node
		if (suspended)
			node = certificateTypeAttribute;
		else if (certificateTypeAttribute != null)
			certificate.setCertificateType(namedNodeMap
					.getNamedItem(lookupStrings[5]).getNodeValue());

		NodeList children = node.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			if (suspended)
				break;
			if (children.item(index).getLocalName() == null)
				continue;

			String value = children.item(index).getLocalName();
			if (value.equals(lookupStrings[4])) {
				certificate.setSubject(Subject.decode(children
						.item(index)));
				continue;
			}

			if (value.equals(lookupStrings[2])) {
				certificate.setIssuer(Issuer.decode(children
						.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[8])) {
				certificate.setSerial(Serial
						.decode(children.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[7])) {
				certificate.setValidFrom(ValidFrom.decode(children
						.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[0])) {
				certificate.setValidTo(ValidTo.decode(children
						.item(index)));
				continue;
			}

			if (children.item(index).getLocalName().equals(lookupStrings[1]))
				certificate.setBase64Binary(Base64Binary
						.decode(children.item(index)));
		}

		if (children.getLength() == 0)
			throw new XmlException(lookupStrings[9]);

		return certificate;
	}

	public byte[] encodeXML(String character, String multiplier) {
		return encodeXML(lookupStrings[10], character, multiplier);
	}

	/** Hidden element and child names (the packed table is empty here). */
	private static final String[] lookupStrings = new String[11];
}
