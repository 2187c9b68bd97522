/*
 * Verifies one PKCS#7/CMS signer and records the outcome in the inherited verifyingResult,
 * onlyImpactMessage and code fields. The steps run in a fixed order. It builds the certificate
 * path, digests the encapsulated or external content, checks the signed attributes against that
 * digest, verifies the signature and checks any data referenced by a link document. It then picks
 * the verification time: it requests a new timestamp, checks an existing timestamp attribute, or
 * uses the configured date. Last it validates the signer certificate at that time. A check that
 * fails returns false with a message and numeric code set, and fireBeginAction/fireEndAction
 * bracket each phase.
 */
package pl.com.galmelix.x509.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.common.utils.TimeStampUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter2;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.SecurityProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509ValidationException;
import pl.com.galmelix.xml.link.Document2;
import pl.com.galmelix.xml.link.Link;

public class SignatureVerifier extends VerifyingAdapter2 {

	/**
	 * Stays null until setCertificateInfoWrapperFactory is called; it is then handed to cert path
	 * building, the digest attribute check, the timestamp client and timestamp wrapper creation.
	 */
	CertificateInfoWrapperFactory wrapperFactory = null;
	/**
	 * Filled once by the static initializer; entries are used both as OID strings for content and
	 * attribute types and as message keys, so each position in the array has a fixed meaning that
	 * later code relies on.
	 */
	private static final String[] STRINGS;

	// Decodes the string table used by this class
	static {
		// Entries are stored in decoding order through count, so the index each value lands on
		// depends on the order of the parts and of the segments inside them.
		String[] strings = new String[22];
		int count = 0;
		String[] encoded = { "", "" };
		char[] firstLengths = { '(', '\u0014' };
		int[] keys = { 13, 46 };
		// Each encoded part is a run of segments; the first segment's length comes from
		// firstLengths, and every later length is the character that directly follows the previous
		// segment.
		for (int part = 0; part < encoded.length; part++) {
			String source = encoded[part];
			int length = source.length();
			char segmentLength = firstLengths[part];
			int position = -1;
			while (length > 0) {
				// The increment skips the length character read at the end of the previous round;
				// on the first round it moves position from -1 to 0.
				position++;
				char[] chars = source.substring(position, position + segmentLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					// The mask cycles through seven values by the character's index inside its
					// segment and is XORed with the part's key, so applying the same XOR again
					// restores the stored characters.
					switch (index % 7) {
						case 0:
							mask = 38;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 64;
							break;
						case 4:
							mask = 93;
							break;
						case 5:
							mask = 56;
							break;
						default:
							mask = 99;
							break;
					}
					chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
				}
				strings[count++] = new String(chars).intern();
				position += segmentLength;
				// Decoding of a part ends once position reaches its length; otherwise the
				// character at position gives the next segment's length.
				if (position >= length) {
					break;
				}
				segmentLength = source.charAt(position);
			}
		}
		STRINGS = strings;
	}

