package pl.com.galmelix.util.rsa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Checks RSA signatures ({@value #ALGORITHM}) made with the key of a given certificate.
 */
public class RSAVerifier {

	public static final String ALGORITHM = "SHA256withRSA";

	private final X509Certificate certificate;

	/** @param certificate the signer's X.509 certificate, DER or PEM */
	public RSAVerifier(byte[] certificate) throws GeneralSecurityException {
		ParameterValidator.assertNotNull("certificate", certificate);
		// CertificateFactory reads DER or PEM. Other input throws a CertificateException.
		this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certificate));
	}

	/** True when the signature is the certificate key's signature of the file's content. */
	public boolean verify(File file, byte[] signature) throws IOException, GeneralSecurityException {
		ParameterValidator.assertNotNull("file", file);
		ParameterValidator.assertNotNull("signature", signature);
		// A new Signature is made for each call, because a Signature object holds state while it
		// verifies.
		Signature verifier = Signature.getInstance(ALGORITHM);
		verifier.initVerify(certificate.getPublicKey());
		// The file is streamed in 8 KiB blocks, so large files are never held whole in memory.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				verifier.update(buffer, 0, count);
			}
		} finally {
			// Closed even when reading or updating throws.
			in.close();
		}
		// Returns false for a mismatch. A malformed signature can throw SignatureException.
		return verifier.verify(signature);
	}
}
