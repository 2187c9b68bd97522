package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;
import pl.com.galmelix.asn1.certificate.CertEntry;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * ASN.1 and certificate helpers of the engine: decoding and encoding, and the properties of a
 * certificate read from its names and extensions (ETSI EN 319 412-5 QcStatements).
 */
public class ASN1Utils {

	/** id-pe-qcStatements */
	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";
	/** id-etsi-qcs-QcCompliance: the certificate is qualified */
	private static final String QC_COMPLIANCE = "0.4.0.1862.1.1";
	/** id-etsi-qcs-QcSSCD: the private key is in a qualified signature creation device */
	private static final String QC_SSCD = "0.4.0.1862.1.4";
	/** id-etsi-qcs-QcType */
	private static final String QC_TYPE = "0.4.0.1862.1.6";
	/** id-etsi-qct-eseal */
	private static final String QC_TYPE_ESEAL = "0.4.0.1862.1.6.2";
	/** id-signingTime (PKCS #9) */
	private static final OBJECT_IDENTIFIER SIGNING_TIME = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5");

	/** Critical extensions a certificate path check understands; any other critical one is invalid. */
	private static final Set<String> KNOWN_CRITICAL = new HashSet<String>(Arrays.asList(
			"2.5.29.15", "2.5.29.17", "2.5.29.19", "2.5.29.30", "2.5.29.32", "2.5.29.33", "2.5.29.36",
			"2.5.29.37", "2.5.29.54", QC_STATEMENTS));

	public static ASN1Value decode(ASN1Template template, byte[] encoded) throws InvalidBERException {
		return decode(template, new ByteArrayInputStream(encoded));
	}

	public static ASN1Value decode(ASN1Template template, InputStream in) throws InvalidBERException {
		try {
			return template.decode(in);
		} catch (IOException e) {
			// Read failures reach callers as InvalidBERException.
			throw new InvalidBERException(e.getMessage());
		}
	}

	/**
	 * ByteArrayOutputStream itself throws no IOException, so any IOException here comes from
	 * value.encode and is rethrown unchecked.
	 */
	public static byte[] encode(ASN1Value value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			value.encode(out);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return out.toByteArray();
	}

