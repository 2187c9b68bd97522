/*
 * Decodes one OCSP single request into a CertSequence. The template reads the CertID through
 * CertEntry's factory, then an optional [0] EXPLICIT wrapper around a SEQUENCE OF Extension.
 * decode strips that wrapper before building the result.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * Template of {@link CertSequence}, one OCSP Request (RFC 6960): the CertID and the optional
 * {@code [0] EXPLICIT} single request extensions.
 */
public class CertSequenceDecoder implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public CertSequenceDecoder() {
		template.addElement(CertEntry.getFactory());
		// The EXPLICIT tag wraps the whole extension list, not each extension.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L),
				new SEQUENCE.OF_Template(new Extension.Template())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return CertSequence.getTagType().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(CertSequence.getTagType(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
		// This is null when the request carried no extensions, and CertSequence then receives null
		// rather than an empty SEQUENCE.
		EXPLICIT extensions = (EXPLICIT) seq.elementAt(1);
		return new CertSequence((CertEntry) seq.elementAt(0),
				extensions == null ? null : (SEQUENCE) extensions.getContent());
	}
}
