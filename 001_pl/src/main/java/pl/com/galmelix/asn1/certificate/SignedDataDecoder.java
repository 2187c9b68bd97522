package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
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
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.ax;

public class SignedDataDecoder implements org.mozilla.jss.asn1.h {

	private Z tagDecoder = new Z();

	public SignedDataDecoder() {
		// The templates follow the element order written by TbsData.encode. The seq.a(0) to
		// seq.a(4) lookups below depend on this order, and absent optional elements come back as
		// null.
		tagDecoder.b(new K(
				new ah(0L), new O()));
		tagDecoder.a(new org.mozilla.jss.asn1.f());
		tagDecoder.a(new ap());
		tagDecoder.a(new Y(SignedData2
				.getDecoder()));
		tagDecoder.b(new K(
				new ah(1L), new Y(org.mozilla.jss.pkix.cert.a.d())));
	}

	@Override
	public boolean tagMatch(ah arg0) {
		return TbsData.getSequenceTag().equals(arg0);
	}

	@Override
	public org.mozilla.jss.asn1.i decode(InputStream istream) throws InvalidBERException,
			IOException {
		return decode(TbsData.getSequenceTag(), istream);
	}

	@Override
	public org.mozilla.jss.asn1.i decode(ah tag, InputStream istream) throws InvalidBERException,
			IOException {
		byte[] encodedContent = null;
		
		// keep the raw encoding of the whole structure, then rewind for the real decoding
		try {

			// The mark lets the same bytes be read twice: first as a generic element, to capture
			// the raw encoding, then by the template after reset.
			istream.mark(30);
			org.mozilla.jss.asn1.e content = (org.mozilla.jss.asn1.e) new org.mozilla.jss.asn1.f().decode(istream);

			encodedContent = content.a();
			istream.reset();
		}
		catch(Exception e) { e.printStackTrace(); }		
		ac seq = (ac) tagDecoder.decode(tag, istream);
		ax version = TbsData.getDefaultVersion();
		J versionItem = (J) seq.a(0);
		if (versionItem != null) {
			if (versionItem.getTag().a() == 0L) {
				version = (ax) versionItem.a();
			}

		}
		ContentInfo2 content = null;
		org.mozilla.jss.asn1.e contentItem = (org.mozilla.jss.asn1.e) seq.a(1);
		// Tag [1] selects DataContent and tag [2] selects EncryptedContent. Any other tag leaves
		// content null. The inner bytes are decoded again under the tag they carried.
		if (contentItem.getTag().a() == 1L) {
			content = (DataContent) DataContent.getDecoder()
					.decode(contentItem.getTag(),
							new ByteArrayInputStream(contentItem.a()));
		} else if (contentItem.getTag().a() == 2L) {
			content = (EncryptedContent) EncryptedContent.getDecoder()
					.decode(contentItem.getTag(),
							new ByteArrayInputStream(contentItem.a()));
		}
		am algorithm = (am) seq.a(2);
		ac infoSeq = (ac) seq.a(3);
		SignedData2[] infos = null;
		// An absent or empty infos sequence gives null infos, which TbsData reports as a count of
		// zero.
		if (infoSeq != null && infoSeq.a() > 0) {
			infos = new SignedData2[infoSeq.a()];
			for (int i = 0; i < infoSeq.a(); i++) {
				infos[i] = (SignedData2) infoSeq
						.a(i);
			}
		}
		J certificateSeq = (J) seq.a(4);
		org.mozilla.jss.pkix.cert.a[] certificates = null;
		// An absent [1] element leaves certificates null. A present but empty one gives a
		// zero-length array, so encoding writes [1] again.
		if (certificateSeq != null) {
			ac certificatesSeq = (ac) certificateSeq.a();
			certificates = new org.mozilla.jss.pkix.cert.a[certificatesSeq.a()];
			for (int i = 0; i < certificates.length; i++) {
				certificates[i] = (org.mozilla.jss.pkix.cert.a) certificatesSeq
						.a(i);
			}
		}
		
		TbsData value = new TbsData(version, content, algorithm, infos,
				certificates);
		
		// This stays null if capturing the raw bytes above threw.
		value.encoded = encodedContent;
		return value;

	}
}
