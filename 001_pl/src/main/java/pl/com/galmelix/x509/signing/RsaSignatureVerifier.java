package pl.com.galmelix.x509.signing;

import java.util.Date;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter2;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.x509.CertVerifier;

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
		onlyImpactMessage = "";
		code = -1;

		fireBeginAction(3);
		if (verifyingResult != null) {
			if (!properties.isPerformOnlyCryptoVerification()) {
				if (SdkSettings.isUseTSL()) {
					LocalStore.buildFromTSL(properties.getLocalStore(), signingCertificate, properties.getVerifyingDate());
				}
				CertificateInfoWrapper[] certPath = ASN1Utils.buildCertPath(signingCertificate, properties.getLocalStore(),
						wrapperFactory, properties.getVerifyingDate());
				verifyingResult.setCertPath(certPath);
			}
			verifyingResult.setVerifyingLocalStore(properties.getLocalStore());
			verifyingResult.setSigningCertificate(signingCertificate);
		}
		fireEndAction(3);

		if (!publicProvider.verifySignature(signedData, signedDataHash, algorithm, signingCertificate)) {
			code = 1009;
			return false;
		}
		if (properties.isPerformOnlyCryptoVerification()) {
			return true;
		}

		fireBeginAction(4);
		Date time = properties.getVerifyingDate();
		CertVerifier verifier = new CertVerifier(properties, publicProvider, time, verifyingResult);
		verifier.setVerifyingDate(time);
		if (verifyingResult != null) {
			verifyingResult.setTime(time);
		}
		if (!verifier.validateSigningCertificate(signingCertificate)) {
			code = 1002;
			return false;
		}
		verifier.verifyCertificate(signingCertificate, true, 1, null);
		fireEndAction(4);
		return true;
	}
}
