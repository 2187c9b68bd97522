/*
 * Decodes a SEQUENCE of a RequestType element, an ANY choice, a GeneralizedTime, an optional [0]
 * GeneralizedTime and an optional [1] SEQUENCE OF Extension into a SignedData2. The ANY is decoded
 * a second time with a type-specific template chosen by its tag number. The optional extension
 * sequence is attached through setCertificates after construction.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

public class ReplyMessageTemplate implements ASN1Template {
	private SEQUENCE.Template template;

	public ReplyMessageTemplate() {
		template = new SEQUENCE.Template();
		template.addElement(new RequestType());
		template.addElement(new ANY.Template());
		template.addElement(new GeneralizedTime.Template());
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new Extension.Template())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// Both tag matching and the default decode use the tag from SignedData2.getTag3, so the
		// two stay consistent.
		return SignedData2.getTag3().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream inputstream) throws InvalidBERException,
			IOException {
		return decode(SignedData2.getTag3(), inputstream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws InvalidBERException, IOException {
		// Stays null when the choice tag number is anything other than 0, 1 or 2; no error is
		// raised in that case.
		Choice content = null;
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		CertEntry certentry = (CertEntry) sequence.elementAt(0);
		// Re-decoding from getEncoded under the choice's own tag lets each type-specific template
		// read the element exactly as it appeared in the input.
		ANY choice = (ANY) sequence.elementAt(1);
		// the tag number of the choice selects the content type
		if (choice.getTag().getNum() == 0L)
			content = (Tag0Type) Tag0Type.getTemplate().decode(choice.getTag(),
					new ByteArrayInputStream(choice.getEncoded()));
		else if (choice.getTag().getNum() == 1L)
			content = (Tag1Type) Tag1Type.getDecoder().decode(choice.getTag(),
					new ByteArrayInputStream(choice.getEncoded()));
		else if (choice.getTag().getNum() == 2L)
			content = (ExtensionTemplate) ExtensionTemplate.getTemplate()
					.decode(choice.getTag(), new ByteArrayInputStream(choice.getEncoded()));
		GeneralizedTime change = (GeneralizedTime) sequence
					.elementAt(2);
		// Positions 3 and 4 are the optional tagged fields; each is null when absent and is
		// otherwise unwrapped from its EXPLICIT wrapper.
		ASN1Value tmp = sequence.elementAt(3);
		GeneralizedTime revocationInfos= null;
		if (tmp != null)
			revocationInfos= (GeneralizedTime) ((EXPLICIT) tmp).getContent();
		SignedData2 signedData = new SignedData2(certentry, content,
				change, revocationInfos);
		// The [1] extensions are passed through setCertificates rather than through the
		// constructor.
		ASN1Value tmp1 = sequence.elementAt(4);
		if (tmp1 != null)
			signedData.setCertificates((SEQUENCE) ((EXPLICIT) tmp1).getContent());
		return signedData;
	}

}
