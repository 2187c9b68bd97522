/*
 * Decodes a BER SEQUENCE into a TbsData value while keeping its exact original bytes. The
 * constructor builds one reusable SEQUENCE template of five elements: an optional [0]-wrapped
 * version, a generic element for the content, a GeneralizedTime, a SEQUENCE OF SignedData2, and an
 * optional [1]-wrapped SEQUENCE OF Extension. decode reads the whole element once and re-decodes
 * those bytes through the template. It then turns each element into an argument for TbsData's
 * constructor and stores the raw bytes on the result.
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
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

public class SignedDataDecoder implements ASN1Template {

	/**
	 * The order in which elements are added fixes the indexes 0 to 4 that decode later reads back
	 * with elementAt.
	 */
	private SEQUENCE.Template tagDecoder = new SEQUENCE.Template();

	public SignedDataDecoder() {
		tagDecoder.addOptionalElement(new EXPLICIT.Template(
				new Tag(0L), new INTEGER.Template()));
		tagDecoder.addElement(new ANY.Template());
		tagDecoder.addElement(new GeneralizedTime.Template());
		tagDecoder.addElement(new SEQUENCE.OF_Template(SignedData2
				.getDecoder()));
		tagDecoder.addOptionalElement(new EXPLICIT.Template(
				new Tag(1L), new SEQUENCE.OF_Template(Extension.getTemplate())));
	}

	@Override
	public boolean tagMatch(Tag arg0) {
		return TbsData.getSequenceTag().equals(arg0);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException,
			IOException {
		return decode(TbsData.getSequenceTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
			IOException {
		byte[] encodedContent = null;
		
		// keep the raw encoding of the whole structure, then decode those same bytes
		// The bytes are read once as a generic element, to capture the raw encoding, and the
		// template then decodes them again from memory.
		ANY rawContent = (ANY) new ANY.Template().decode(istream);

		encodedContent = rawContent.getEncoded();
		// Passing the given tag lets the template accept an implicitly tagged sequence; the
		// one-argument decode supplies the plain SEQUENCE tag.
		SEQUENCE seq = (SEQUENCE) tagDecoder.decode(tag,
				new ByteArrayInputStream(encodedContent));
		INTEGER version = TbsData.getDefaultVersion();
		// An absent optional element comes back as null, which leaves the default version in
		// place.
		EXPLICIT versionItem = (EXPLICIT) seq.elementAt(0);
		if (versionItem != null) {
			if (versionItem.getTag().getNum() == 0L) {
				version = (INTEGER) versionItem.getContent();
			}

		}
		ContentInfo2 content = null;
		// Tag number 1 selects DataContent and 2 selects EncryptedContent, each re-decoding the
		// element's own bytes under that tag; any other number leaves content null.
		ANY contentItem = (ANY) seq.elementAt(1);
		if (contentItem.getTag().getNum() == 1L) {
			content = (DataContent) DataContent.getDecoder()
					.decode(contentItem.getTag(),
							new ByteArrayInputStream(contentItem.getEncoded()));
		} else if (contentItem.getTag().getNum() == 2L) {
			content = (EncryptedContent) EncryptedContent.getDecoder()
					.decode(contentItem.getTag(),
							new ByteArrayInputStream(contentItem.getEncoded()));
		}
		GeneralizedTime algorithm = (GeneralizedTime) seq.elementAt(2);
		SEQUENCE infoSeq = (SEQUENCE) seq.elementAt(3);
		SignedData2[] infos = null;
		// An empty or absent list leaves infos null, which TbsData counts as zero infos.
		if (infoSeq != null && infoSeq.size() > 0) {
			infos = new SignedData2[infoSeq.size()];
			for (int i = 0; i < infoSeq.size(); i++) {
				infos[i] = (SignedData2) infoSeq
						.elementAt(i);
			}
		}
		EXPLICIT certificateSeq = (EXPLICIT) seq.elementAt(4);
		Extension[] certificates = null;
		// When the [1] wrapper is absent, the certificates array stays null.
		if (certificateSeq != null) {
			SEQUENCE certificatesSeq = (SEQUENCE) certificateSeq.getContent();
			certificates = new Extension[certificatesSeq.size()];
			for (int i = 0; i < certificates.length; i++) {
				certificates[i] = (Extension) certificatesSeq
						.elementAt(i);
			}
		}
		
		TbsData value = new TbsData(version, content, algorithm, infos,
				certificates);
		
		// This holds the raw bytes captured above.
		value.encoded = encodedContent;
		return value;

	}
}
