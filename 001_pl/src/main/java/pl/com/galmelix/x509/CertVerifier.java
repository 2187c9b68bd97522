package pl.com.galmelix.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.CrlStructure;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.CRLRevocationInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.OCSPRevocationInfo;
import pl.com.galmelix.localstore.RevocationInformation;

/**
 * Checks a certificate at a given date: builds its path to a self-signed certificate of the local
 * store and validates it with the JDK's PKIX CertPathValidator, revocation checked against the CRLs
 * and OCSP responses the local store holds for the issuing CAs (nothing is fetched from the network).
 * The certificates and revocation data used are kept for the signature's validation data.
 */
public class CertVerifier {

	/** No path from the certificate to a trusted (self-signed) certificate of the local store. */
	public static final int PATH_NOT_FOUND = 1038;
	/** The path was found but does not validate (signature, validity, constraints, revocation data). */
	public static final int PATH_INVALID = 1039;
	/** A certificate of the path is revoked. */
	public static final int REVOKED = 1040;

	private final VerifyingProperties properties;
	private final IPublicProvider publicProvider;
	private Date verifyingDate;
	private final VerifyingResultWrapper verifyingResult;

	/**
	 * Both lists are replaced only when verifyCertificate succeeds. A failed call leaves the lists
	 * of the last successful one.
	 */
	private ArrayList<Certificate> certificateValues = new ArrayList<Certificate>();
	private ArrayList<RevocationInformation> revocationInfos = new ArrayList<RevocationInformation>();

	public CertVerifier(VerifyingProperties properties, IPublicProvider publicProvider, Date verifyingDate,
			VerifyingResultWrapper verifyingResult) {
		this.properties = properties;
		this.publicProvider = publicProvider;
		this.verifyingDate = verifyingDate;
		this.verifyingResult = verifyingResult;
	}

	public IPublicProvider getPublicProvider() {
		return publicProvider;
	}

	public void setVerifyingDate(Date verifyingDate) {
		this.verifyingDate = verifyingDate;
	}

	/** The certificates of the last path checked, the certificate first. */
	public ArrayList<Certificate> getCertificateValues() {
		// The list itself is returned, so changes made by the caller reach this verifier. The
		// trust anchor comes last.
		return certificateValues;
	}

	/** The revocation data used for the last path checked. */
	public ArrayList<RevocationInformation> getRevocationInfos() {
		return revocationInfos;
	}

