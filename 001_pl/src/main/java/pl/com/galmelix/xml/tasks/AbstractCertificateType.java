/*
 * Holds the fields of a certificate description and converts it between DOM nodes and indented XML
 * bytes. The static decode fills a subclass instance from a node's attribute and child elements,
 * using a name table supplied by the caller. encodeXML writes the fields under this class's own
 * name table, which a static initializer rebuilds and partly exposes as public tag constants. Both
 * directions consult the shared DataObject flag, which selects a reduced set of fields. encodeXML
 * dereferences subject, issuer and serial without null checks, so these must be set before
 * encoding.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Certificate information including the certificate content.
 */
public abstract class AbstractCertificateType extends BaseXmlNode {

	/**
	 * Reads the certificate fields (subject, issuer, serial, validity, bytes) of {@code node} into {@code certificate}
	 * under the element names {@code lookupStrings} of the subclass, as {@link SigningCertificate#decode} does.
	 */
	protected static <T extends AbstractCertificateType> T decode(T certificate, Node node, String[] lookupStrings) throws XmlException {
		// With the flag set, no child is read, because the loop stops on its first pass. Only the
		// check for an empty child list still applies.
		boolean suspended = DataObject.isUninitialized();
		certificate.setNode(node);
		NamedNodeMap namedNodeMap = node.getAttributes();
		// lookupStrings needs at least ten entries. Index 3 names the type attribute; 4, 2, 8, 7,
		// 0 and 1 name the subject, issuer, serial, validFrom, validTo and binary children; 9 is
		// the exception message.
		Node certificateTypeAttribute = namedNodeMap
				.getNamedItem(lookupStrings[3]);
		// with the shared flag set, the children are read from the attribute node
		if (suspended)
			node = certificateTypeAttribute;
		else if (certificateTypeAttribute != null)
			certificate.setCertificateType(namedNodeMap
					.getNamedItem(lookupStrings[3]).getNodeValue());

		NodeList children = node.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			if (suspended)
				break;
			// Nodes without a local name, such as text between elements, are skipped.
			if (children.item(index).getLocalName() == null)
				continue;

			String value = children.item(index).getLocalName();
			// Children are matched by local name only, so a namespace prefix makes no difference.
			// A name matching no entry is ignored, and a repeated element overwrites the value
			// read earlier.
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

		// The exception is thrown only when the node has no child nodes at all. A node holding
		// only text still passes and leaves every field null.
		if (children.getLength() == 0)
			throw new XmlException(lookupStrings[9]);

		return certificate;
	}

	/**
	 * All fields start null. decode never sets keyUsage, moduleSerialNumber or slotId; those come
	 * only through their setters.
	 */
	private String certificateType = null;
	private Subject subject = null;
	private Issuer issuer = null;
	private Serial serial = null;
	private Base64Binary base64Binary = null;
	private ValidFrom validFrom = null;
	private ValidTo validTo = null;
	private KeyUsage keyUsage = null;
	private ModuleSerialNumber moduleSerialNumber = null;
	private String slotId = null;
	
	/**
	 * These constants are assigned from the decoded table at the end of the static initializer.
	 */
	public final static String typeTag;
	public final static String rootTag;
	public final static String issuerTag;
	public final static String serialTag;
	public final static String subjectTag;


