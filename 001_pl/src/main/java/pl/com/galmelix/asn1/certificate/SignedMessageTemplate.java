package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.cert.Certificate;

/**
 * Decodes into a SignedMessage whose encoded bytes stay null, so it re-encodes from its fields.
 */
public class SignedMessageTemplate implements h {
	private Z template;

	public SignedMessageTemplate() {
		template = new Z();
		template.a(TbsData.getTemplate());
		template.a(org.mozilla.jss.pkix.primitive.d.c());
		template.a(org.mozilla.jss.asn1.j.f());
		// Certificates are optional under [0], holding a sequence of certificates.
		template.b(new K(new ah(0L), new Y(
				Certificate.getTemplate())));
	}

	@Override
	public boolean tagMatch(ah tag) {
		return SignedMessage.getTagConstant().equals(tag);
	}

	@Override
	public i decode(InputStream inputstream) throws InvalidBERException,
			IOException {
		return decode(SignedMessage.getTagConstant(), inputstream);
	}

	@Override
	public i decode(ah tag, InputStream inputstream)
			throws InvalidBERException, IOException {
		ac sequence = (ac) template
				.decode(tag, inputstream);
		TbsData tbs = (TbsData) sequence.a(0);
		org.mozilla.jss.pkix.primitive.d signatureAlgorithm = (org.mozilla.jss.pkix.primitive.d) sequence
				.a(1);
		org.mozilla.jss.asn1.j signature = (org.mozilla.jss.asn1.j) sequence
				.a(2);
		Certificate[] certs = null;
		// The size check also covers sequences without a fourth slot, so the read at index 3 never
		// goes out of range.
		if (sequence.a() == 4 && sequence.a(3) != null) {
			ac certificateSequence = (ac) ((J) sequence.a(3)).a();
			if (certificateSequence != null) {
				// Copies into a fresh array; an empty [0] sequence gives an array of length zero,
				// not null.
				certs = new Certificate[certificateSequence.a()];
				for (int i = 0; i < certificateSequence.a(); i++)
					certs[i] = (Certificate) certificateSequence.a(i);
			}
		}
		SignedMessage message = new SignedMessage(tbs,
				signatureAlgorithm, signature, certs);
		return message;
	}

}
