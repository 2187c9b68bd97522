/*
 * Writes a counter-signature element as XML by copying a parsed SignedProperties and reusing its
 * encode layout under its own element name. encode reads the strict flag shared with
 * SignedProperties to pick which children it writes, and may invert that flag when
 * BaseXmlNode.getStrings() is null, so call order affects later encodes and parses.
 */
package pl.com.galmelix.xml.block;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public class CounterSignature extends SignedProperties {
	public static String elementName2;

	// decodes the element name of this class
	static {
		char[] charArray = "".toCharArray();
		int index = 0;
		if (charArray.length > 0) do {
			int keyPart;
			switch (index % 7) {
			case 0:
				keyPart = 17;
				break;
			case 1:
				keyPart = 120;
				break;
			case 2:
				keyPart = 100;
				break;
			case 3:
				keyPart = 41;
				break;
			case 4:
				keyPart = 56;
				break;
			case 5:
				keyPart = 59;
				break;
			default:
				keyPart = 39;
				break;
			}
			charArray[index] = (char) (charArray[index] ^ (74 ^ keyPart));
			index++;
		} while (index < charArray.length);
		elementName2 = new String(charArray).intern();
	}

	/**
	 * Copies every field except policy and counterSignature, so those start null here.
	 */
	public CounterSignature(SignedProperties signedProperties) {
		this.setFormat(signedProperties.getFormat());
		this.setReference(signedProperties.getReference());
		this.setCertificate(signedProperties.getCertificate());
		this.setSigningTime(signedProperties.getSigningTime());
		this.setSignerRole(signedProperties.getSignerRole());
		this.setIndex(signedProperties.getIndex());
		this.setNode(signedProperties.getNode());
	}

	@Override
	public byte[] encode(String indent, String encoding) {

		XmlWriter xw = new XmlWriter(indent, encoding);

		xw.writeIndentedValue(elementName2, ready);

		// The flag is read once, so both checks below see one mode even if it is inverted at the
		// end.
		boolean STRICT = SignedProperties.isStrict();

		xw.writeRawBytes(reference.encode(indent + "", encoding));
		xw.writeRawBytes(this.format.encodeXML(indent + "", encoding));
		xw.writeRawBytes(signingTime.encodeXML(indent + "", encoding));

		// Signer role, when set, and certificate are written only in strict mode.
		if (STRICT) {
			if (this.signerRole != null) {
				xw.writeRawBytes(signerRole.encode(indent + "", encoding));
			}

			xw.writeRawBytes(certificate.encodeXML(indent + "", encoding));
		}

		if (STRICT == false || counterSignature != null) {
			xw.writeRawBytes(counterSignature.encode(indent + "", encoding));
		}

		xw.writeTag(elementName2);

		byte[] bytes = xw.toByteArray();

		if (BaseXmlNode.getStrings() == null) {

			// Inverts the shared mode, e.g. true becomes false, changing how SignedProperties and
			// TimestampInfo then encode and parse.
			SignedProperties.setStrict(STRICT ? false : true);
		}

		return bytes;
	}
}