	public String getSlotId() {
		return slotId;
	}

	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}

	public ModuleSerialNumber getModuleSerialNumber() {
		return moduleSerialNumber;
	}

	public void setModuleSerialNumber(ModuleSerialNumber moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	public Base64Binary getBase64Binary() {
		return base64Binary;
	}

	public void setBase64Binary(Base64Binary base64Binary) {
		this.base64Binary = base64Binary;
	}

	public Issuer getIssuer() {
		return issuer;
	}

	public void setIssuer(Issuer issuer) {
		this.issuer = issuer;
	}

	public Serial getSerial() {
		return serial;
	}

	public void setSerial(Serial serial) {
		this.serial = serial;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public ValidFrom getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(ValidFrom validFrom) {
		this.validFrom = validFrom;
	}

	public ValidTo getValidTo() {
		return validTo;
	}

	public void setValidTo(ValidTo validTo) {
		this.validTo = validTo;
	}

	public KeyUsage getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(KeyUsage keyUsage) {
		this.keyUsage = keyUsage;
	}

	/**
	 * Writes the opening root tag, then attributes and nested children in a fixed order, then the
	 * closing root tag. When getInitialized is true, the optional parts are written only when
	 * non-null. Otherwise only the slot attribute, subject, issuer, serial and module serial
	 * number are written.
	 */
	public byte[] encodeXML(String root, String indent, String encoding) {
		
		boolean initialized = DataObject.getInitialized();
		XmlWriter sb = new XmlWriter(indent, encoding);

		sb.writeIndented(root);
		if (initialized) {
			if (certificateType != null) {
				sb.writeAttribute(strings31[1], certificateType);
			}
			if (slotId != null) {
				sb.writeAttribute(strings31[5], "" + slotId);
			}
			sb.writeBlankLine(ready);
			sb.writeRawBytes(subject.encodeXML(indent, encoding));
			sb.writeRawBytes(issuer.encodeXML(indent, encoding));
			sb.writeRawBytes(serial.encodeXML(indent, encoding));
			if (keyUsage != null){
				sb.writeRawBytes(keyUsage.encodeXML(indent, encoding));
			}
			if (validFrom != null){
				sb.writeRawBytes(validFrom.encodeXML(indent, encoding));
			}
			if (validTo != null){
				sb.writeRawBytes(validTo.encodeXML(indent, encoding));
			}
			if (base64Binary != null){
				sb.writeRawBytes(base64Binary.encodeXML(indent, encoding));
			}
			// The module serial number is left out when it is null, when its value is null, or
			// when that value is empty.
			if (moduleSerialNumber != null) {
				if (moduleSerialNumber.getValue() != null) {
					if (!moduleSerialNumber.getValue().isEmpty()) {
						sb.writeRawBytes(moduleSerialNumber.encodeXML(indent, encoding));
					}
				}
			}
		} else {
			if (certificateType != null) {
				sb.writeAttribute(strings31[5], "" + slotId);
			}
			sb.writeBlankLine(ready);
			sb.writeRawBytes(subject.encodeXML(indent, encoding));
			sb.writeRawBytes(issuer.encodeXML(indent, encoding));
			sb.writeRawBytes(serial.encodeXML(indent, encoding));
			if (!moduleSerialNumber.getValue().isEmpty()) {
				sb.writeRawBytes(moduleSerialNumber.encodeXML(indent, encoding));
			}
		}
		sb.writeTag(root);

		return sb.toByteArray();
	}

	/**
	 * Seven-entry name table shared by encodeXML and the public tag constants, filled from two
	 * encoded blocks.
	 */
	private static final String[] strings31;

	// decodes the element and attribute names used by this class
	static {
		String[] cons = new String[7];
		int iter = 0;
		String separator = "";
		int limit = separator.length();
		int maxLength = 12;
		int elements = -1;
		boolean secondPart = false;
		// The first block uses mask 3 and a starting chunk length of 12. The second block reuses
		// the same loop with mask 113 and a starting length of 6.
		while (limit > 0) {
			int mask = secondPart ? 113 : 3;
			elements++;
			char[] letters = separator.substring(elements, elements + maxLength).toCharArray();
			int pos = 0;
			do {
				int salt;
				switch (pos % 7) {
				case 0: salt = 31; break;
				case 1: salt = 118; break;
				case 2: salt = 18; break;
				case 3: salt = 19; break;
				case 4: salt = 99; break;
				case 5: salt = 90; break;
				default: salt = 8; break;
				}
				letters[pos] = (char) (letters[pos] ^ (mask ^ salt));
				pos++;
			} while (pos < letters.length);
			cons[iter++] = new String(letters).intern();
			if ((elements += maxLength) < limit) {
				maxLength = separator.charAt(elements);
				continue;
			}
			// The loop ends after the second block; after the first, it falls through to reset the
			// position and switch blocks.
			if (secondPart) {
				break;
			}
			// continue with the second encoded block
			separator = "";
			limit = separator.length();
			maxLength = 6;
			elements = -1;
			secondPart = true;
		}
		strings31 = cons;
		subjectTag = strings31[4];
		issuerTag = strings31[2];
		typeTag = strings31[0];
		rootTag = strings31[6];
		serialTag = strings31[3];
	}
}
