/*
 * Writes and reads the issuer-and-serial pair that identifies a certificate in ESS certificate
 * IDs. Each encode call wraps the issuer GeneralNames and the serial number in a new SEQUENCE. The
 * nested Template reads the GeneralNames as a SEQUENCE OF GeneralName and the serial as an
 * INTEGER, and also reads an optional trailing BIT STRING that it does not keep.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5035 IssuerSerial ::= SEQUENCE { issuer GeneralNames, serialNumber CertificateSerialNumber }
 */
public class IssuerSerial implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	/**
	 * The fields are written in this order, issuer first, then serial number.
	 */
	private final SEQUENCE issuer;
	private final INTEGER serialNumber;

	/**
	 * @param issuer the GeneralNames (a SEQUENCE of GeneralName) naming the certificate's issuer
	 */
	public IssuerSerial(SEQUENCE issuer, INTEGER serialNumber) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(issuer);
		seq.addElement(serialNumber);
		// With an implicit tag other than SEQUENCE, that tag replaces the outer SEQUENCE tag,
		// while the issuer and serial inside keep their own tags.
		seq.encode(implicitTag, ostream);
	}

	private static final Template TEMPLATE = new Template();

	public static Template getTemplate() {
		return TEMPLATE;
	}

	/** Reads an IssuerSerial; an issuerUID (RFC 5755) is read and left out. */
	public static class Template implements ASN1Template {

		private final SEQUENCE.Template template = new SEQUENCE.Template();

		public Template() {
			template.addElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
			template.addElement(INTEGER.getTemplate());
			// Without this optional element, a SEQUENCE carrying an issuerUID would fail to
			// decode; with it, the value is read at index 2 and then dropped.
			template.addOptionalElement(BIT_STRING.getTemplate());
		}

		@Override
		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
			return decode(TAG, istream);
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
			// Only two elements are passed on, so re-encoding a decoded value that had an
			// issuerUID writes two elements, not three.
			return new IssuerSerial((SEQUENCE) seq.elementAt(0), (INTEGER) seq.elementAt(1));
		}
	}
}