	/** Whether the certificate is within its validity period at the date. */
	public static boolean checkCertificateValidity(Certificate certificate, Date date) {
		try {
			// A null date checks against the present moment.
			toX509(certificate).checkValidity(date == null ? new Date() : date);
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	/**
	 * Whether a certificate can have made a signature at the verifying date: within its validity
	 * period and, when it has a key usage extension, allowed digitalSignature or nonRepudiation.
	 */
	public boolean validateSigningCertificate(Certificate certificate) {
		X509Certificate x509;
		try {
			x509 = toX509(certificate);
			x509.checkValidity(currentDate());
		} catch (CertificateException e) {
			return false;
		}
		boolean[] keyUsage = x509.getKeyUsage();
		// Key usage bits 0 and 1 are digitalSignature and nonRepudiation. A certificate without
		// the extension passes.
		return keyUsage == null || keyUsage[0] || keyUsage[1];
	}

	/**
	 * Builds the path of a certificate from the CA certificates of the local store (the one given,
	 * else the verifying properties' one) and validates it at the verifying date.
	 *
	 * @param certificate the certificate to check
	 * @param checkRevocation whether the revocation status of the path's certificates is checked
	 * @param level the caller's kind of check (1 signer, 4 time-stamping authority); the same checks apply
	 * @param localStore the store of CA certificates and their revocation data; null for the properties' store
	 * @throws X509ValidationException when no path is found or it doesn't validate
	 */
	public void verifyCertificate(Certificate certificate, boolean checkRevocation, int level, LocalStore localStore)
			throws X509ValidationException {
		// The given store wins over the properties' store. With neither, the check fails below
		// with PATH_NOT_FOUND.
		LocalStore store = localStore != null ? localStore
				: (properties != null ? properties.getLocalStore() : null);
		Date date = currentDate();
		X509Certificate target;
		try {
			target = toX509(certificate);
		} catch (CertificateException e) {
			throw new X509ValidationException(e.getMessage(), PATH_INVALID, e);
		}

		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		List<Object> storeContent = new ArrayList<Object>();
		Map<X509Certificate, CACert> caByCert = new HashMap<X509Certificate, CACert>();
		if (store != null && store.getElements() != null) {
			for (CACert ca : store.getElements()) {
				X509Certificate caCert;
				try {
					caCert = toX509(ca.getX509Certificate());
				} catch (CertificateException e) {
					// A store certificate that does not parse is skipped rather than failing the
					// whole check.
					continue;
				}
				caByCert.put(caCert, ca);
				// Only self-signed certificates become trust anchors. The others are offered to
				// the builder as intermediates only.
				if (isSelfSigned(caCert)) {
					anchors.add(new TrustAnchor(caCert, null));
				} else {
					storeContent.add(caCert);
				}
			}
		}
		// Without anchors, PKIXBuilderParameters would throw InvalidAlgorithmParameterException.
		// Failing here reports PATH_NOT_FOUND instead of PATH_INVALID.
		if (anchors.isEmpty()) {
			throw new X509ValidationException("No trusted certificate in the local store for "
					+ target.getSubjectX500Principal().getName(), PATH_NOT_FOUND);
		}

		try {
			// the path, without revocation
			X509CertSelector selector = new X509CertSelector();
			selector.setCertificate(target);
			PKIXBuilderParameters buildParams = new PKIXBuilderParameters(anchors, selector);
			buildParams.setDate(date);
			// Revocation is off while building, so that missing revocation data does not hide the
			// path. Revocation is checked in the validation below.
			buildParams.setRevocationEnabled(false);
			List<Object> buildContent = new ArrayList<Object>(storeContent);
			// The selector finds the target only among the stores' certificates, so it is added to
			// the store.
			buildContent.add(target);
			buildParams.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(buildContent)));
			PKIXCertPathBuilderResult built;
			try {
				built = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(buildParams);
			} catch (CertPathBuilderException e) {
				throw new X509ValidationException("No certification path for "
						+ target.getSubjectX500Principal().getName() + ": " + e.getMessage(), PATH_NOT_FOUND, e);
			}
			CertPath path = built.getCertPath();
			// The anchor is not in the path's certificate list. It is kept apart to be the issuer
			// of the last certificate and the last of the kept values.
			X509Certificate anchor = built.getTrustAnchor().getTrustedCert();

			// the revocation data held for each issuer of the path
			@SuppressWarnings("unchecked")
			List<X509Certificate> pathCerts = (List<X509Certificate>) path.getCertificates();
			ArrayList<RevocationInformation> used = new ArrayList<RevocationInformation>();
			List<X509CRL> crls = new ArrayList<X509CRL>();
			Map<X509Certificate, byte[]> ocspResponses = new HashMap<X509Certificate, byte[]>();
			for (int i = 0; i < pathCerts.size(); i++) {
				// Each certificate is issued by the next one in the path, and the last one by the
				// anchor.
				X509Certificate issuer = i + 1 < pathCerts.size() ? pathCerts.get(i + 1) : anchor;
				CACert issuerCa = caByCert.get(issuer);
				if (issuerCa == null) {
					// Without a store entry for the issuer there is no revocation data to offer.
					// The certificate is left to the validator as it is.
					continue;
				}
				RevocationInformation info = issuerCa.getRevocationInformation(fromX509(pathCerts.get(i)), null);
				if (info instanceof CRLRevocationInfo) {
					CRLRevocationInfo crlInfo = (CRLRevocationInfo) info;
					List<CrlStructure> all = new ArrayList<CrlStructure>();
					if (crlInfo.getCurrentCrl() != null) {
						all.add(crlInfo.getCurrentCrl());
					}
					all.addAll(crlInfo.getHistoricalCRLs());
					// The current CRL and all historical ones go to the validator, which uses
					// those that apply at the date.
					for (CrlStructure crl : all) {
						crls.add(crl.getX509CRL());
					}
					// The CRL recorded as used is the current one, else the first historical one.
					crlInfo.setCrlUsedToVerify(crlInfo.getCurrentCrl() != null ? crlInfo.getCurrentCrl()
							: (all.isEmpty() ? null : all.get(0)));
					used.add(crlInfo);
				} else if (info instanceof OCSPRevocationInfo) {
					// Responses are keyed by the certificate they are about, as setOcspResponses
					// expects.
					ocspResponses.put(pathCerts.get(i), ((OCSPRevocationInfo) info).getEncoded());
					used.add(info);
				}
			}

			// validation, revocation included
			CertPathValidator validator = CertPathValidator.getInstance("PKIX");
			// Only the anchor the builder chose is trusted here, so the path is validated to the
			// same root it was built to.
			PKIXParameters params = new PKIXParameters(Collections.singleton(built.getTrustAnchor()));
			params.setDate(date);
			List<Object> crlContent = new ArrayList<Object>(crls);
			params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(crlContent)));
			if (checkRevocation) {
				// getRevocationChecker() gives a new checker on each call. Adding it as a path
				// checker makes it replace the default revocation checking.
				PKIXRevocationChecker checker = (PKIXRevocationChecker) validator.getRevocationChecker();
				if (ocspResponses.isEmpty()) {
					// Without OCSP responses, only the stored CRLs are checked. NO_FALLBACK keeps
					// the checker from trying OCSP.
					checker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.PREFER_CRLS,
							PKIXRevocationChecker.Option.NO_FALLBACK));
				} else {
					// With responses given, the checker keeps its default options, preferring OCSP
					// and falling back to CRLs.
					checker.setOcspResponses(ocspResponses);
				}
				params.addCertPathChecker(checker);
			} else {
				// Without this, the default revocation checking would still run against the CRL
				// store.
				params.setRevocationEnabled(false);
			}
			try {
				validator.validate(path, params);
			} catch (CertPathValidatorException e) {
				// Only the REVOKED reason maps to REVOKED. Expiry, a bad signature or an unknown
				// revocation status all give PATH_INVALID.
				int code = e.getReason() == CertPathValidatorException.BasicReason.REVOKED ? REVOKED : PATH_INVALID;
				throw new X509ValidationException(e.getMessage(), code, e);
			}

			ArrayList<Certificate> values = new ArrayList<Certificate>();
			for (X509Certificate c : pathCerts) {
				values.add(fromX509(c));
			}
			values.add(fromX509(anchor));
			this.certificateValues = values;
			// Revocation data is kept only when it was checked, so an unchecked path adds none to
			// the validation data.
			this.revocationInfos = checkRevocation ? used : new ArrayList<RevocationInformation>();
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException
				| InvalidBERException | IOException e) {
			throw new X509ValidationException(e.getMessage(), PATH_INVALID, e);
		}
	}

	/**
	 * The date set on this verifier comes first, then the properties' date, then the present
	 * moment.
	 */
	private Date currentDate() {
		if (verifyingDate != null) {
			return verifyingDate;
		}
		if (properties != null && properties.getVerifyingDate() != null) {
			return properties.getVerifyingDate();
		}
		return new Date();
	}

	private static boolean isSelfSigned(X509Certificate cert) {
		// A matching name is not enough: the signature must also verify with the certificate's own
		// key. Any failure, such as an unsupported algorithm, counts as not self-signed.
		if (!cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
			return false;
		}
		try {
			cert.verify(cert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The JSS certificate is re-encoded and parsed by the JDK factory, so the JDK's PKIX classes
	 * can use it.
	 */
	private static X509Certificate toX509(Certificate certificate) throws CertificateException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			certificate.encode(out);
		} catch (IOException e) {
			throw new CertificateException(e.getMessage(), e);
		}
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(out.toByteArray()));
	}

	private static Certificate fromX509(X509Certificate certificate)
			throws CertificateException, InvalidBERException, IOException {
		return (Certificate) Certificate.getTemplate().decode(new ByteArrayInputStream(certificate.getEncoded()));
	}
}
