package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

/**
 * Builds a ReplyBody from a sequence whose indexes 0 to 3 are version, algorithm, items and
 * entries.
 */
public class ReplyBodyTemplate implements h {
	private Z template;

	public ReplyBodyTemplate() {
		template = new Z();
		// Version is optional with a default of zero under tag [0].
		template.a(new K(new ah(0L), new O()), new J(
				new ah(0L),new ax(0L)));
		template.b(new K(new ah(1L), new org.mozilla.jss.asn1.f()));
		template.a(new Y(new CertSequenceDecoder()));
		template.b(new K(new ah(2L), new Y(new org.mozilla.jss.pkix.cert.d())));
	}

	@Override
	public boolean tagMatch(ah tag) {
		return ReplyBody.TAG.equals(tag);
	}

	@Override
	public i decode(InputStream inputstream) throws InvalidBERException,
			IOException {
		return decode(ReplyBody.TAG, inputstream);
	}

	@Override
	public i decode(ah tag, InputStream inputstream)
			throws InvalidBERException, IOException {
		ac sequence = (ac) template
				.decode(tag, inputstream);
		// Starts from the shared default so a missing version keeps identity with ReplyBody's
		// default and is left out again on re-encode.
		ax version = ReplyBody
				.getDefaultVersion();
		J versionField = (J) sequence.a(0);
		if (versionField != null)
			version = (ax) versionField.a();
		org.mozilla.jss.asn1.e algorithm = null;
		J algorithmField = (J) sequence.a(1);
		if (algorithmField != null)
			algorithm = (org.mozilla.jss.asn1.e) algorithmField.a();
		// Items have no tag and are read directly; the other three arrive wrapped in tags.
		ac items = (ac) sequence
				.a(2);
		ac entries = null;
		J entriesField = (J) sequence.a(3);
		if (entriesField != null)
			entries = (ac) ((J) entriesField)
					.a();
		ReplyBody replybody = new ReplyBody(version, algorithm,
				items, entries);
		return replybody;
	}

}
