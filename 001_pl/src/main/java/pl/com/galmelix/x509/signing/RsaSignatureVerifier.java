package pl.com.galmelix.x509.signing;


import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter2;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

/**
 * Verifies a bare signature value (no CMS structure around it: VerifyingAdapter.verifyRSASignature) made over
 * the given data with the signer's certificate, then the certificate as the PKCS#7 verifier does: its path
 * through the local store and its validity and revocation at the verifying date.
 */
public class RsaSignatureVerifier extends VerifyingAdapter2 {

	private CertificateInfoWrapperFactory wrapperFactory = null;

	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory wrapperFactory) {
		this.wrapperFactory = wrapperFactory;
	}

	/**
	 * @param signedData the data that was signed
	 * @param signedDataHash the signed (encrypted) hash of that data: the signature value
	 * @param algorithm the signature algorithm
	 * @param signingCertificate the signer's certificate
	 * @return whether the signature and the certificate verify; when not, getFailCode says why
	 *         (1009 the signature, 1002 the certificate not valid at the verifying date)
	 */
	public boolean verifySignature(byte[] signedData, byte[] signedDataHash, SupportedSignatureAlgorithm algorithm,
			Certificate signingCertificate) throws Exception {
		// The state is reset so that a message or fail code from an earlier call does not carry
		// over.
		onlyImpactMessage = "";
		code = -1;

		// The certificate is recorded before checking, so it is known even when the signature
		// fails.
		recordSigningCertificate(signingCertificate, wrapperFactory);

		if (!publicProvider.verifySignature(signedData, signedDataHash, algorithm, signingCertificate)) {
			// Once the signature value fails, the certificate is not checked.
			code = 1009;
			return false;
		}
		// Crypto-only mode skips the certificate's path, validity and revocation checks.
		if (properties.isPerformOnlyCryptoVerification()) {
			return true;
		}

		// From here the result, and any fail code, come from the certificate checks.
		return verifySigningCertificate(signingCertificate);
	}
}
