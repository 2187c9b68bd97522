/*
 * Holds an RFC 3161 time-stamp response and extracts its TSTInfo. Template decodes the status and
 * the optional token. getSignedData interprets the token's ContentInfo as SignedData.
 * decodeTstInfo unwraps that SignedData's encapsulated content to an OCTET STRING and decodes its
 * bytes with TSTInfo's template. encode writes the status, then the token, and leaves the token
 * out when it is null.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

/**
 * RFC 3161 TimeStampResp ::= SEQUENCE { status PKIStatusInfo, timeStampToken TimeStampToken (ContentInfo) OPTIONAL }
 */
public class TimeStampResp implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	private final PKIStatusInfo status;
	private final ContentInfo timeStampToken;

	public TimeStampResp(PKIStatusInfo status, ContentInfo timeStampToken) {
		this.status = status;
		this.timeStampToken = timeStampToken;
	}

	public PKIStatusInfo getStatus() {
		return status;
	}

	/** The token (a ContentInfo with SignedData), or null when the server granted none. */
	public ContentInfo getTimeStampToken() {
		return timeStampToken;
	}

	/**
	 * Returns null when no token was granted. The interpreted content is cast, so a token whose
	 * content is not SignedData throws ClassCastException.
	 */
	public SignedData getSignedData() throws InvalidBERException {
		return timeStampToken == null ? null : (SignedData) timeStampToken.getInterpretedContent();
	}

	/**
	 * This needs a token. With none, getSignedData yields null and that null is passed to
	 * decodeTstInfo, which dereferences it.
	 */
	public TSTInfo getTstInfo() throws InvalidBERException, IOException {
		return decodeTstInfo(getSignedData());
	}

	/** The TSTInfo carried as the encapsulated content of a time-stamp token's SignedData. */
	public static TSTInfo decodeTstInfo(SignedData signedData) throws InvalidBERException, IOException {
		ASN1Value value = signedData.getContentInfo().getInterpretedContent();
		// content type id-ct-TSTInfo is not one ContentInfo interprets: it comes as ANY holding the OCTET STRING
		OCTET_STRING content = value instanceof ANY ? (OCTET_STRING) ((ANY) value).decodeWith(OCTET_STRING.getTemplate())
				: (OCTET_STRING) value;
		// The OCTET STRING's bytes are a complete DER TSTInfo, decoded under its universal
		// SEQUENCE tag.
		return (TSTInfo) TSTInfo.getTemplate().decode(new ByteArrayInputStream(content.toByteArray()));
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(status);
		// The token is OPTIONAL, so a null token is left out and only the status is written.
		if (timeStampToken != null) {
			seq.addElement(timeStampToken);
		}
		seq.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		private final SEQUENCE.Template seqt;

		public Template() {
			seqt = new SEQUENCE.Template();
			seqt.addElement(PKIStatusInfo.getTemplate());
			// The token may be absent, as when the server refuses and sends only a status.
			seqt.addOptionalElement(ContentInfo.getTemplate());
		}

		@Override
		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			return decode(TAG, istream);
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
			// elementAt(1) is null when the token is absent, so the result's getTimeStampToken
			// returns null.
			return new TimeStampResp((PKIStatusInfo) seq.elementAt(0), (ContentInfo) seq.elementAt(1));
		}
	}
}
