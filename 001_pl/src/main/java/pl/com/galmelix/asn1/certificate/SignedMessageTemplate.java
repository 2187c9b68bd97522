/*
 * Decodes the SEQUENCE that SignedMessage.encode writes: TbsData, an AlgorithmIdentifier, a
 * BIT_STRING signature and an optional [0] SEQUENCE OF Certificate. decode reads the generic
 * SEQUENCE by position, copies the certificate sequence into an array and returns a SignedMessage
 * built from the parts. The byte[] constructor of SignedMessage relies on this class.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class SignedMessageTemplate implements ASN1Template {
	private SEQUENCE.Template template;

	public SignedMessageTemplate() {
		template = new SEQUENCE.Template();
		// The order of these elements fixes the indexes 0 to 3 that decode reads.
		template.addElement(TbsData.getDecoder());
		template.addElement(AlgorithmIdentifier.getTemplate());
		template.addElement(BIT_STRING.getTemplate());
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(
				Certificate.getTemplate())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return SignedMessage.getTagConstant().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream inputstream) throws InvalidBERException,
			IOException {
		return decode(SignedMessage.getTagConstant(), inputstream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) template
				.decode(tag, inputstream);
		TbsData tbs = (TbsData) sequence.elementAt(0);
		AlgorithmIdentifier signatureAlgorithm = (AlgorithmIdentifier) sequence
				.elementAt(1);
		BIT_STRING signature = (BIT_STRING) sequence
				.elementAt(2);
		Certificate[] certs = null;
		// certs stays null when the [0] element is absent, so the resulting message reports zero
		// certificates and encodes without the tagged element.
		if (sequence.size() == 4 && sequence.elementAt(3) != null) {
			SEQUENCE certificateSequence = (SEQUENCE) ((EXPLICIT) sequence.elementAt(3)).getContent();
			if (certificateSequence != null) {
				// Each decoded Certificate is copied in order; for example, a [0] holding two
				// certificates gives an array of length 2.
				certs = new Certificate[certificateSequence.size()];
				for (int i = 0; i < certificateSequence.size(); i++)
					certs[i] = (Certificate) certificateSequence.elementAt(i);
			}
		}
		SignedMessage message = new SignedMessage(tbs,
				signatureAlgorithm, signature, certs);
		return message;
	}

}
