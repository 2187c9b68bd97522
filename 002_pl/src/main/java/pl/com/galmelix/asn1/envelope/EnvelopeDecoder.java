/*
 * Decodes a SEQUENCE whose three components are each optional and context-tagged [0], [1] and [2]
 * into an Envelope holding a header, a list of payload items and a trailer. Each of those parts is
 * null when its tag is missing from the input.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.PayloadItemDecoder;

public class EnvelopeDecoder implements ASN1Template {

	private SEQUENCE.Template tagTable = new SEQUENCE.Template();

	public EnvelopeDecoder() {
		tagTable.addOptionalElement(new Tag(0L), new HeaderDecoder());
		tagTable.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new PayloadItemDecoder()));
		tagTable.addOptionalElement(new Tag(2L), new TrailerDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Envelope.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
		return decode(Envelope.TAG, is);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE)tagTable.decode(tag, is);
		int[] flags = ResponseHeader.getFlags();
		Header header = null;
		// With null flags each position is copied as it stands. Otherwise it is copied only when
		// non-null, so an absent part ends up null on both paths.
		if ((flags == null) ||
				(sequence.elementAt(0) != null)) {
			header = (Header)sequence.elementAt(0);
		}
		SEQUENCE payload = null;
		if ((flags == null) ||
				(sequence.elementAt(1) != null)) {
			payload = (SEQUENCE)sequence.elementAt(1);
		}
		Trailer trailer = null;
		if ((flags == null) ||
				(sequence.elementAt(2) != null)) {
			trailer = (Trailer)sequence.elementAt(2);
		}
		// The Envelope constructor also reads ResponseHeader's flags to decide which parts it
		// stores and adds to its encoding container.
		return new Envelope(header, payload, trailer);
	}
}
