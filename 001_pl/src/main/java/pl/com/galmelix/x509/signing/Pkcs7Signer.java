/*
 * Builds PKCS#7 SignedData signatures with Mozilla JSS ASN.1 types, then encodes them to a stream,
 * a URI or an ASiC container. A sign overload stores the SigningProperties; signInputData hashes
 * the content, either detached or attached. createSignerInfo then builds the signed attributes,
 * hashes their DER encoding and signs that hash. createSignedData wraps the result, and
 * verifySignature enriches it according to the signature type: time-stamp, signer certificate
 * check, certificate and CRL references, or validation data. The methods share inherited state
 * (signingProperties, signingResult, passwordContainer) and the STRINGS table, which holds the
 * OIDs and message keys filled by the static initializer.
 */
package pl.com.galmelix.x509.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateParts;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.AttributeSetValue;
import pl.com.galmelix.asn1.CertificateHolder;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.CrlStructure;
import pl.com.galmelix.asn1.OtherRevocationInfoFormat;
import pl.com.galmelix.asn1.CrlHolder;
import pl.com.galmelix.asn1.types.ExplicitWrapper;
import pl.com.galmelix.asn1.types.PairSequence;
import pl.com.galmelix.asn1.types.TripleSequence;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureFileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignerAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.SecurityProviderException;
import pl.com.galmelix.localstore.CRLRevocationInfo;
import pl.com.galmelix.localstore.OCSPRevocationInfo;
import pl.com.galmelix.localstore.RevocationInformation;
import pl.com.galmelix.localstore.RevocationType;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509ValidationException;
import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Signer adapter that produces PKCS#7-family signatures; every signing path reads
 * signingProperties, so a sign overload must set it before signInputData or signFile runs.
 */
public class Pkcs7Signer extends SignerAdapter {
	
	/**
	 * Passed on to the time-stamp client when a token is requested in addTimeStampToken.
	 */
	protected CertificateInfoWrapperFactory certificateInfoWrapperFactory;
	/**
	 * Held only for the static accessors at the bottom; the static initializer resets it to null.
	 */
	private static BaseXmlNode[] nodes;
	/**
	 * Filled once by the static initializer and indexed by fixed positions throughout the class,
	 * both as OID strings and as MessageManager keys.
	 */
	private static String[] STRINGS;

