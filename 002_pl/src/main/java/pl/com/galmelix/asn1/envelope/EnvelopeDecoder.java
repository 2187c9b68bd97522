package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.asn1.PayloadItemDecoder;

public class EnvelopeDecoder implements h {

	private aa tagTable = new aa();

	public EnvelopeDecoder() {
		tagTable.b(new ai(0L), new HeaderDecoder());
		tagTable.b(new ai(1L), new Z(new PayloadItemDecoder()));
		tagTable.b(new ai(2L), new TrailerDecoder());
	}

	@Override
	public boolean a(ai tag) {
		return Envelope.TAG.equals(tag);
	}

	@Override
	public j a(InputStream is) throws IOException, InvalidBERException {
		return a(Envelope.TAG, is);
	}

	@Override
	public j a(ai tag, InputStream is) throws IOException, InvalidBERException {
		ad sequence = (ad)tagTable.a(tag, is);
		int[] flags = ResponseHeader.getFlags();
		Header header = null;
		if ((flags == null) ||
				(sequence.a(0) != null)) {
			header = (Header)sequence.a(0);
		}
		ad payload = null;
		if ((flags == null) ||
				(sequence.a(1) != null)) {
			payload = (ad)sequence.a(1);
		}
		Trailer trailer = null;
		if ((flags == null) ||
				(sequence.a(2) != null)) {
			trailer = (Trailer)sequence.a(2);
		}
		return new Envelope(header, payload, trailer);
	}
}
