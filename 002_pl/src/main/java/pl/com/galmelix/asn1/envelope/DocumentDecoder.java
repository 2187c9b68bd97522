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

import pl.com.galmelix.xml.XmlBase;

public class DocumentDecoder implements h {

	private aa tagTable;

	public DocumentDecoder() {
		tagTable = new aa();

		tagTable.a(new P());
		tagTable.a(new EnvelopeDecoder());
		tagTable.a(new ResponseHeaderDecoder());
		tagTable.a(new org.mozilla.jss.d.c.e());
		tagTable.a(new P());
		tagTable.a(new DateRangeDecoder());
		tagTable.a(new Z(new StringDecoder()));
		tagTable.b(new l());
		tagTable.b(new Z(ad.b_3()));
	}

	@Override
	public boolean a(ai tag) {
		return Certificate.TAG.equals(tag);
	}

	@Override
	public j a(InputStream is) throws InvalidBERException, IOException {
		return a(Certificate.TAG, is);
	}

	@Override
	public j a(ai tag, InputStream is) throws InvalidBERException, IOException {
		int[] flags = ResponseHeader.getFlags();
		ad sequence = (ad)tagTable.a(tag, is);
		ad extensions = null;
		k signatureAlgorithm = null;
		// the optional trailing elements are only examined when the flags are set
		if (flags != null) {
			if (sequence.a_4() > 7) {
				j optional = sequence.a(7);
				if (optional != null) {
					if (optional.a_3().equals(k.d)) {
						signatureAlgorithm = (k)optional;
					} else if (optional.a_3().equals(ad.e)) {
						extensions = (ad)optional;
					}
				}
				if (sequence.a(8) != null) {
					extensions = (ad)sequence.a(8);
				}
			}
		} else {
			extensions = (ad)sequence.a(8);
		}
		Certificate localCertificate = new Certificate((ay)sequence.a(0), (Envelope)sequence.a(1), (ResponseHeader)sequence.a(2), (org.mozilla.jss.d.c.d)sequence.a(3), (ay)sequence.a(4), (DateRange)sequence.a(5), (ad)sequence.a(6), signatureAlgorithm, extensions);
		if (!XmlBase.isLoaded()) {
			ResponseHeader.setFlags(new int[3]);
		}
		return localCertificate;
	}
}
