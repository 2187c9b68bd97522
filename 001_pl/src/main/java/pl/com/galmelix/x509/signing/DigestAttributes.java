package pl.com.galmelix.x509.signing;

import java.security.cert.X509CRL;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.esf.CommitmentTypeIndication;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.CrlStructure;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.asn1.types.ContentBundle;
import pl.com.galmelix.asn1.types.PairSequence;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * The ESS signing-certificate attributes of a CMS signer (RFC 2634 SigningCertificate with ESSCertID,
 * RFC 5035 SigningCertificateV2 with ESSCertIDv2): building the certificate identifier and checking
 * it against the signer's certificate.
 */
public class DigestAttributes {

	/** id-ce-cRLNumber */
	private static final String CRL_NUMBER = "2.5.29.20";
	/** id-aa-signingCertificate */
	private static final OBJECT_IDENTIFIER SIGNING_CERTIFICATE = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.12");
	/** id-messageDigest */
	private static final OBJECT_IDENTIFIER MESSAGE_DIGEST = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4");
	/** id-aa-ets-contentTimestamp */
	private static final OBJECT_IDENTIFIER CONTENT_TIMESTAMP = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.20");
	/** id-aa-ets-commitmentType */
	private static final OBJECT_IDENTIFIER COMMITMENT_TYPE = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.16");
	/** id-aa-signingCertificateV2 */
	private static final OBJECT_IDENTIFIER SIGNING_CERTIFICATE_V2 = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.47");

	/** ESSCertID of a certificate: its SHA-1 hash and its issuer (as a directory name) and serial number. */
	public static EssCertId createCertId(Certificate certificate) throws ProviderException {
		// The hash covers the whole encoded certificate, as ESSCertID requires.
		byte[] hash = new PublicProvider().hashMessage(ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);
		return new EssCertId(new OCTET_STRING(hash), issuerSerial(certificate));
	}

	/** ESSCertIDv2 of a certificate: its hash under the given algorithm, issuer and serial number. */
	public static EssCertId createCertId(Certificate certificate, SupportedDigestAlgorithm algorithm)
			throws ProviderException {
		byte[] hash = new PublicProvider().hashMessage(ASN1Util.encode(certificate), algorithm);
		// The hash algorithm's identifier is always written, so a verifier never has to assume
		// one.
		return new EssCertId(new AlgorithmIdentifier(algorithm.getOid()), new OCTET_STRING(hash),
				issuerSerial(certificate));
	}

	/**
	 * Whether the signing-certificate attribute among the signed attributes names the certificate
	 * (the hash of its first ESSCertID / ESSCertIDv2 is the certificate's hash). True when there is
	 * no such attribute.
	 */
	public static boolean verifyCertificateHash(SET authenticatedAttributes, Certificate certificate)
			throws ProviderException {
		if (authenticatedAttributes == null) {
			return true;
		}
		byte[] encoded = ASN1Util.encode(certificate);
		for (int i = 0; i < authenticatedAttributes.size(); i++) {
			Attribute attribute = (Attribute) authenticatedAttributes.elementAt(i);
			// Attributes without values are skipped, and only the first value of each is read.
			if (attribute.getValues().size() == 0) {
				continue;
			}
			byte[] value = ASN1Util.encode(attribute.getValues().elementAt(0));
			if (SIGNING_CERTIFICATE.equals(attribute.getType())) {
				// Only the first ESSCertID is compared, since it names the signer's own
				// certificate. Any later ones name other certificates of its path.
				ESSCertID id = SigningCertificate.getInstance(ASN1Sequence.getInstance(value)).getCerts()[0];
				byte[] hash = new PublicProvider().hashMessage(encoded, SupportedDigestAlgorithm.SHA1);
				// The first signing-certificate attribute found decides the result. Any later
				// attribute of either version is not looked at.
				return Arrays.equals(hash, id.getCertHash());
			}
			if (SIGNING_CERTIFICATE_V2.equals(attribute.getType())) {
				ESSCertIDv2 id = SigningCertificateV2.getInstance(ASN1Sequence.getInstance(value)).getCerts()[0];
				SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm
						.fromOid(id.getHashAlgorithm().getAlgorithm().getId());
				if (algorithm == null) {
					// An unsupported hash algorithm fails the check instead of passing it.
					return false;
				}
				return Arrays.equals(new PublicProvider().hashMessage(encoded, algorithm), id.getCertHash());
			}
		}
		// With neither attribute the check passes, so signatures without one are not rejected
		// here.
		return true;
	}