	/** Whether the certificate's issuer is its subject and its signature verifies with its own key. */
	public static boolean isSelfSigned(Certificate certificate) {
		// Any failure, whether in parsing, the key or the signature, reads as not self-signed.
		try {
			X509Certificate x509 = toX509(certificate);
			// The names are compared first, so a signature is checked only when issuer and subject
			// are equal.
			if (!x509.getSubjectX500Principal().equals(x509.getIssuerX500Principal())) {
				return false;
			}
			x509.verify(x509.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the certificate's issuer is in Poland (country PL). */
	public static boolean isPolishCertificate(Certificate certificate) {
		// With no C attribute, firstValue gives null and the result is false.
		return "PL".equalsIgnoreCase(firstValue(toX500Name(certificate.getInfo().getIssuer()), BCStyle.C.getId()));
	}

	/**
	 * Whether it is a personal (non-qualified) certificate of the Polish identity card: a subject with
	 * a PESEL number (serialNumber "PNOPL-...", ETSI EN 319 412-1) and no QcCompliance statement.
	 */
	public static boolean isOsobistyCertificate(Certificate certificate) {
		String serial = firstValue(toX500Name(certificate.getInfo().getSubject()), BCStyle.SERIALNUMBER.getId());
		// The prefix is tested after upper-casing, so "pnopl..." matches too.
		return serial != null && serial.toUpperCase().startsWith("PNOPL")
				&& !getQcStatementIds(certificate).contains(QC_COMPLIANCE);
	}

	/** SEAL when the QcType statement says eSeal, SIGNATURES otherwise. */
	public static CertificateUsage getCertificateUsage(Certificate certificate) {
		// A certificate without QcStatements, or with unreadable ones, is SIGNATURES.
		return getQcStatementIds(certificate).contains(QC_TYPE_ESEAL) ? CertificateUsage.SEAL : CertificateUsage.SIGNATURES;
	}

	/** Whether the certificate carries the qualified statement (QcCompliance). */
	public static boolean hasQualifiedStatement(Certificate certificate) {
		return getQcStatementIds(certificate).contains(QC_COMPLIANCE);
	}

	/** Whether the certificate states its key is held in a qualified device (QcSSCD). */
	public static boolean isQualifiedSecureDevice(Certificate certificate) {
		return getQcStatementIds(certificate).contains(QC_SSCD);
	}

	/** The critical extensions of the certificate that are not understood, with a description. */
	public static Map<OBJECT_IDENTIFIER, String> getInvalidExtensions(Certificate certificate) {
		Map<OBJECT_IDENTIFIER, String> result = new LinkedHashMap<OBJECT_IDENTIFIER, String>();
		try {
			// null when the certificate has no extensions at all.
			Set<String> critical = toX509(certificate).getCriticalExtensionOIDs();
			if (critical != null) {
				for (String oid : critical) {
					if (!KNOWN_CRITICAL.contains(oid)) {
						// A certificate the platform cannot parse yields an empty map.
						result.put(new OBJECT_IDENTIFIER(oid), "unsupported critical extension " + oid);
					}
				}
			}
		} catch (CertificateException e) {
			// a certificate that can't be read has no extension to report
		}
		return result;
	}

	/** The value of the first subject attribute of the given type (dotted OID), or null. */
	public static String findCertificateInformation(CertificateInfo info, String oid) {
		if (oid == null) {
			return null;
		}
		return firstValue(toX500Name(info.getSubject()), oid);
	}

	/** The signing time attribute of a signer, or null. */
	public static Date getDate(SignerInfo signerInfo) {
		SET attributes = signerInfo.getAuthenticatedAttributes();
		if (attributes == null) {
			return null;
		}
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.elementAt(i);
			// Only authenticated attributes are searched. A signingTime without values is skipped,
			// and the first one with a value is used.
			if (!SIGNING_TIME.equals(attribute.getType()) || attribute.getValues().size() == 0) {
				continue;
			}
			ASN1Value value = attribute.getValues().elementAt(0);
			try {
				if (value instanceof ANY) {
					ANY any = (ANY) value;
					// A time with any tag other than UTCTime is decoded as GeneralizedTime. If
					// that fails, the method returns null.
					value = UTCTime.TAG.equals(any.getTag()) ? any.decodeWith(UTCTime.getTemplate())
							: any.decodeWith(GeneralizedTime.getTemplate());
				}
				if (value instanceof UTCTime) {
					return ((UTCTime) value).toDate();
				}
				if (value instanceof GeneralizedTime) {
					return ((GeneralizedTime) value).toDate();
				}
			} catch (InvalidBERException e) {
				// A malformed time ends the search with null; later attributes are not tried.
				return null;
			}
		}
		return null;
	}

	/** Readable names of the attributes a CMS signer commonly carries (RFC 5652, 2634, 5035, 3161). */
	private static final Map<String, String> ATTRIBUTE_NAMES = new LinkedHashMap<String, String>();
	static {
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.3", "contentType");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.4", "messageDigest");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.5", "signingTime");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.6", "counterSignature");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.16.2.12", "signingCertificate");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.16.2.47", "signingCertificateV2");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.16.2.14", "timeStampToken");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.16.2.16", "commitmentTypeIndication");
		ATTRIBUTE_NAMES.put("1.2.840.113549.1.9.16.2.15", "signaturePolicyIdentifier");
	}

	/**
	 * The attributes of a signer as name/value pairs: the attribute's name (or its OID) and its first
	 * value (an OID in dotted form, a time, or the hexadecimal DER of anything else).
	 *
	 * @param attributes the signed or unsigned attributes of the signer (a SET of Attribute); null for none
	 * @param signer the signer the attributes belong to
	 */
	public static AttributesWrapper[] getAttributes(SET attributes, SignerInfo signer) {
		if (attributes == null) {
			return new AttributesWrapper[0];
		}
		AttributesWrapper[] result = new AttributesWrapper[attributes.size()];
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.elementAt(i);
			String oid = attribute.getType().toDottedString();
			AttributesWrapper wrapper = new AttributesWrapper();
			wrapper.setName(ATTRIBUTE_NAMES.containsKey(oid) ? ATTRIBUTE_NAMES.get(oid) : oid);
			// An attribute without values shows "", and only the first value is shown.
			wrapper.setValue(attribute.getValues().size() == 0 ? "" : formatValue(attribute.getValues().elementAt(0)));
			result[i] = wrapper;
		}
		return result;
	}

	/** The attributes of a signer as an HTML table, one row per attribute: its name and value. */
	public static void toHtml(SET attributes, HTMLBuilder html) {
		// getAttributes reads nothing from the signer, so null is enough here.
		AttributesWrapper[] wrappers = getAttributes(attributes, null);
		html.openTABLE(new HTMLTableAttributes(0));
		for (AttributesWrapper wrapper : wrappers) {
			html.openTR();
			html.addTD(wrapper.getName(), new HTMLTextAttributes(true));
			html.addTD(wrapper.getValue());
			html.closeTR();
		}
		html.closeTABLE();
	}

	/** A signer's issuer and serial number, written as HTML text. */
	public static void toHtml(IssuerAndSerialNumber issuerAndSerial, HTMLBuilder html) {
		if (issuerAndSerial == null) {
			return;
		}
		html.addText(NameFormat.getRFC2253(issuerAndSerial.getIssuer()));
		html.addBR();
		// The serial is written in uppercase hex without leading zeros: 4096 gives "1000".
		html.addText(issuerAndSerial.getSerialNumber().toString(16).toUpperCase());
	}

	/**
	 * A tag that fails to decode falls through and is shown as the hex of its encoding. For
	 * example, the bytes 04 01 AB give "0401AB".
	 */
	private static String formatValue(ASN1Value value) {
		try {
			if (value instanceof ANY) {
				ANY any = (ANY) value;
				if (OBJECT_IDENTIFIER.TAG.equals(any.getTag())) {
					value = any.decodeWith(OBJECT_IDENTIFIER.getTemplate());
				} else if (UTCTime.TAG.equals(any.getTag())) {
					value = any.decodeWith(UTCTime.getTemplate());
				} else if (GeneralizedTime.TAG.equals(any.getTag())) {
					value = any.decodeWith(GeneralizedTime.getTemplate());
				}
			}
		} catch (InvalidBERException e) {
			// shown as its encoding
		}
		if (value instanceof OBJECT_IDENTIFIER) {
			return ((OBJECT_IDENTIFIER) value).toDottedString();
		}
		if (value instanceof UTCTime) {
			// Date.toString writes the time in the JVM's default time zone.
			return ((UTCTime) value).toDate().toString();
		}
		if (value instanceof GeneralizedTime) {
			return ((GeneralizedTime) value).toDate().toString();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : encode(value)) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Whether the certificate is a qualified one: it carries the qualified statement (QcCompliance) and
	 * its path in the local store reaches a CA marked as a qualifying root or listed on the TSL.
	 * The date is the moment asked about: a certificate not valid then is not qualified.
	 */
	public static QualificationType getQualificationType(Certificate certificate, LocalStore localStore, Date date)
			throws CryptoException, InvalidBERException {
		if (!hasQualifiedStatement(certificate)) {
			return QualificationType.NONQUALIFIED;
		}
		// Both ends are inclusive: only a date strictly before notBefore or after notAfter fails.
		// A null date skips this check.
		if (date != null && (date.before(certificate.getInfo().getNotBefore())
				|| date.after(certificate.getInfo().getNotAfter()))) {
			return QualificationType.NONQUALIFIED;
		}
		Certificate current = certificate;
		// depth runs from 0 to 16, so at most 17 store lookups are made even if the store's
		// issuers form a loop.
		for (int depth = 0; localStore != null && depth <= 16; depth++) {
			CACert caCert = localStore.getCACert(current);
			if (caCert == null) {
				break;
			}
			// A mark on any CA along the path is enough, including the direct issuer.
			if (caCert.isQualifyingRoot() || caCert.isOnTSL()) {
				return QualificationType.QUALIFIED;
			}
			// A self-signed CA is the top of the path, so the walk stops there.
			if (caCert.getX509Certificate() == null || isSelfSigned(caCert.getX509Certificate())) {
				break;
			}
			current = caCert.getX509Certificate();
		}
		return QualificationType.NONQUALIFIED;
	}

	/** The key/certificate description of a certificate, its qualification read through the local store. */
	public static KeyCertInfo createKeyCertInfo(Certificate certificate, LocalStore localStore, Date date)
			throws InvalidBERException, NoSuchFieldException, CryptoException {
		KeyCertInfo info = new KeyCertInfo(certificate);
		if (localStore != null) {
			// A null date means now. Without a store, qualification stays unset.
			info.setQualified(Boolean.valueOf(QualificationType.QUALIFIED.equals(
					getQualificationType(certificate, localStore, date != null ? date : new Date()))));
		}
		return info;
	}

	/** The certificate path: the certificate, then its issuers from the local store up to a self-signed one or the first the store lacks. */
	public static CertificateInfoWrapper[] buildCertPath(Certificate certificate, LocalStore localStore,
			CertificateInfoWrapperFactory factory) throws InvalidBERException, NoSuchFieldException, CryptoException {
		return buildCertPath(certificate, localStore, factory, null);
	}

	/** buildCertPath with each certificate described at the signature time. */
	public static CertificateInfoWrapper[] buildCertPath(Certificate certificate, LocalStore localStore,
			CertificateInfoWrapperFactory factory, Date signatureTime)
			throws InvalidBERException, NoSuchFieldException, CryptoException {
		if (factory == null) {
			factory = new CertificateInfoWrapperFactory();
		}
		List<CertificateInfoWrapper> path = new ArrayList<CertificateInfoWrapper>();
		Certificate current = certificate;
		path.add(factory.createCertificateInfoWrapper(current, localStore, signatureTime));
		// The certificate itself is always included. The loop stops once the path holds 17
		// entries, or at a self-signed certificate, which is included.
		while (localStore != null && !isSelfSigned(current) && path.size() <= 16) {
			CACert caCert = localStore.getCACert(current);
			if (caCert == null || caCert.getX509Certificate() == null) {
				break;
			}
			current = caCert.getX509Certificate();
			path.add(factory.createCertificateInfoWrapper(current, localStore, signatureTime));
		}
		return path.toArray(new CertificateInfoWrapper[path.size()]);
	}

	/** The result wrapper of a time stamp given as a token (ContentInfo). */
	public static TimeStampingResultWrapper createTimeStampingWrapper(ContentInfo token,
			LocalStore localStore, CertificateInfoWrapperFactory factory)
			throws InvalidBERException, IOException, NoSuchFieldException, CryptoException {
		// Only the first SignerInfo is read. The token must carry SignedData, otherwise the cast
		// fails.
		SignedData signedData = (SignedData) token.getInterpretedContent();
		SignerInfo info = (SignerInfo) signedData.getSignerInfos().elementAt(0);
		Certificate signer = getSignerCertificate(signedData, info);
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		wrapper.setTime(TimeStampResp.decodeTstInfo(signedData).getGenTime().toDate());
		wrapper.setResult(0);
		// No path when the token does not carry the signer's certificate.
		wrapper.setCertPath(signer == null ? null : buildCertPath(signer, localStore, factory));
		wrapper.setAttributes(getAttributes(info.getAuthenticatedAttributes(), info));
		wrapper.setSigningCertificate(signer);
		return wrapper;
	}

	/** The result wrapper of an encoded time stamp: a TimeStampResp or a bare token. */
	public static TimeStampingResultWrapper createTimeStampingWrapper(byte[] encoded, LocalStore localStore,
			CertificateInfoWrapperFactory factory) throws InvalidBERException, IOException, NoSuchFieldException, CryptoException {
		ContentInfo token;
		try {
			// The bytes are tried as a full TimeStampResp first. If they do not decode, they are
			// tried as a bare token, and the token's own error is the one thrown.
			token = ((TimeStampResp) decode(TimeStampResp.getTemplate(), encoded)).getTimeStampToken();
		} catch (InvalidBERException e) {
			return createTimeStampingWrapperFromToken(encoded, localStore, factory);
		}
		return createTimeStampingWrapper(token, localStore, factory);
	}

	/** The result wrapper of an encoded time-stamp token (ContentInfo). */
	public static TimeStampingResultWrapper createTimeStampingWrapperFromToken(byte[] token, LocalStore localStore,
			CertificateInfoWrapperFactory factory) throws InvalidBERException, IOException, NoSuchFieldException, CryptoException {
		return createTimeStampingWrapper((ContentInfo) decode(
				ContentInfo.getTemplate(), token), localStore, factory);
	}

	/**
	 * The certificate of a signer, found among the certificates of its SignedData by the signer's
	 * issuer and serial number; null when the SignedData doesn't carry it.
	 */
	public static Certificate getSignerCertificate(SignedData signedData, SignerInfo signer) {
		SET certificates = signedData.getCertificates();
		if (certificates == null) {
			return null;
		}
		// The signer is re-encoded and read with Bouncy Castle to get its SignerIdentifier. A
		// tagged identifier is a subject key identifier, which this lookup does not match.
		SignerIdentifier sid =
				org.bouncycastle.asn1.cms.SignerInfo.getInstance(encode(signer)).getSID();
		if (sid.isTagged()) {
			return null; // identified by subject key identifier
		}
		org.bouncycastle.asn1.cms.IssuerAndSerialNumber ias =
				org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(sid.getId());
		for (int i = 0; i < certificates.size(); i++) {
			ASN1Value element = certificates.elementAt(i);
			// Entries that are neither a CertificateHolder nor a Certificate are skipped.
			Certificate certificate = element instanceof CertificateHolder ? ((CertificateHolder) element).getCertificate()
					: element instanceof Certificate ? (Certificate) element : null;
			if (certificate == null) {
				continue;
			}
			org.bouncycastle.asn1.x509.Certificate c = org.bouncycastle.asn1.x509.Certificate.getInstance(encode(certificate));
			// The issuer is compared as Bouncy Castle names, not as raw bytes.
			if (c.getSerialNumber().equals(ias.getSerialNumber()) && c.getIssuer().equals(ias.getName())) {
				return certificate;
			}
		}
		return null;
	}

	private static X509Certificate toX509(Certificate certificate) throws CertificateException {
		// The certificate goes through the platform's X.509 factory for signature checks and
		// extension lookups. Every call encodes and parses it again.
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(encode(certificate)));
	}

	private static X500Name toX500Name(Name name) {
		return X500Name.getInstance(encode(name));
	}

	private static String firstValue(X500Name name, String oid) {
		// The first RDN that holds the type is taken, in encoding order.
		RDN[] rdns = name.getRDNs(new ASN1ObjectIdentifier(oid));
		if (rdns.length == 0 || rdns[0].getFirst() == null) {
			return null;
		}
		// valueToString escapes RFC 2253 special characters and writes values that are not strings
		// as "#" plus hex. For example, "A,B" comes back as "A\,B".
		return IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	/** The statement ids of the QcStatements extension, and the QcType values (as their ids). */
	private static Set<String> getQcStatementIds(Certificate certificate) {
		Set<String> ids = new HashSet<String>();
		try {
			// getExtensionValue returns the DER of the OCTET STRING that wraps extnValue. It is
			// unwrapped once to reach the statements SEQUENCE.
			byte[] ext = toX509(certificate).getExtensionValue(QC_STATEMENTS);
			if (ext == null) {
				return ids;
			}
			ASN1Sequence statements = ASN1Sequence.getInstance(
					ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
			for (int i = 0; i < statements.size(); i++) {
				QCStatement statement = QCStatement.getInstance(statements.getObjectAt(i));
				ids.add(statement.getStatementId().getId());
				// QcType's statementInfo is a SEQUENCE of type OIDs. They go into the same set as
				// the statement ids, so getCertificateUsage can test for eSeal with contains.
				if (QC_TYPE.equals(statement.getStatementId().getId()) && statement.getStatementInfo() != null) {
					ASN1Sequence types = ASN1Sequence.getInstance(statement.getStatementInfo());
					for (int t = 0; t < types.size(); t++) {
						ids.add(ASN1ObjectIdentifier.getInstance(types.getObjectAt(t)).getId());
					}
				}
			}
		} catch (CertificateException | IOException | IllegalArgumentException e) {
			// no readable statements
		}
		return ids;
	}

	/**
	 * The OCSP CertID (RFC 6960) of a certificate: hashes, with the given algorithm, of its issuer's
	 * name and of the issuer's public key, and its serial number. Null when the algorithm is unknown.
	 */
	public static CertEntry createCertIdentifier(Certificate certificate, AlgorithmIdentifier hashAlgorithm,
			Certificate issuer) {
		MessageDigest digest;
		try {
			// The dotted OID is used as the JCA algorithm name, so a provider must register it as
			// an alias. Otherwise the result is null.
			digest = MessageDigest.getInstance(hashAlgorithm.getOID().toDottedString());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		// digest(byte[]) resets the MessageDigest, so one instance serves both hashes. The name
		// hash is taken over the DER of the issuer name; the key hash over the public key bits
		// only, without their tag and length.
		byte[] nameHash = digest.digest(encode(certificate.getInfo().getIssuer()));
		byte[] keyHash = digest.digest(issuer.getInfo().getSubjectPublicKeyInfo().getSubjectPublicKey().getBits());
		return new CertEntry(hashAlgorithm, new OCTET_STRING(nameHash), new OCTET_STRING(keyHash),
				certificate.getInfo().getSerialNumber());
	}

	/** Whether two OCSP CertIDs name the same certificate: same hash algorithm, hashes and serial number. */
	public static boolean sameCertId(CertEntry first, CertEntry second) {
		// A null on either side never matches, not even two nulls.
		if (first == null || second == null) {
			return false;
		}
		return first.getIssuer().getOID().equals(second.getIssuer().getOID())
				&& Arrays.equals(first.getSerialNumber().toByteArray(), second.getSerialNumber().toByteArray())
				&& Arrays.equals(first.getSignature().toByteArray(), second.getSignature().toByteArray())
				&& first.getExtensions().equals(second.getExtensions());
	}
}
