package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

/**
 * Decodes a reply message into a SignedData2, matching only the tag SignedData2.getTag3() when no
 * tag is given.
 */
public class ReplyMessageTemplate implements h {
	private Z template;

	/**
	 * Field order here fixes the index each value has in the decoded sequence: 0 entry, 1 choice,
	 * 2 change, 3 optional [0], 4 optional [1].
	 */
	public ReplyMessageTemplate() {
		template = new Z();
		template.a(new RequestType());
		template.a(new org.mozilla.jss.asn1.f());
		template.a(new ap());
		template.b(new K(new ah(0L), new ap()));
		template.b(new K(new ah(1L), new Y(new org.mozilla.jss.pkix.cert.d())));
	}

	@Override
	public boolean tagMatch(ah tag) {
		return SignedData2.getTag3().equals(tag);
	}

	@Override
	public i decode(InputStream inputstream) throws InvalidBERException,
			IOException {
		return decode(SignedData2.getTag3(), inputstream);
	}

	@Override
	public i decode(ah tag, InputStream inputstream)
			throws InvalidBERException, IOException {
		ReplyContent content = null;
		// Optional fields that are absent come back as null at their index, so later indexes never
		// shift.
		ac sequence = (ac) template.decode(tag, inputstream);
		CertEntry certentry = (CertEntry) sequence.a(0);
		org.mozilla.jss.asn1.e choice = (org.mozilla.jss.asn1.e) sequence.a(1);
		// the tag number of the choice selects the content type
		if (choice.getTag().a() == 0L)
			content = (Tag0Type) Tag0Type.getTemplate().decode(choice.getTag(),
					new ByteArrayInputStream(choice.a()));
		else if (choice.getTag().a() == 1L)
			content = (Tag1Type) Tag1Type.getTemplate().decode(choice.getTag(),
					new ByteArrayInputStream(choice.a()));
		else if (choice.getTag().a() == 2L)
			content = (ExtensionTemplate) ExtensionTemplate.getTemplate()
					.decode(choice.getTag(), new ByteArrayInputStream(choice.a()));
		// When the choice tag is not 0, 1 or 2, content stays null and is passed on as null.
		am change = (am) sequence
					.a(2);
		i tmp = sequence.a(3);
		am revocationInfos= null;
		// Field 3 is explicitly tagged, so the inner value is unwrapped from its tagged wrapper.
		if (tmp != null)
			revocationInfos= (am) ((J) tmp).a();
		SignedData2 signedData = new SignedData2(certentry, content,
				change, revocationInfos);
		i tmp1 = sequence.a(4);
		// Certificates are set only when the [1] field was present; otherwise the setter is never
		// called.
		if (tmp1 != null)
			signedData.setCertificates((ac) ((J) tmp1).a());
		return signedData;
	}

}