	/**
	 * The id of a CMS signer by which a counter signature finds it (the signature id the program passes
	 * to SigningAdapter.createCounterSignature): the certificate hash of the first ESSCertID / ESSCertIDv2
	 * of its signing-certificate attribute, as upper-case hex; empty when the signer has no such attribute.
	 */
	public static String getSignerCertHash(SignerInfo signerInfo) {
		SET attributes = signerInfo.getAuthenticatedAttributes();
		// Null attributes give "" as well.
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.elementAt(i);
			if (attribute.getValues().size() == 0) {
				continue;
			}
			byte[] value = ASN1Util.encode(attribute.getValues().elementAt(0));
			if (SIGNING_CERTIFICATE.equals(attribute.getType())) {
				// A malformed attribute is not caught: the parsing exception reaches the caller.
				return ByteArrayUtil.toHexString(SigningCertificate.getInstance(ASN1Sequence.getInstance(value)).getCerts()[0].getCertHash());
			}
			if (SIGNING_CERTIFICATE_V2.equals(attribute.getType())) {
				return ByteArrayUtil.toHexString(SigningCertificateV2.getInstance(ASN1Sequence.getInstance(value)).getCerts()[0].getCertHash());
			}
		}
		return "";
	}

	/**
	 * CrlValidatedID of a CRL (RFC 5126): its SHA-1 hash and its CrlIdentifier (issuer, thisUpdate, the
	 * CRL number when the CRL has one).
	 */
	public static PairSequence createCrlId(CrlStructure crl) throws ProviderException, InvalidBERException {
		byte[] hash = new PublicProvider().hashMessage(crl.getEncoded(), SupportedDigestAlgorithm.SHA1);
		X509CRL x509 = crl.getX509CRL();
		// The issuer's DER encoding from the JDK CRL is decoded into a JSS Name.
		Name issuer = (Name) ASN1Util.decode(Name.getTemplate(), x509.getIssuerX500Principal().getEncoded());
		byte[] number = x509.getExtensionValue(CRL_NUMBER);
		// getExtensionValue wraps the extension value in an OCTET STRING, so it is unwrapped once
		// before the INTEGER is read. A CRL without a number leaves the number out.
		INTEGER crlNumber = number == null ? null
				: new INTEGER(ASN1Integer.getInstance(ASN1OctetString.getInstance(number).getOctets()).getValue());
		return new PairSequence(new ChoiceValue(new OCTET_STRING(hash)),
				new ContentBundle(issuer, new UTCTime(x509.getThisUpdate()), crlNumber));
	}

	/**
	 * The signed attributes of a CMS signer checked against the digest of the signed content: the
	 * messageDigest attribute must hold that digest (else error 1007). The content time stamp and the
	 * commitment type, when present, go to the result (the time stamp's certificate path built from
	 * the verifying local store). Null when the attributes hold.
	 */
	public static VerificationError verify(SET signedAttributes, VerifyingResultWrapper result, byte[] digest,
			VerifyingProperties properties, CertificateInfoWrapperFactory factory) {
		boolean digestFound = false;
		// signedAttributes must not be null here, unlike in verifyCertificateHash.
		for (int i = 0; i < signedAttributes.size(); i++) {
			Attribute attribute = (Attribute) signedAttributes.elementAt(i);
			if (attribute.getValues().size() == 0) {
				continue;
			}
			try {
				byte[] value = ASN1Util.encode(attribute.getValues().elementAt(0));
				if (MESSAGE_DIGEST.equals(attribute.getType())) {
					digestFound = true;
					// A value that is not an OCTET STRING throws, which gives 1007 below.
					byte[] signedDigest = ((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), value)).toByteArray();
					if (!Arrays.equals(signedDigest, digest)) {
						// The first mismatch returns at once, so a content time stamp or
						// commitment type after it does not reach the result.
						return new VerificationError("", 1007);
					}
				} else if (CONTENT_TIMESTAMP.equals(attribute.getType()) && result != null) {
					result.setContentTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromToken(value,
							properties == null ? null : properties.getLocalStore(), factory));
				} else if (COMMITMENT_TYPE.equals(attribute.getType()) && result != null) {
					String oid = CommitmentTypeIndication.getInstance(
							ASN1Sequence.getInstance(value)).getCommitmentTypeId().getId();
					result.setCommitmentType(CommitmentType.fromOid(oid));
				}
			} catch (Exception e) {
				if (MESSAGE_DIGEST.equals(attribute.getType())) {
					return new VerificationError(e.getMessage(), 1007);
				}
				// an unreadable content time stamp or commitment type is left out of the result
			}
		}
		// A missing messageDigest is also error 1007, since the signature then binds no content.
		return digestFound ? null : new VerificationError("", 1007);
	}

	private static IssuerSerial issuerSerial(Certificate certificate) {
		SEQUENCE names = new SEQUENCE();
		names.addElement(new GeneralName(4, certificate.getInfo().getIssuer()));
		return new IssuerSerial(names, certificate.getInfo().getSerialNumber());
	}
}
