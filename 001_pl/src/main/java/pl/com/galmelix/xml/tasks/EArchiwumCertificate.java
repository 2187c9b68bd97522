package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

/**
 * The certificate an e-archive (eArchiwum) task result names: read and written like {@link SigningCertificate} (subject, issuer, serial, validity,
 * certificate bytes), under the element names of its own string table (the packed table is empty here: hidden).
 */
public class EArchiwumCertificate extends AbstractCertificateType {

	public static EArchiwumCertificate decode(Node node) throws XmlException {
		return decode(new EArchiwumCertificate(), node, lookupStrings);
	}

	public byte[] encodeXML(String indent, String encoding) {
		return encodeXML(lookupStrings[10], indent, encoding);
	}

	/** Hidden element and child names (the packed table is empty here). */
	private static final String[] lookupStrings = new String[11];

	public static final String rootName = lookupStrings[10];
}
