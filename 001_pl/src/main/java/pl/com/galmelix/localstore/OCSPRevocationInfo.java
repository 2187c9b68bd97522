package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.certificate.ReasonEntry;

/**
 * Revocation data of a certificate given by an OCSP response (RFC 6960).
 */
public class OCSPRevocationInfo implements RevocationInformation {

	private final ReasonEntry ocspResponse;
	private final byte[] encoded;

	/**
	 * The encoding is made once here, so getEncoded and the time getters all read the same bytes.
	 */
	public OCSPRevocationInfo(ReasonEntry ocspResponse) throws IOException {
		this.ocspResponse = ocspResponse;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ocspResponse.encode(out);
		this.encoded = out.toByteArray();
	}

	public OCSPRevocationInfo(byte[] encoded) throws InvalidBERException, IOException {
		// Stored as a copy, so later changes to the caller's array don't alter what getEncoded and
		// the time getters see.
		this.encoded = encoded.clone();
		this.ocspResponse = (ReasonEntry) ReasonEntry.getTemplate().decode(new ByteArrayInputStream(encoded));
	}

	public ReasonEntry getOcspResponse() {
		return ocspResponse;
	}

	/** The DER encoding of the whole OCSP response. */
	public byte[] getEncoded() {
		// A copy each time, so callers can't change the stored encoding.
		return encoded.clone();
	}

	/** When the responder produced the response; null when it holds no basic response. */
	public GeneralizedTime getProducedAt() {
		try {
			// The bytes are parsed again on every call; any response object other than a basic
			// response yields null.
			Object response = new OCSPResp(encoded).getResponseObject();
			if (response instanceof BasicOCSPResp) {
				return new GeneralizedTime(((BasicOCSPResp) response).getProducedAt());
			}
		} catch (IOException | OCSPException e) {
			// a response that can't be read has no production time
		}
		return null;
	}

	/**
	 * The earliest nextUpdate of the response's single responses (until when the response may be
	 * used); null when it has none.
	 */
	public GeneralizedTime getMinNextUpdate() {
		try {
			Object response = new OCSPResp(encoded).getResponseObject();
			if (response instanceof BasicOCSPResp) {
				Date min = null;
				for (SingleResp single : ((BasicOCSPResp) response).getResponses()) {
					// Single responses without nextUpdate are skipped; nextUpdates of 10:00 and
					// 09:00 give 09:00.
					if (single.getNextUpdate() != null && (min == null || single.getNextUpdate().before(min))) {
						min = single.getNextUpdate();
					}
				}
				return min == null ? null : new GeneralizedTime(min);
			}
		} catch (IOException | OCSPException e) {
			// a response that can't be read has no next update
		}
		return null;
	}

	@Override
	public RevocationType getRevocationType() {
		return RevocationType.OCSP;
	}
}