	// decodes the string table
	static {
		// Holds up to 40 entries; count is the next free slot.
		String[] decoded = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		setNodes(null);
		// Each chunk is preceded by a char whose value is the chunk's length; this is the first
		// such length.
		char chunkLength = '\u0016';
		int offset = -1;
		outer: while (packedLength > 0) {
			// Key used for the first packed segment; the second segment switches to another key.
			int key = 47;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int limit = charCount;
				char[] buffer = chars;
				int currentKey = key;
				int ready;
				if (charCount <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int savedKey = currentKey;
						limit = limitCopy;
						if (limitCopy <= position) {
							// Runs once every char of the chunk has been transformed; the interned
							// result goes into the next table slot.
							String value = new String(buffer).intern();
							int savedLimit = limit;
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									// Skips past the chunk just decoded; the char there gives the
									// next chunk's length.
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									// End of the second segment: the filled array is published and
									// decoding stops.
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									// End of the first segment: decoding restarts on a second
									// packed string with its own chunk length and key, and mode 0
									// marks it as the last segment.
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u001a';
									offset = -1;
									break;
							}
							key = 77;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int keyCopy = currentKey;
					char[] target = buffer;
					int index = position;
					while (true) {
						char[] targetChars = target;
						int targetIndex = index;
						int xorKey = keyCopy;
						char ch = target[index];
						int mask;
						// The mask cycles through seven values by position, so the same char
						// decodes differently at positions 0 and 7 only if the key changes; each
						// char is XORed with key ^ mask.
						switch (position % 7) {
							case 0:
								mask = 52;
								break;
							case 1:
								mask = 124;
								break;
							case 2:
								mask = 27;
								break;
							case 3:
								mask = 29;
								break;
							case 4:
								mask = 9;
								break;
							case 5:
								mask = 18;
								break;
							default:
								mask = 12;
								break;
						}
						targetChars[targetIndex] = (char) (ch ^ (xorKey ^ mask));
						position++;
						// A non-zero key hands control back to the outer loop to check whether the
						// chunk is finished.
						if (currentKey != 0) {
							ready = 1;
							break;
						}
						keyCopy = currentKey;
						target = buffer;
						index = currentKey;
					}
				}
			}
		}
	}
	
	@Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory factory) {
		certificateInfoWrapperFactory=factory;
	}
	
	/**
	 * Builds the outer SignedData from the signer-info set and content, listing the signer
	 * certificate (choice 0) and one digest algorithm with NULL parameters.
	 */
	protected SignedData createSignedData(SET signerInfos, ContentInfo contentInfo) {
		Certificate certValue = signingProperties.getKeyCertInfo().getCertDecoded();
		SET certs = new SET();
		certs.addElement(new CertificateHolder(0, certValue));
		AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOid(), new NULL());
		SET  digestSet = new SET();
		digestSet.addElement(digestAlgId);
		// JSS's SignedData is immutable: the types that get validation data (addValidationInfoToSignedData) get their crls SET here
		SignatureType sType = signingProperties.getSignatureType();
		// The crls slot is set here because the object cannot gain one later. Types above PKCS7_C
		// that are not PAdES get an empty SET for addValidationInfoToSignedData to fill; all other
		// types get null.
		return new SignedData(digestSet, contentInfo, certs, sType.isParentThan(SignatureType.PKCS7_C) && !sType.isPADES() ? new SET() : null, signerInfos);

	}

	
	/**
	 * The digest parameter is the content hash. It goes into the message-digest attribute, and is
	 * then replaced by the hash of the encoded attribute set, which is what the private key
	 * actually signs.
	 */
	protected SignerInfo createSignerInfo(byte[] digest, String messageId)
			throws Exception {

		Certificate certValue = signingProperties.getKeyCertInfo().getCertDecoded();

		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(certValue.getInfo().getIssuer(), certValue.getInfo().getSerialNumber());
		
		AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOid(), new NULL());
		
		// Attributes must be complete before they are encoded and hashed; anything added
		// afterwards, such as the time-stamp token, can only go into the unauthenticated set.
		SET authenticatedAttributes = buildSignedAttributes(digest, certValue, messageId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		authenticatedAttributes.encode(baos);
		digest = signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), signingProperties.getDigestAlgorithm());
		
		// Progress action 1 brackets the private-key operation and is closed just before
		// returning.
		fireBeginAction(1);
		LogRouter.log(MessageManager.getMessage(STRINGS[3]));
		// The signing call receives the attribute hash rather than the content hash, together with
		// the password container that the key provider may need.
		byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest, signingProperties.getDigestAlgorithm(),signingProperties.getKeyCertInfo(), passwordContainer);
		AlgorithmIdentifier digestEncryptionAlgId = createDigestAlgorithmIdentifier(signingProperties);
		// An empty unsigned-attribute set is created so that addTimeStampToken and
		// addCertificatesAndCrls can append to it later.
		SET unauthenticatedAttributes = new SET();
		SignerInfo signerInfo = new SignerInfo();
		signerInfo.setVersion(new INTEGER(1L));
		signerInfo.setIssuerAndSerialNumber(issuerAndSerialNumber);
		signerInfo.setDigestAlgorithm(digestAlgId);
		signerInfo.setDigestEncryptionAlgorithm(digestEncryptionAlgId);
		signerInfo.setAuthenticatedAttributes(authenticatedAttributes);
		signerInfo.setUnauthenticatedAttributes(unauthenticatedAttributes);
		signerInfo.setEncryptedDigest(new OCTET_STRING(signature));

		LogRouter.log(MessageManager.getMessage(STRINGS[32]));
		fireEndAction(1);
		
		return signerInfo;
	}
	
    

	/**
	 * Adds signed attributes in a fixed order: content type (not for countersignatures), message
	 * digest, signing certificate, signing time and content id (both not for PAdES), content
	 * time-stamp if configured, and commitment type if it has an OID.
	 */
	public SET buildSignedAttributes(byte[] messageDigest,
			Certificate certValue, String messageId) throws Exception {
		LogRouter.log(MessageManager.getMessage(STRINGS[33]));
		SET signedAttrs = new SET();
		SET value;
		// Countersignatures carry no content-type attribute, so it is added only for ordinary
		// signatures.
		if (!signingProperties.isCounterSignature()) {
			value = new SET();
			value.addElement(new OBJECT_IDENTIFIER(STRINGS[17]));
			signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[26]), value));
		}

		/* Message-digest attribute */
		value = new SET();
		value.addElement(new OCTET_STRING(messageDigest));
		signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[22]), value));

		/* SigningCertificate attribute */
		value = new SET();
		SEQUENCE certValues = new SEQUENCE();
		// SHA-1 uses the certificate-id form without an explicit algorithm under one attribute
		// OID; any other digest passes its algorithm and uses a different OID.
		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			certValues.addElement(DigestAttributes.createCertId(certValue));
			value.addElement(new AttributeSetValue(certValues));
			signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[12]), value));
		} else {
			certValues.addElement(DigestAttributes.createCertId(certValue, signingProperties.getDigestAlgorithm()));
			value.addElement(new AttributeSetValue(certValues));
			signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[1]), value));
		}

		/* SigningTime attribute */
		Date signingDate = (new GregorianCalendar()).getTime();
        
		if (signingResult != null)
			signingResult.setTime(signingDate);
		if (!signingProperties.getSignatureType().isPADES()) {

			value = new SET();
			value.addElement(new UTCTime(signingDate));
			signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[13]), value));

			/* content-id attribute */
			if (messageId != null) {
				value = new SET();
				// Encodes the message id with the platform default charset, so non-ASCII names may
				// encode differently on different hosts.
				value.addElement(new OCTET_STRING(messageId.getBytes()));
				signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[2]), value));
			}
		}

		/* content-timestamp attribute */
		if (signingProperties.getContentTimeStamp() != null) {
			fireBeginAction(8);
			/**
			 * uzywamy hasza danych podpisywanych
			 */
			value = new SET();
			value.addElement(TimeStampClient.createContentTimeStamp(messageDigest,signingProperties.getContentTimeStamp()));
			signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[30]),value));
			fireEndAction(8);
		}

		/* CommitmentTypeIndication attribute */
		CommitmentType commitment = signingProperties.getCommitmentType();
		// Both the commitment type and its OID may be null; either case skips the attribute.
		if (commitment != null) {
			OBJECT_IDENTIFIER typeOid = signingProperties.getCommitmentType().getOID();
			if (typeOid != null) {
				value = new SET();
				value.addElement(new CommitmentTypeIndication(typeOid));
				signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[23]), value));
			}
		}
		LogRouter.log(MessageManager.getMessage(STRINGS[18]));
		return signedAttrs;
	}
	
	/**
	 * Requests a time-stamp over the hash of the signature value, computed with the time-stamping
	 * digest algorithm. The token is verified against that signature value and then appended to
	 * the signer's unauthenticated attributes.
	 */
	protected void addTimeStampToken(SignerInfo signerInfo, CertVerifier certVerifier)
		throws PasswordException, CodedException,X509ValidationException, SecurityProviderException{
		// Attached to the signing result before the request, so the client fills in a wrapper that
		// the caller can already see.
		TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
		if (signingResult != null) {
			signingResult.setTimeStampingWrapper(timeStampingResultWrapper);
		}
		fireBeginAction(0);
		try{
			TimeStampClient timeStampClient = new TimeStampClient(signingProperties.getTimeStampingProperties(), passwordContainer);
			ContentInfo tsCi = timeStampClient.createTimeStampRequestInto(signingProperties.getPublicProvider().hashMessage(signerInfo.getEncryptedDigest(), signingProperties.getTimeStampingProperties().getDigestAlgorithm()), signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingResultWrapper, signingProperties.getLocalStore(), certificateInfoWrapperFactory);
			try {
				timeStampClient.getVerifiedDate(tsCi, signerInfo.getEncryptedDigest(), certVerifier, signingProperties.getLocalStore());
			}
			catch (InvalidBERException e) {
				// A token that cannot be parsed as BER is reported with code 1029.
				throw new CodedException(STRINGS[31], 1029);
			}

			// Progress action 0 is closed only on success; both exception paths leave it open.
			fireEndAction(0);

			SET unsignedAttrs = new SET();
			unsignedAttrs.addElement(tsCi);
			signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[15]), unsignedAttrs));
		} catch (ProviderException e) {
			// Provider failures are rethrown with code 2999 and keep only the original message.
			throw new CodedException(e.getMessage(),2999);
		}
	}
	
	/**
	 * Adds two unsigned attributes: certificate references for every certificate the verifier
	 * holds, and CRL references. Only CRL-type revocation entries produce a reference, so OCSP
	 * entries are skipped here.
	 */
	private void addCertificatesAndCrls(SignerInfo signerInfo, CertVerifier certVerifier) throws ProviderException, InvalidBERException {
		ArrayList<Certificate> certs=certVerifier.getCertificateValues();
		SEQUENCE certValues = new SEQUENCE();
		for (int i=0;i<certs.size();i++)
			certValues.addElement(DigestAttributes.createCertId(certs.get(i)));
		
		// The certificate-id sequence is wrapped explicitly before it goes into the attribute
		// value set.
		ExplicitWrapper certValuesPkcs7 = new ExplicitWrapper(certValues);
		SET certValuesSet = new SET();
		certValuesSet.addElement(certValuesPkcs7);
		signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[38]), certValuesSet));

		// CRL
		SEQUENCE crlValues = new SEQUENCE();
		ArrayList<RevocationInformation> infos = certVerifier.getRevocationInfos();
		for (int i=0;i<infos.size();i++){
			RevocationInformation revInfo=infos.get(i);
			if (revInfo.getRevocationType()==RevocationType.CRL){
				// Each CRL id is nested as SEQUENCE inside SEQUENCE and placed first in a triple
				// whose other two members are null.
				PairSequence otherCRL=DigestAttributes.createCrlId(((CRLRevocationInfo)revInfo).getCrlUsedToVerify());
				SEQUENCE s = new SEQUENCE();
				s.addElement(otherCRL);
				SEQUENCE crls1 = new SEQUENCE();
				crls1.addElement(s);
				TripleSequence oc = new TripleSequence(crls1, null, null);
				crlValues.addElement(oc);
			}
			
		}
		
		SET crlValues1 = new SET();
		crlValues1.addElement(crlValues);
		signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[4]), crlValues1));
	}
	
	/**
	 * Merges the verifier's certificates and revocation data into the SignedData's certificate and
	 * crl sets. Any exception is printed and swallowed, so signing continues without this data.
	 */
	private void addValidationInfoToSignedData(SignedData sgnD,SignerInfo signerInfo, CertVerifier certVerifier){
		ArrayList<Certificate> certs=certVerifier.getCertificateValues();
		try {
			SET certsSet = sgnD.getCertificates();
			if (certsSet == null) {
				certsSet = new SET();
			}
			for(int i=0;i<certs.size();i++){
				boolean found = false;
				Certificate cert = certs.get(i);
				// Each candidate is compared with every choice-0 holder already in the set;
				// holders of other choices are ignored.
				for(int j=0;j<certsSet.size();j++){
					CertificateHolder ch=(CertificateHolder)certsSet.elementAt(j);
					if (ch.getChoice()==0){
						Certificate c=ch.getCertificate();
						// Certificate identity is the signature bytes, so the signer certificate
						// that createSignedData already added is not added a second time.
						if(ByteArrayUtil.equals(CertificateParts.getSignature(cert), CertificateParts.getSignature(c))){
							found = true;
						}
					}
				}
				if(!found) {
					certsSet.addElement(new CertificateHolder(0, cert));
				}
			}

			SET crlSet=sgnD.getCrls();
			if(crlSet==null){
				crlSet=new SET();
			}
			ArrayList<RevocationInformation> infos = certVerifier.getRevocationInfos();
			for (int i=0;i<infos.size();i++){
				RevocationInformation revInfo=infos.get(i);
				CrlHolder revocationChoice = null;
				// CRLs are added as CRL holders. OCSP responses are re-encoded and wrapped as a
				// SEQUENCE-tagged ANY inside an other-revocation-info entry under a fixed OID.
				if (revInfo.getRevocationType()==RevocationType.CRL){
					CrlStructure crl=((CRLRevocationInfo)revInfo).getCrlUsedToVerify();
					revocationChoice = new CrlHolder(crl);
				}
				else if (revInfo.getRevocationType()==RevocationType.OCSP){
					OCSPRevocationInfo ocspInfo = (OCSPRevocationInfo)revInfo;
					OtherRevocationInfoFormat k = new OtherRevocationInfoFormat(new OBJECT_IDENTIFIER(STRINGS[16]), new ANY(SEQUENCE.TAG, ASN1Util.encode(ocspInfo.getOcspResponse())));
					revocationChoice = new CrlHolder(k);
				}
				crlSet.addElement(revocationChoice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Searches each top-level signer, including its nested countersignatures, and returns the
	 * first whose signer-certificate hash equals certHash; returns null if none match.
	 */
	protected SignerInfo findSignerInfo(SignedData signedContent, String certHash) {
		SET sis = signedContent.getSignerInfos();
		for (int i=0;i<sis.size();i++) {
			SignerInfo nextSignerInfo = (SignerInfo)sis.elementAt(i);
			SignerInfo result = findCounterSignature(nextSignerInfo, certHash);
			if (result != null)
				return result;
		}
		return null;
	}
    /**
     * Depth-first: this signer is checked first, then each countersignature attribute value is
     * searched recursively, in order, before moving on to the next attribute.
     */
    protected SignerInfo findCounterSignature(SignerInfo signerInfo, String certHash) {
		String currentCertHash = DigestAttributes.getSignerCertHash(signerInfo);
		if (currentCertHash.equals(certHash))
			return signerInfo;
		else {
			// sprawdzamy czy nie ma atrybutu counter-signature
			SET unauthenticatedAttributes ;
				unauthenticatedAttributes = signerInfo.getUnauthenticatedAttributes();
			if (unauthenticatedAttributes == null)
				return null;

			for (int i=0; i < unauthenticatedAttributes.size(); i++) {
				Attribute nextAttribute 
							= (Attribute)unauthenticatedAttributes.elementAt(i);
				if (nextAttribute.getType().equals(new OBJECT_IDENTIFIER(STRINGS[28]))) {
					SET counterSignedInfos = nextAttribute.getValues();
					// dla każdego z counter signed info;
					// jesli nie znaleziono to przeszukujemy kolejne
					for (int j=0; j < counterSignedInfos.size(); j++) {
						SignerInfo nextSignerInfo = (SignerInfo)counterSignedInfos.elementAt(j);
						// Reuses the parameter for the recursive result; a null result just moves
						// on to the next countersignature.
						signerInfo = findCounterSignature(nextSignerInfo, certHash);
						if (signerInfo != null)
							return signerInfo;
					}
				}
			}
			return null;
    	}
    	
    }
	
	/**
	 * The message id used for the content-id attribute is the file name taken from the input URI.
	 */
	public void signFile(URI inputFileURI, URI outputURL)
	throws PasswordException, Exception {
		InputData inputData = new InputData(inputFileURI);
		OutputData outputData = new OutputData(outputURL);
		signInputData(inputData,CommonUtils.getFileNameFromURI(inputFileURI),outputData);
	}

	
	/**
	 * Hashes the content, builds and signs the signer info, wraps it in SignedData and lets
	 * verifySignature add the type-specific data, then encodes the result.
	 */
	public void signInputData(InputData inputData, String messageId, OutputData outputData) throws PasswordException,Exception {
		// The memory monitor is disabled at the start of each signing.
		MemoryMonitor.setEnabled(false);
		LogRouter.log(MessageManager.getMessage(STRINGS[8]));
		URI contentFileURI=null;
		ContentInfo contentInfo;
		byte[] digest;
		
		// Detached or ASiC: the ContentInfo carries only a type OID with null content, and the
		// digest is computed by DataReader over the input.
		if(!signingProperties.isDataAttach()||signingProperties.isAsic()){
			contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(STRINGS[14]),null);
			digest = DataReader.hashData(inputData,signingProperties.getDigestAlgorithm(),null);
		}
		else{
			byte[] contentBytes=null;
			if(inputData.isBigFile())
				contentFileURI = inputData.getInputURI();
			else
				contentBytes=DataReader.readBytes(inputData);
			// For big files the digest is streamed from disk, but all bytes are then read into
			// memory, because the content must be embedded.
			if(contentFileURI!=null){
				digest = signingProperties.getPublicProvider().hashMessage( new FileInputStream(new File(contentFileURI)),signingProperties.getDigestAlgorithm());
				contentInfo = new ContentInfo(Files.readAllBytes(new File(contentFileURI).toPath())); // JSS has no file-backed content
			}
			else{
				digest = signingProperties.getPublicProvider().hashMessage( contentBytes, signingProperties.getDigestAlgorithm());
				contentInfo = new ContentInfo(contentBytes);
			}
		}
		LogRouter.log(MessageManager.getMessage(STRINGS[39]));
		// The signer info is signed before the SignedData exists; later changes to it touch only
		// unsigned attributes.
		SignerInfo signerInfo = createSignerInfo(digest, messageId);
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);
		SignedData sgnContent = createSignedData(signerInfos, contentInfo);
		// Links the signer info back to its container before verifySignature runs.
		signerInfo.setSignedData(sgnContent);
		// Mutates signerInfo and sgnContent (time-stamp, references, validation data), so it must
		// finish before the ContentInfo is encoded.
		verifySignature(sgnContent, signerInfo);
		MemoryMonitor.printMemoryUsage();
		ContentInfo ci = new ContentInfo(sgnContent);
		MemoryMonitor.printMemoryUsage();
		fireBeginAction(2);
		if(outputData.isURI()){
			LogRouter.log(MessageManager.getMessage(STRINGS[5]));
			MemoryMonitor.printMemoryUsage();
			// niesamodzielny kontener
			if(signingProperties.isAsic()){
				// ASiC output is encoded in memory first and then packaged together with the
				// original input by the container utility.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ci.encode(baos);
				SignatureFileUtils.createAsicContainer(baos.toByteArray(),SignatureType.PKCS7,inputData.getInputURI(),outputData.getURI());
			} else {
				OutputStream out = outputData.toStream();
				ci.encode(out);
				out.close();
			}
			// For server storage the bytes already written to the output are sent again through
			// DataWriter after the stream has been closed.
			if(outputData.isServerStorage())
				DataWriter.writeData(outputData.getURI(), outputData.toBytes());
			MemoryMonitor.printMemoryUsage();
			LogRouter.log(MessageFormat.format(MessageManager.getMessage(STRINGS[36]), CommonUtils.uriToDisplay(outputData.getURI())));
		}
		else {
			// The non-URI stream is written to but not closed here; its owner closes it.
			ci.encode(outputData.toStream());
		}
		MemoryMonitor.printMemoryUsage();
		fireEndAction(2);
		if(this.signingResult!=null){
			// Reports the signed attributes back to the caller after the output has been written.
			signingResult.setAttributes(ASN1Utils.getAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
		}
	}
	
	public void sign(URI inputFileURI, URI outputURI,SigningProperties properties)
			throws PasswordException, Exception {
		// Sets the properties every later step reads; must precede signFile.
		signingProperties = properties;
		LogRouter.log(MessageManager.getMessage(STRINGS[9]));
		signFile(inputFileURI, outputURI);
		LogRouter.log(MessageManager.getMessage(STRINGS[27]));
	}

	public void sign(InputData inputData, OutputData outputData,SigningProperties properties) throws PasswordException,Exception {
		signingProperties = properties;
		LogRouter.log(MessageManager.getMessage(STRINGS[0]));
		String messageId = inputData.getFileName();
		// When the input has no file name, a fixed default from the table becomes the message id.
		if (messageId == null)
			messageId = STRINGS[19];
		signInputData(inputData, messageId,outputData);
		LogRouter.log(MessageManager.getMessage(STRINGS[34]));
	}
	


	/**
	 * tworzenie identyfikatora algorytmu podpisu
	 */
	AlgorithmIdentifier createDigestAlgorithmIdentifier(
			SigningProperties properties) {
		// Chooses the signature algorithm OID from the key's public-key algorithm and the digest.
		// A key OID equal, ignoring case, to STRINGS[20] selects the first family; any other key
		// selects the second. For example SHA256 yields STRINGS[6] or STRINGS[21]. Digests other
		// than the four listed yield null.
		String pKEAlgOid = properties.getKeyCertInfo()
				.getCertDecoded().getInfo().getSubjectPublicKeyInfo()
				.getAlgorithmIdentifier().getOID().toDottedString();
		if (pKEAlgOid.equalsIgnoreCase(STRINGS[20])) {
			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[11]),
						new NULL());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[6]),
						new NULL());

			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[35]),
						new NULL());

			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[7]),
						new NULL());
			} else {
				return null;
			}
		} else {
			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[24]),
						new NULL());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[21]),
						new NULL());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[29]),
						new NULL());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						STRINGS[25]),
						new NULL());
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Adds data by signature type. Types that are parents of PKCS7 get a time-stamp. Types that
	 * are parents of PKCS7_T and not PAdES also get a signer certificate check; exactly PKCS7_C
	 * then gets references, and types above PKCS7_C get validation data.
	 */
	public void verifySignature(SignedData sgnCont,SignerInfo signer) 
		throws 	X509ValidationException, CodedException,PasswordException, InvalidBERException,SecurityProviderException, ProviderException{
		
		LogRouter.log(MessageManager.getMessage(STRINGS[37]));
		SignatureType sType = signingProperties.getSignatureType();
		if (sType.isParentThan(SignatureType.PKCS7)) {
			VerifyingProperties vProperties = new VerifyingProperties();
			vProperties.setLocalStore(signingProperties.getLocalStore());
			// The verifying date is the current time, captured once and passed to the
			// CertVerifier.
			vProperties.setVerifyingDate( (new GregorianCalendar()).getTime());
			CertVerifier certVerifier = new CertVerifier(vProperties,signingProperties.getPublicProvider(),vProperties.getVerifyingDate(), null);
			
			addTimeStampToken(signer, certVerifier);
			
			if (sType.isParentThan(SignatureType.PKCS7_T) && !sType.isPADES()) {
				/* weryfikujemy certyfikat podpisujacego */
				certVerifier.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
			
				if ((sType == SignatureType.PKCS7_C)) {
					addCertificatesAndCrls(signer, certVerifier);
				}
				
				if (sType.isParentThan(SignatureType.PKCS7_C)) {
					addValidationInfoToSignedData(sgnCont, signer, certVerifier);
				}
			}
		}

		LogRouter.log(MessageManager.getMessage(STRINGS[10]));
	}

	/**
	 * Static, so the value is shared by all instances.
	 */
	public static void setNodes(BaseXmlNode[] nodes) {
		Pkcs7Signer.nodes = nodes;
	}

	public static BaseXmlNode[] getNodes() {
		return nodes;
	}
}