	@Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory wrapperFactory) {
		this.wrapperFactory = wrapperFactory;
	}

	/**
	 * signer cert included in the signerinfo 
	 */
	public boolean verifyPkcs7(SignerInfo signerInfo, Document2 link) throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, CodedException, X509ValidationException, CryptoException, NoSuchAlgorithmException,
			SecurityProviderException {

		// Resets the status, where -1 means no failure recorded; verifyPkcs7WithCertificate resets
		// it again itself.
		onlyImpactMessage = "";
		code = -1;

		// Looks up the signer's certificate inside the signed data belonging to this signer info,
		// so it only works when that certificate is embedded.
		Certificate certificate = ASN1Utils.getSignerCertificate(signerInfo.getSignedData(), signerInfo);
		
		return verifyPkcs7WithCertificate(signerInfo, certificate, link);
	}
	
	/**
	 * signer cert passed explicitly
	 */
	public boolean verifyPkcs7WithCertificate(SignerInfo signerInfo, Certificate certificateFromParam, Document2 link) throws PasswordException,
			ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, CodedException, X509ValidationException, CryptoException, NoSuchAlgorithmException,
			SecurityProviderException {

		// Callers read onlyImpactMessage and code after a false return, so both must start clear
		// for every call.
		onlyImpactMessage = "";
		code = -1;

		// Certificate
		fireBeginAction(3);

		Certificate certificate = certificateFromParam;

		// The signing certificate is recorded before path building, which can throw, so the result
		// names the certificate even then.
		if (verifyingResult != null) {
			verifyingResult.setSigningCertificate(certificate);
		}

		if (verifyingResult != null) {
			// In crypto-only mode no path is built. Otherwise the optional TSL step fills the
			// local store first, so the path builder can use those certificates.
			if (!properties.isPerformOnlyCryptoVerification()) {
				if (SdkSettings.isUseTSL()) {
					LocalStore.buildFromTSL(properties.getLocalStore(), certificate, properties.getVerifyingDate());
				}
				CertificateInfoWrapper[] certPath = ASN1Utils.buildCertPath(certificate, properties.getLocalStore(),
						wrapperFactory, properties.getVerifyingDate());
				verifyingResult.setCertPath(certPath);
			}
			verifyingResult.setVerifyingLocalStore(properties.getLocalStore());
			verifyingResult.setSigningCertificate(certificate);
		}

		// digest
		byte[] digest = null;
		byte[] dataToSign = null;
		// The digest algorithm comes from the signer info's OID; the signature algorithm pairs the
		// encryption algorithm id with that digest algorithm.
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo
				.getDigestAlgorithm().toOID());
		// Signature algorithm

		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(
				signerInfo.getDigestEncryptionAlgorithmId(), digestAlgorithm);

		try {
			ContentInfo contentInfo = signerInfo.getSignedData().getContentInfo();
			// For the first two content types the content is an OCTET STRING. Its bytes are hashed
			// and kept as dataToSign, so a signer without signed attributes is checked directly
			// over the content.
			if (contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(STRINGS[20])) || contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(STRINGS[18]))) {
				OCTET_STRING encapsulatedData = (OCTET_STRING) contentInfo.getInterpretedContent();
				// (the JSS fork's file-backed OCTET STRING, b()/c(), is absent from jss.jar: the content is in memory)
				dataToSign = encapsulatedData.toByteArray();
				digest = publicProvider.hashMessage(dataToSign, digestAlgorithm);

			} else if (contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(STRINGS[12]))) {
				// jss.jar decodes no document / record content type: the content stays as read (ANY), encoded as it is
				ASN1Value extendedData = contentInfo
						.getInterpretedContent();
				// Here the whole decoded value is re-encoded with ASN1Util.encode and those bytes
				// are both hashed and kept as the signed data.
				dataToSign = ASN1Util.encode(extendedData);
				digest = publicProvider.hashMessage(dataToSign, digestAlgorithm);

			} else if (contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(STRINGS[7]))) {
				ASN1Value contentData = contentInfo
						.getInterpretedContent();
				dataToSign = ASN1Util.encode(contentData);
				digest = publicProvider.hashMessage(dataToSign, digestAlgorithm);

			} else if (contentInfo.getContentType().equals(
					new OBJECT_IDENTIFIER(STRINGS[2]))) {
				
				ANY encapsulatedData = (ANY) contentInfo
						.getInterpretedContent();
				// Only the inner contents of the ANY value, without its tag and length, are
				// hashed.
				digest = publicProvider.hashMessage(encapsulatedData.getContents(), digestAlgorithm);

			} else {
				// This exception is caught by the catch below like any other, so an unknown
				// content type also ends up on the external-data path.
				throw new CryptoException(
						MessageManager.getMessage(STRINGS[15]),
						1034);
			}
		} catch (Exception e) {
			// Fallback order for external content: the signed data buffer from properties first,
			// then the first reference wrapper's location, which is also recorded as the signed
			// data. With neither available it logs and throws 1038.
			if (properties.getSignedDataBuffer() == null) {
				if (properties.getReferenceWrappers() != null
						&& properties.getReferenceWrappers().size() > 0) {
					ReferenceWrapper referenceWrapper = properties.getReferenceWrappers().get(0);
					if (verifyingResult != null) {
						verifyingResult.setSignedData(referenceWrapper.getDataLocation());
					}
					digest = DataReader.computeDigest(new InputData(referenceWrapper.getDataLocation()),digestAlgorithm, null);
				} else {
					LogRouter.log(MessageManager.getMessage(STRINGS[14]));
					throw new CryptoException(MessageManager.getMessage(STRINGS[8]), 1038);
				}
			} else {
				digest = publicProvider.hashMessage(properties.getSignedDataBuffer(), digestAlgorithm);
			}
		}
		
		// A timestamp-type signature carries a TSTInfo whose message imprint must match the first
		// referenced data. That data is digested with the imprint's own algorithm, not with the
		// signer's digest algorithm.
		if (verifyingResult.getSignatureType() == SignatureType.TIMESTAMP_P7) {
			ContentInfo contentInfo = signerInfo.getSignedData().getContentInfo();
			if (contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(STRINGS[1]))) {
				OCTET_STRING encapsulatedData = (OCTET_STRING) contentInfo.getInterpretedContent();
				
				TSTInfo timeStampedContent = null;

				timeStampedContent = (TSTInfo)TSTInfo.getTemplate().decode(new ByteArrayInputStream(encapsulatedData.toByteArray()));

				SupportedDigestAlgorithm timeStampedAlgorithm = SupportedDigestAlgorithm.fromOid(timeStampedContent.getMessageImprint().getHashAlgorithm().getOID());
				byte[] timeStampedDigest = timeStampedContent.getMessageImprint().getHashedMessage().toByteArray();
				if (properties.getReferenceWrappers() != null
						&& properties.getReferenceWrappers().size() > 0) {
					ReferenceWrapper referenceWrapper = properties.getReferenceWrappers().get(0);
					if (verifyingResult != null) {
						verifyingResult.setSignedData(referenceWrapper.getDataLocation());
					}
					
					InputData inputData = new InputData(referenceWrapper.getDataLocation());
					byte[] computedDigest = null;
					try {
						computedDigest = DataReader.computeDigest(inputData,timeStampedAlgorithm, null);
					} catch (Exception e) {
					}
					
					// An imprint mismatch returns 1007 before the signature itself is checked.
					if (!CommonUtils.compareBuffers(computedDigest, timeStampedDigest)) {
						onlyImpactMessage = MessageManager.getMessage(STRINGS[0]);
						code = 1007;
						return false;
					}

				} else {
					// A timestamp without any referenced data to compare against is rejected with
					// 1038.
					throw new CryptoException(MessageManager.getMessage(STRINGS[16]), 1038);
				}
			}
		}
		
		// Signature
		SET authenticatedAttributes = signerInfo.getAuthenticatedAttributes();

		// With signed attributes present, DigestAttributes.verify checks them against the computed
		// digest; a non-null result carries the message and code to report.
		if (authenticatedAttributes != null) {
			VerificationError digestAttrib = DigestAttributes.verify(authenticatedAttributes,
					verifyingResult, digest, properties, wrapperFactory);

			if (digestAttrib != null) {
				onlyImpactMessage = digestAttrib.getErrorMessage();
				code = digestAttrib.getErrorCode();
				return false;
			} else {
				// Encode signed attributes
				dataToSign = ASN1Util.encode(authenticatedAttributes);
			}
		}

		byte[] signature = signerInfo.getEncryptedDigest();

		LogRouter.log(MessageFormat.format(
				MessageManager.getMessage(STRINGS[19]), signatureAlgorithm.toString()));

		if (!publicProvider.verifySignature(dataToSign,
				signature, signatureAlgorithm, certificate)) {
			// The second attempt encodes the SET under the tag returned by getTag(), giving
			// another byte form of the same attributes; 1009 is reported only if both forms fail.
			if(authenticatedAttributes != null){
				// Retry with the attributes encoded under their own tag
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				authenticatedAttributes.encode(authenticatedAttributes.getTag(), baos);
				byte[] byteSignedAttr = baos.toByteArray();

				if (!publicProvider.verifySignature(
						byteSignedAttr, signature, signatureAlgorithm,
						certificate)) {
					onlyImpactMessage = MessageManager.getMessage(STRINGS[13]);
					code = 1009;
					return false;
				}
			}
			else{
				// Without signed attributes there is no other encoding to try, so a failed check
				// is reported at once.
				onlyImpactMessage = MessageManager.getMessage(STRINGS[10]);
				code = 1009;
				return false;
			}
		}
		LogRouter.log(MessageFormat.format(
				MessageManager.getMessage(STRINGS[3]), signatureAlgorithm.toString()));

		// Validate referenced data
		if (link != null) {
			// verifyDataReferences reports only through code, so any value other than -1
			// afterwards means a reference failed; phase 3 is then left without its end event.
			verifyDataReferences(link);
			if (code != -1) {
				return false;
			}
		}

		fireEndAction(3);

		// Signer certificate hash
		if (!DigestAttributes.verifyCertificateHash(authenticatedAttributes, certificate)) {
			onlyImpactMessage = MessageManager.getMessage(STRINGS[11]);
			code = 1039;
			return false;
		}
		
		// Verify TS

		Date time = properties.getVerifyingDate();
		// The verifier starts with the configured date; the date actually used is set after the
		// timestamp handling below.
		CertVerifier verifier = new CertVerifier(properties, publicProvider,
				time, verifyingResult);

		String[] timeStampIndexes = TimeStampUtils.findAttributeIndexes(signerInfo);

		// A timestamp is considered present when TimeStampUtils finds at least one timestamp
		// attribute index in the signer info.
		boolean containsTS = timeStampIndexes.length > 0 ? true : false;

		boolean shouldContainTS = false;
		// Signature type automatically add TS
		if (properties.getNewSignatureType() != null) {
			shouldContainTS = properties.getNewSignatureType().hasTimestamp();
		}

		// A new timestamp is requested only when the requested signature type needs one and none
		// exists. The request covers a hash of the signature value, not of the content.
		if (shouldContainTS && !containsTS) {
			// Add new TS

			TimeStampingResultWrapper timeStampWrapper = new TimeStampingResultWrapper();

			fireBeginAction(0);

			
			TimeStampClient timeStampClient = new TimeStampClient(
					properties.getTimeStampingProperties(), wrapperFactory);

			byte[] digestTimeStamp = publicProvider.hashMessage(
					signature,
					properties.getTimeStampingProperties()
							.getDigestAlgorithm());

			ContentInfo ci = timeStampClient.createTimeStampRequestInto(digestTimeStamp,
					properties.getTimeStampingProperties()
							.getDigestAlgorithm(), timeStampWrapper,
							properties.getLocalStore(), wrapperFactory);

			// The signer info is modified in place: a new unsigned-attribute SET is attached when
			// absent, and the timestamp attribute is appended to it.
			SET unsignedAttributes = null;
			if (signerInfo.getUnauthenticatedAttributes() == null) {
				unsignedAttributes = new SET();
				signerInfo.setUnauthenticatedAttributes(unsignedAttributes);
			} else {
				unsignedAttributes = signerInfo.getUnauthenticatedAttributes();
			}

			SET attrValues = new SET();

			attrValues.addElement(ci);

			Attribute timeStampAttrib = new Attribute(
					new OBJECT_IDENTIFIER(STRINGS[21]),
					attrValues);

			unsignedAttributes.addElement(timeStampAttrib);

			// The verification time becomes the date taken from the new token and checked by
			// getVerifiedDate against the signature.
			time = timeStampClient.getVerifiedDate(ci, signature,
					verifier, null);

			fireEndAction(0);

			SignedData signedData = signerInfo.getSignedData();

			ContentInfo contentInfo = new ContentInfo(signedData);

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			contentInfo.encode(os);
			
			if (verifyingResult != null) {
				verifyingResult.setTimeStampingWrapper(timeStampWrapper);
			}
			

		} else if (properties.getNewSignatureType() != null && properties.getTimeStampId() != null) {
			// Checks an existing timestamp chosen by timeStampId, which is parsed as an index into
			// the unsigned attributes. With two attributes, "1" selects the second; with one
			// attribute, "1" fails with 1010. A non-numeric id throws NumberFormatException.
			fireBeginAction(7);
			OBJECT_IDENTIFIER timeStampOID = new OBJECT_IDENTIFIER(STRINGS[4]);
			time = null;
			int tsId = Integer.parseInt(properties.getTimeStampId());
			SET unsignedAttributes = signerInfo.getUnauthenticatedAttributes();
			if (unsignedAttributes != null) {
				if (tsId >= unsignedAttributes.size()) {
					throw new CodedException(MessageManager.getMessage(STRINGS[9]), 1010);
				}
				Attribute attribute = (Attribute) unsignedAttributes
						.elementAt(tsId);
				// If the selected attribute is not of the expected type, time stays null and 1011
				// is thrown below.
				if (timeStampOID.equals(attribute.getType())) {

					SET attr = attribute.getValues();

					ASN1Value value = attr.elementAt(0);

					TimeStampClient timeStampClient = new TimeStampClient(
							properties.getTimeStampingProperties(),
							wrapperFactory);

					// The first value is re-encoded and decoded as a ContentInfo; if that decoding
					// throws, ci stays null and the value is handled below as an OCTET STRING
					// holding a raw token.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					value.encode(bos);
					ContentInfo ci = null;
					try {
						ci = (ContentInfo) (ASN1Utils.decode(ContentInfo.getTemplate(), bos.toByteArray()));
					} catch (Exception e) {}

				    if (ci != null) {
						time = timeStampClient.getVerifiedDate(ci,signature, verifier, properties.getLocalStore());
						
						if (verifyingResult != null) {
							verifyingResult.setTimeSource(0);
						}
							
						if (verifyingResult != null) {
							verifyingResult .setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(ci, properties.getLocalStore(), wrapperFactory));
						}
					} else {
						// Raw-token form: the value is read as an OCTET STRING and its bytes go to
						// verifyTimeStampDate.
						ASN1Value encodedTimeStampToken = ASN1Util
								.decode(OCTET_STRING.getTemplate()
										, ASN1Util.encode(value));

						byte[] timeStamp = ((OCTET_STRING) (encodedTimeStampToken))
								.toByteArray();
						time = timeStampClient.verifyTimeStampDate(timeStamp, signature, verifier, null);
						
						if (verifyingResult != null) {
							verifyingResult.setTimeSource(0);
						}
						
						if (verifyingResult != null) {
							verifyingResult .setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromToken(timeStamp, properties.getLocalStore(), wrapperFactory));
						}
					}

				}
			}

			// time is null here when there are no unsigned attributes, the attribute type does not
			// match, or neither timestamp form yielded a date.
			if (time == null) {
				throw new CodedException(
						MessageManager.getMessage(STRINGS[5]),
						1011);
			}
			fireEndAction(7);
		} else {
			// Without any timestamp handling, the configured verifying date is used.
			time = properties.getVerifyingDate();
		}

		fireBeginAction(4);
		
		// The certificate checks below run at the chosen time, which is also recorded in the
		// result.
		verifier.setVerifyingDate(time);

		if (verifyingResult != null) {
			verifyingResult.setTime(time);
		}
		
		// verifyCertificate runs only when validateSigningCertificate accepts the certificate at
		// that time; otherwise the subject name goes into the 1002 message and stays empty if it
		// cannot be formatted.
		if (verifier.validateSigningCertificate(certificate)) {
			verifier.verifyCertificate(certificate, true, 1,
					null);

			fireEndAction(4);
		} else {
			// Certificate is not valid yet or is expired
			String principal = "";
			try {
				principal = NameFormat.getRFC2253(certificate.getInfo().getSubject());
			} catch (Exception e) {
			}
			onlyImpactMessage = MessageFormat.format(
					MessageManager.getMessage(STRINGS[6]),
					principal, time);
			code = 1002;
			return false;
		}

		if (verifyingResult != null) {
			// Signed and signer attributes are recorded only after every check has passed.
			verifyingResult.setAttributes(ASN1Utils.getAttributes(authenticatedAttributes, signerInfo));
		}
		
		return true;
	}

	/**
	 * Checks each link's data against the base64 digest stored in its options; the first mismatch
	 * or error sets 1007 and stops. An empty link list leaves code untouched.
	 */
	private void verifyDataReferences(Document2 link){
		List<Link> links = link.getLinks();

		byte[] digest = null;

		// Created here only for its base64 conversion of the digest.
		PublicProvider pp = new PublicProvider();

		for(Link l : links){
			URI uri = l.getUri();
			// Needs at least one reference wrapper. This lookup sits outside the try, so an empty
			// or missing list throws to the caller instead of setting code.
			URI dataLocation = properties.getReferenceWrappers().get(0).getDataLocation();
			try {

				// URI's three-argument constructor takes scheme, scheme-specific part and
				// fragment, so the link's path becomes the fragment of the first reference's
				// location.
				URI newDataLocation = new URI(dataLocation.getScheme(),dataLocation.getSchemeSpecificPart(),uri.getPath()) ;
				InputData inputData = new InputData(newDataLocation);

				// The digest algorithm for each link comes from the XML algorithm name in that
				// link's metadata.
				digest = DataReader.computeDigest(inputData,SupportedDigestAlgorithm.fromXmlAlgorithm(l.getMeta().getAlgorithm()),null);

				String dgst = pp.binToB64(digest);
				if(!dgst.equals(l.getOptions().getValue())){
					System.err.println(STRINGS[17]);
					onlyImpactMessage = STRINGS[17];
					code = 1007;
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				onlyImpactMessage = STRINGS[17];
				code = 1007;
				return;
			}
		}

	}

}
