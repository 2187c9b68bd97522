package pl.com.galmelix.szafir.ui.dialogs;

import java.io.IOException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * Interface to retrieve certificates and filter them based on their
 * purpose.
 * 
 */
public interface ICertificateManager {

	/**
	 * Reloads certificates.
	 * 
	 * @return True if reload successfull, false if there are no certificates
	 *         installed.
	 * @throws ProviderException
	 * @throws InvalidBERException
	 * @throws IOException
	 */
	boolean reloadCert() throws ProviderException, IOException, InvalidBERException;

	/**
	 * Retrieve all private-key certificates.
	 * 
	 * @return private-key certificates.
	 */
	KeyCertInfo[] getCertificates();

	/**
	 * Retrieve private-key certificates intended for signing purpose.
	 * 
	 * @param requireHighLevelPin
	 *            Filter certificates to only those, which require high-level
	 *            PIN
	 * 
	 * @return private-key certificates for signing.
	 */
	KeyCertInfo[] getCertificatesForSig(boolean requireHighLevelPin);

	/**
	 * Retrieve private-key certificates intended for signing timestamp.
	 * 
	 * @param requireHighLevelPin
	 *            Filter certificates to only those, which require high-level
	 *            PIN
	 * 
	 * @return private-key certificates for signing timestamp.
	 */
	KeyCertInfo[] getCertificatesForTS(boolean requireHighLevelPin);

	/**
	 * Retrieve private-key certificates intended for decryption.
	 * 
	 * @return certificates for decryption.
	 */
	KeyCertInfo[] getCertificatesForDecryption();

	/**
	 * Determine, if given certificate is intended for signing purpose (is
	 * correct for signing and is private-key certificate).
	 * 
	 * @param certInfo
	 *            Certificate to check {@link KeyCertInfo}
	 * @return <code>true</code> if given certificate is for signing purpose, or
	 *         <code>false</code> if not.
	 */
	boolean isCorrectCertificateForSig(KeyCertInfo certInfo);

	/**
	 * Determine, if given certificate is intended for signing timestamp
	 * purpose.
	 * 
	 * @param certInfo
	 *            Certificate to check {@link KeyCertInfo}
	 * @return <code>true</code> if given certificate is for timestamp sign, or
	 *         <code>false</code> if not.
	 */
	boolean isCorrectCertificateForTS(KeyCertInfo certInfo);

	/**
	 * Determine, if given certificate is intended for decryption purpose (is
	 * correct for decryption and is private-key certificate).
	 * 
	 * @param certInfo
	 *            Certificate to check {@link KeyCertInfo}
	 * @return <code>true</code> if given certificate is for decryption purpose,
	 *         or <code>false</code> if not.
	 */
	boolean isCorrectCertificateForDecryption(KeyCertInfo certInfo);
}
