package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.l;

import pl.com.galmelix.asn1.AlgorithmId;

public class HeaderDecoder implements h {

	private aa tagTable = new aa();


	public HeaderDecoder() {
		tagTable.a(new Z(AlgorithmId.getTemplate()));
		tagTable.a(new P());

		tagTable.b(new l());
	}


	@Override
	public boolean a(ai tag) {
		return Header.TAG.equals(tag);
	}


	@Override
	public j a(InputStream is) throws IOException, InvalidBERException {
		return a(Header.TAG, is);
	}


	@Override
	public j a(ai tag, InputStream is) throws IOException, InvalidBERException {
		ad sequence = (ad)tagTable.a(tag, is);

		k options = null;
		int[] flags = ResponseHeader.getFlags();
		if ((flags == null) ||
				(sequence.a(2) != null)) {
			options = (k)sequence.a(2);
		}
		Header localHeader = new Header((ad)sequence.a(0), (ay)sequence.a(1), options);

		return localHeader;
	}
}
