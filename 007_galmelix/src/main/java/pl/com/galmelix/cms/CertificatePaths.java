package pl.com.galmelix.cms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.Attribute;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.transport.DataSource;

/**
 * What SignatureHelper reads of a CMS signer (RFC 5652): its certificate, the content its SignedData
 * carries, the content's description (RFC 2634 contentHints) and a certificate's path through the
 * local store.
 */
public class CertificatePaths {

	/** id-aa-contentHint (RFC 2634): ContentHints ::= SEQUENCE { contentDescription UTF8String OPTIONAL, contentType OID } */
	private static final OBJECT_IDENTIFIER CONTENT_HINT = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.4");

	private CertificatePaths() {
	}

	/** The signer's certificate, found in its SignedData by issuer and serial number (null when not carried). */
	public static Certificate getSigningCertificate(SignerInfo signerInfo) {
		return ASN1Utils.getSignerCertificate(signerInfo.getSignedData(), signerInfo);
	}

	/** Whether the signer's SignedData carries the signed content (an enveloping signature). */
	public static boolean isDataInside(SignerInfo signerInfo) {
		ContentInfo contentInfo = signerInfo.getSignedData().getContentInfo();
		return contentInfo != null && contentInfo.hasContent();
	}

	/** The signed content carried in the signer's SignedData (the eContent octets); null when detached. */
	public static byte[] getContent(SignerInfo signerInfo) throws InvalidBERException {
		if (!isDataInside(signerInfo)) {
			return null;
		}
		ASN1Value content = signerInfo.getSignedData().getContentInfo().getInterpretedContent();
		// An OCTET_STRING content yields its octets; any other content type yields the contents
		// octets of its raw encoding.
		if (content instanceof OCTET_STRING) {
			return ((OCTET_STRING) content).toByteArray();
		}
		return signerInfo.getSignedData().getContentInfo().getContent().getContents();
	}

	/** The signed content carried in the signer's SignedData as a data container; null when detached. */
	public static DataContainer getContentStream(SignerInfo signerInfo) throws InvalidBERException {
		byte[] content = getContent(signerInfo);
		return content == null ? null : new DataContainer(new DataSource(content));
	}

	/** The content description of the signer's contentHints attribute; null when it has none. */
	public static String getDataDescription(SignerInfo signerInfo) throws InvalidBERException {
		SET attributes = signerInfo.getAuthenticatedAttributes();
		if (attributes == null) {
			return null;
		}
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.elementAt(i);
			// Other attribute types, and contentHint attributes without a value, are skipped; only
			// the first value is read.
			if (!CONTENT_HINT.equals(attribute.getType()) || attribute.getValues().size() == 0) {
				continue;
			}
			byte[] hints = ASN1Utils.encode(attribute.getValues().elementAt(0));
			SEQUENCE.Template template = new SEQUENCE.Template();
			// The description is optional, so element 0 is null when the hint holds only the
			// content type.
			template.addOptionalElement(UTF8String.getTemplate());
			template.addElement(OBJECT_IDENTIFIER.getTemplate());
			SEQUENCE sequence = (SEQUENCE) ASN1Utils.decode(template, hints);
			UTF8String description = (UTF8String) sequence.elementAt(0);
			// Returns at the first contentHint attribute, so later ones are never read.
			return description == null ? null : description.toString();
		}
		return null;
	}

	/**
	 * The certificate followed by its issuers as the local store knows them, up to a self-signed one or
	 * the first issuer the store lacks.
	 */
	public static CertificateInfoWrapper[] getCertificatePath(CertificateInfoWrapper certificate,
			LocalStore localStore, Date signatureTime)
			throws InvalidBERException, NoSuchFieldException, CryptoException {
		CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
		List<CertificateInfoWrapper> path = new ArrayList<CertificateInfoWrapper>();
		path.add(certificate);
		// Decoded so the loop can test self-signedness and ask the store for each issuer.
		Certificate current = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), certificate.getBuffer());
		// Stops once the path holds 17 certificates (the one given plus 16 issuers), which also
		// ends a loop of certificates issuing each other.
		while (!ASN1Utils.isSelfSigned(current) && path.size() <= 16) {
			CACert caCert;
			// A store error ends the path without failing; the certificates found so far are
			// returned.
			try {
				caCert = localStore.getCACert(current);
			} catch (CryptoException e) {
				break;
			}
			if (caCert == null || caCert.getX509Certificate() == null) {
				break;
			}
			// The issuer becomes the certificate whose issuer is looked up next.
			current = caCert.getX509Certificate();
			path.add(factory.createCertificateInfoWrapper(current, localStore, signatureTime));
		}
		return path.toArray(new CertificateInfoWrapper[path.size()]);
	}
}
