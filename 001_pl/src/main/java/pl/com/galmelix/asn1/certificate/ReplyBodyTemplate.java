/*
 * Decodes the reply body layout that ReplyBody.encode writes: an optional [0] INTEGER version, an
 * optional [1] ANY, a required SEQUENCE OF CertSequence and an optional [2] SEQUENCE OF Extension.
 * decode runs the generic SEQUENCE template, unwraps each EXPLICIT field by position and hands the
 * parts to the ReplyBody constructor.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

public class ReplyBodyTemplate implements ASN1Template {
	private SEQUENCE.Template template;

	public ReplyBodyTemplate() {
		template = new SEQUENCE.Template();
		// The order of these elements fixes the positions 0 to 3 that decode reads back with
		// elementAt.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new ANY.Template()));
		template.addElement(new SEQUENCE.OF_Template(new CertSequenceDecoder()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(new Extension.Template())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return ReplyBody.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream inputstream) throws InvalidBERException,
			IOException {
		return decode(ReplyBody.TAG, inputstream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) template
				.decode(tag, inputstream);
		// Starting from the shared default means an absent [0] field yields the instance that
		// ReplyBody.encode leaves out again when re-encoding.
		INTEGER version = ReplyBody
				.getDefaultVersion();
		EXPLICIT versionField = (EXPLICIT) sequence.elementAt(0);
		// Absent optional elements come back as null at their position, so each tagged field is
		// checked before it is unwrapped.
		if (versionField != null)
			version = (INTEGER) versionField.getContent();
		ANY algorithm = null;
		EXPLICIT algorithmField = (EXPLICIT) sequence.elementAt(1);
		if (algorithmField != null)
			algorithm = (ANY) algorithmField.getContent();
		SEQUENCE items = (SEQUENCE) sequence
				.elementAt(2);
		SEQUENCE entries = null;
		EXPLICIT entriesField = (EXPLICIT) sequence.elementAt(3);
		if (entriesField != null)
			entries = (SEQUENCE) entriesField
					.getContent();
		ReplyBody replybody = new ReplyBody(version, algorithm,
				items, entries);
		return replybody;
	}

}
