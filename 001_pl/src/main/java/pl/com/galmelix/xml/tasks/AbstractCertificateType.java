package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Certificate information including the certificate content.
 */
public abstract class AbstractCertificateType extends BaseXmlNode {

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

	public byte[] encodeXML(String root, String ident, String breakLines) {
		
		boolean initialized = DataObject.getInitialized();
		XmlWriter sb = new XmlWriter(ident, breakLines);

		sb.writeIndented(root);
		if (initialized) {
			if (certificateType != null) {
				sb.writeAttribute(strings31[1], certificateType);
			}
			if (slotId != null) {
				sb.writeAttribute(strings31[5], "" + slotId);
			}
			sb.writeBlankLine(ready);
			sb.writeRawBytes(subject.encodeXML(ident, breakLines));
			sb.writeRawBytes(issuer.encodeXML(ident, breakLines));
			sb.writeRawBytes(serial.encodeXML(ident, breakLines));
			if (keyUsage != null){
				sb.writeRawBytes(keyUsage.encodeXML(ident, breakLines));
			}
			if (validFrom != null){
				sb.writeRawBytes(validFrom.encodeXML(ident, breakLines));
			}
			if (validTo != null){
				sb.writeRawBytes(validTo.encodeXML(ident, breakLines));
			}
			if (base64Binary != null){
				sb.writeRawBytes(base64Binary.encodeXML(ident, breakLines));
			}
			if (moduleSerialNumber != null) {
				if (moduleSerialNumber.getValue() != null) {
					if (!moduleSerialNumber.getValue().isEmpty()) {
						sb.writeRawBytes(moduleSerialNumber.encodeXML(ident, breakLines));
					}
				}
			}
		} else {
			if (certificateType != null) {
				sb.writeAttribute(strings31[5], "" + slotId);
			}
			sb.writeBlankLine(ready);
			sb.writeRawBytes(subject.encodeXML(ident, breakLines));
			sb.writeRawBytes(issuer.encodeXML(ident, breakLines));
			sb.writeRawBytes(serial.encodeXML(ident, breakLines));
			if (!moduleSerialNumber.getValue().isEmpty()) {
				sb.writeRawBytes(moduleSerialNumber.encodeXML(ident, breakLines));
			}
		}
		sb.writeTag(root);

		return sb.toByteArray();
	}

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
