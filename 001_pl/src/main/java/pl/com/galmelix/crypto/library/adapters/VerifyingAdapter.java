/*
 * Verifies electronic signatures and returns the outcome in a VerifyingResultWrapper. verifyData
 * detects the signature format of a URI and dispatches to one of several verifiers, all built in
 * the constructor with the same password container and certificate info wrapper factory: the
 * PKCS#7 verifier handles ASiC-CAdES, PKCS#7, timestamp and S/MIME input, the XAdES verifier
 * handles ASiC-XAdES and XAdES, and the PDF verifier handles PAdES. The other public verify
 * methods take an already parsed signature and call one verifier directly. Each call replaces the
 * stored result wrapper and sets failMessage and failCode on failure. The saveSignature overloads
 * write an upgraded signature back to its source when the requested new signature type is above
 * the current one.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.FileRecord;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.common.utils.SignatureFileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.TimeStampUtils;
import pl.com.galmelix.crypto.common.utils.VerificationContext;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureTypeDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ResultLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.SecurityProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.smime.SmimeMessage;
import pl.com.galmelix.smime.SmimeException;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.X509ValidationException;
import pl.com.galmelix.x509.signing.PdfSignatureVerifier;
import pl.com.galmelix.x509.signing.RsaSignatureVerifier;
import pl.com.galmelix.x509.signing.SignatureVerifier;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ParseContext;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.tasks.XAdESClaimedRole;
import pl.com.galmelix.xml.link.Document2;
import pl.com.galmelix.xml.security.BinaryContent;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.xades.XadesUpdateService;
import pl.com.galmelix.xml.xades.XadesVerifier;
import pl.com.galmelix.xml.elements.XmlRequest;

/**
 * 
 * VerifyingAdapter is the exported bean for signature (data) verification.
 * 
 */
public class VerifyingAdapter extends AdapterBase {
	/**
	 * Last failure code from a verifier; verifyData resets it to -1 at its start, while the other
	 * verify methods only overwrite it on failure, so it can still hold a value from an earlier
	 * call.
	 */
	private int failCode = -1;
	/**
	 * Last failure message, reset and overwritten under the same rules as failCode.
	 */
	private String failMessage = ""; 
	/**
	 * XAdES verifier, built in the constructor and reused by every call, so settings pushed into
	 * it by one call stay until the next call replaces them.
	 */
	private XadesVerifier xadesVerifier = null;
	/**
	 * PKCS#7 verifier shared by the ASiC-CAdES, PKCS#7, timestamp, S/MIME and ELS paths.
	 */
	private SignatureVerifier pkcs7Verifier = null;
	/**
	 * PDF signature verifier used by verifyData's PAdES branch and by verifyPAdESSignature.
	 */
	private PdfSignatureVerifier padesVerifier = null;	
	/**
	 * RSA verifier used only by verifyRSASignature; addActionListener and setPublicProvider do not
	 * reach it.
	 */
	private RsaSignatureVerifier rsaVerifier = null;
	
	/**
	 * Trust list manager exposed through its getter and setter; no verify method in this class
	 * reads it.
	 */
	private TrustListManager tslFacade;
	
	 /**
	 * The certificate info wrapper factory.
	 */
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory  = new CertificateInfoWrapperFactory();
	
	/**
	 * Service handed to the XAdES verifier in the constructor; replacing this field later does not
	 * change the instance the verifier already holds.
	 */
	private XadesUpdateService xadesUpdateSignatureService = null;
	
	/**
	 * Result of the last verification, including the stack trace in case of error.
	 */
	private VerifyingResultWrapper verifyingResultWrapper;
	
	/**
	 * Set the xades update signature service
	 * 
	 * @param xadesUpdateSignatureService the xadesUpdateSignatureService to set
	 */
	public void setXaAdESUpdateSignatureService(XadesUpdateService xadesUpdateSignatureService) {
	        // Only the adapter's field changes here; xadesVerifier keeps the service it was given
	        // in the constructor.
	        this.xadesUpdateSignatureService = xadesUpdateSignatureService;
	}
	
	public  TrustListManager getTslFacade() {
		return tslFacade;
	}

	public  void setTslFacade(
			TrustListManager tslFacade) {
		this.tslFacade = tslFacade;
	}

	/**
	 * Returns the wrapper of the most recent verify call only, because every verify method
	 * replaces it with a new instance.
	 */
	public VerifyingResultWrapper getVerifyingResultWrapper() {
		return verifyingResultWrapper;
	}
	
	
	public String getFailMessage() {
		return failMessage;
	}

	public int getFailCode() {
		return failCode;
	}
	
	/**
	 * Creates the adapter and its verifiers.
	 * 
	 * @param passwordCallBackHandler container for passwords
	 */
	public VerifyingAdapter(PasswordContainer passwordCallBackHandler) {	
		// The password container must be stored first, since every verifier and the update service
		// below receive it.
		this.passwordContainer = passwordCallBackHandler;	
		this.xadesUpdateSignatureService = new XadesUpdateService();
		// The update service and all four verifiers share this one factory instance.
		this.xadesUpdateSignatureService.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
		this.xadesUpdateSignatureService.setPasswordContainer(this.passwordContainer);
		
		this.xadesVerifier = new XadesVerifier();
		this.xadesVerifier.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
		this.xadesVerifier.setPasswordContainer(this.passwordContainer);
		// The XAdES verifier gets the update service so it can extend signatures during
		// verification.
		this.xadesVerifier.setXadesUpdateService(this.xadesUpdateSignatureService);
		
		this.pkcs7Verifier = new SignatureVerifier();
		this.pkcs7Verifier.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
		this.pkcs7Verifier.setPasswordContainer(this.passwordContainer);
		
		this.padesVerifier = new PdfSignatureVerifier();
		this.padesVerifier.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
		this.padesVerifier.setPasswordContainer(this.passwordContainer);
		
		this.rsaVerifier = new RsaSignatureVerifier();
		this.rsaVerifier.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
		this.rsaVerifier.setPasswordContainer(this.passwordContainer);
	}	
	
	/**
	 * Constructor
	 * 
	 * @param passwordCallBackHandler container for passwords
	 * @param logger primary logger, ignored when null
	 */
	public VerifyingAdapter(PasswordContainer passwordCallBackHandler, ILogger logger) {
		// Builds the verifiers first, then replaces the primary log sink only when a logger is
		// given.
		this(passwordCallBackHandler);
		if(logger != null){
	    LogRouter.setPrimaryLogger(logger);
		}
	}	
	
	/**
	 * Table of text used for log fragments, message keys, object identifier text, charset names
	 * and a URI scheme; every read of it in this class uses an index below 25.
	 */
	private static final String[] stringTable;

	// decodes the string table
	static
	{
	  // Filled from the encoded text in chunks; each chunk's first character gives the length of
	  // the next chunk, and each character is XORed with a key and a mask that cycles every seven
	  // positions.
	  String[] table = new String[25];
	  int count = 0;
	  String encoded = "";
	  int encodedLength = encoded.length();
	  char chunkLength = '\u0012';
	  int pos = -1;
	  int key = 61;
	  boolean secondPart = false;
	  while (encodedLength > 0)
	  {
	    pos++;
	    char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
	    int n = 0;
	    do
	    {
	      int mask;
	      switch (n % 7)
	      {
	      case 0:
	        mask = 7;
	        break;
	      case 1:
	        mask = 115;
	        break;
	      case 2:
	        mask = 74;
	        break;
	      case 3:
	        mask = 33;
	        break;
	      case 4:
	        mask = 31;
	        break;
	      case 5:
	        mask = 119;
	        break;
	      default:
	        mask = 5;
	        break;
	      }
	      chars[n] = (char) (chars[n] ^ (key ^ mask));
	      n++;
	    } while (n < chars.length);
	    table[count++] = new String(chars).intern();
	    pos += chunkLength;
	    if (pos < encodedLength)
	    {
	      chunkLength = encoded.charAt(pos);
	      continue;
	    }
	    // Once the first encoded part is used up, the loop goes through a second part with its own
	    // key and then stops.
	    if (secondPart) {
	      break;
	    }
	    // the second part is decoded with another key
	    encoded = "";
	    encodedLength = encoded.length();
	    chunkLength = ' ';
	    pos = -1;
	    key = 124;
	    secondPart = true;
	  }
	  // The table is assigned once, after the static block finishes.
	  stringTable = table;
	}

	/**
	 * Adds an Action Listener on the internal event handlers. <br>
	 * The Action Listener should be implemented when a specific event handling
	 * is requested.
	 * 
	 * @param adapterActionListener an <code>IAdapterActionListener</code>
	 */
	public void addActionListener(IAdapterActionListener adapterActionListener) {
		// The same listener is set on the XAdES, PKCS#7 and PDF verifiers and on the update
		// service, so their events reach one handler.
		this.xadesVerifier.setActionListener(adapterActionListener);
		this.pkcs7Verifier.setActionListener(adapterActionListener);
		this.padesVerifier.setActionListener(adapterActionListener);		
		
        this.xadesUpdateSignatureService.setActionListener(adapterActionListener);
        
		// Also registers the listener on the adapter itself, which receives the begin and end
		// actions fired by verifyData and saveSignature.
		setActionListener(adapterActionListener);
	}	
	
	/**
	 * Passes the public provider to the three verifiers used by verifyData; the RSA verifier is
	 * not given it.
	 */
	public void setPublicProvider(IPublicProvider publicProvider) {		
		this.xadesVerifier.setPublicProvider(publicProvider);
		this.pkcs7Verifier.setPublicProvider(publicProvider);
		this.padesVerifier.setPublicProvider(publicProvider);
	}

	/**
	 * Verifies the signatures of a document.
	 * 
	 * @param documentToVerify
	 *            new document to verify
	 * @param properties
	 *     verifying properties
	 * @return a {@link VerifyingResultWrapper}
	 */
	public VerifyingResultWrapper verifyData(URI documentToVerify, VerifyingProperties properties) {
		// The report collects everything logged through the secondary logger during this call and
		// becomes the text report of the result.
		ResultLogger report = new ResultLogger();
		LogRouter.setSecondaryLogger(report);
		
		// A new wrapper per call, so the getter returns only this call's outcome.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		this.verifyingResultWrapper.setDataToVerify(documentToVerify);
		this.verifyingResultWrapper.setTime(properties.getVerifyingDate());
		this.verifyingResultWrapper.setSignedData(documentToVerify);
		
		boolean verifyingResult = false;
		VerificationContext vc = null;
		
		// Temporary files are cleared before the work starts and again in the finally block.
		CommonUtils.cleanTemp();
		// The settings line joins table entries chosen by three SdkSettings flags, one of two
		// entries for each flag.
		StringBuilder sbLog = (new StringBuilder()).append(stringTable[6]);		
		sbLog = sbLog.append(SdkSettings.isUseTSL() ? stringTable[4] : stringTable[18]);
		sbLog = sbLog.append(stringTable[7]).append(SdkSettings.isOmitTSLforPoland() ? stringTable[4] : stringTable[18]);
		sbLog = sbLog.append(stringTable[12]).append(SdkSettings.isUseOCSPoverCRL() ? stringTable[4] : stringTable[18]);
		LogRouter.log(sbLog.append("").toString());
		
		try{								
			// Reset here so a success does not report a failure from an earlier call.
			failCode = -1;
			failMessage = "";
						
			// The matching end action is fired only when the chosen branch finishes without
			// returning early or throwing.
			fireBeginAction(5);			
			int verifiedCount = 0;
			// The detected type is stored in the properties so the verifiers read it from there.
			SignatureType signatureType = SignatureTypeDetector.detect(documentToVerify);
			properties.setSignatureType(signatureType);
			
			if(signatureType.isASICSCAdES()) {										
				pkcs7Verifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
				pkcs7Verifier.setVerifyingProperties(properties);								
				// The outer fragment is parsed as a URI of its own: its path names the signature
				// entry inside the container and its fragment is a 1-based signature number, so an
				// inner fragment of "3" gives index 2.
				URI innerUri = new URI(documentToVerify.getFragment());
				int signatureIndex = Integer.parseInt(innerUri.getFragment()) - 1;
							
				// Signer infos and signed content are both read from the same inner path, and the
				// content is passed with each signer for detached verification.
				List<SignerInfo> p7s = SignatureFileUtils.getSignerInfos(documentToVerify, innerUri.getPath());
				Document2 signedData = SignatureFileUtils.getSignedData(documentToVerify, innerUri.getPath());
				if(p7s.size() == 0) {
					throw new Exception(MessageManager.getMessage(stringTable[16]));
				}
				
				for(int i = 0; i < p7s.size(); i++) {
					String documentFragment = documentToVerify.getFragment();
					// This condition reduces to: verify when the index matches or the outer
					// fragment is empty; the outer fragment was already parsed above, so in
					// practice only the signer at the chosen index is verified.
					if((! (i == signatureIndex || documentFragment != null && documentFragment.length() > 0)
							|| i == signatureIndex)) {
						SignerInfo p7 = p7s.get(i);
						String[] timestampAttributes = TimeStampUtils.findAttributeIndexes(p7);
						// Any timestamp attribute on the signer makes the result type CAdES-T,
						// whatever type was detected.
						if(timestampAttributes.length > 0) {
							this.verifyingResultWrapper.setSignatureType(SignatureType.CAdES_T);
						} else if(signatureType == SignatureType.TIMESTAMP_P7) {
							this.verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
						} else {
							this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
						}
						
						// The first failing signer ends the call with result 2; the finally block
						// still releases resources and sets the report.
						verifyingResult = pkcs7Verifier.verifyPkcs7(p7, signedData);
						if(!verifyingResult) {
							failMessage = pkcs7Verifier.getFailMessage();			
							failCode = pkcs7Verifier.getFailCode();
							this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
							this.verifyingResultWrapper.setResult(2);
							this.verifyingResultWrapper.setTextReport(report.toString());
							return verifyingResultWrapper;							
						}
						verifiedCount++;
					}							
				}				
			} else if(signatureType.isASICSXAdES()) {
				// Every XAdES signature in the container is verified in order, and the first
				// failure returns result 2.
				SignedDocument[] signaturesObjects = SignatureFileUtils.getSignatures(documentToVerify, false);
				xadesVerifier.setVerifyingProperties(properties);								
				xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				this.verifyingResultWrapper.setSignatureType(signatureType);	
				
				for(int i = 0; i < signaturesObjects.length; i++) {
					SignedDocument signature = signaturesObjects[i];
					// Each signature is told the container URI so the verifier can resolve
					// references inside it.
					xadesVerifier.signatureFileInfo.setSignatureFileURI(documentToVerify);
					verifyingResult = xadesVerifier.verifySignature(signature);
					if(verifyingResult == false) {
						failMessage = xadesVerifier.getFailMessage();
						failCode = xadesVerifier.getFailCode();
						this.verifyingResultWrapper.setResult(2);		
						this.verifyingResultWrapper.setTextReport(report.toString());
						this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);						
						return verifyingResultWrapper;
					}
					verifiedCount++;
				}
			} else if(signatureType.isXAdES()) {				
				// Only the first signature selected by the fragment rule below is verified,
				// because the loop breaks after one verification.
				SignedDocument [] signaturesObjects  = SignatureHelper.readSignatureGroups(documentToVerify, false);
				xadesVerifier.setVerifyingProperties(properties);								
				xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				this.verifyingResultWrapper.setSignatureType(signatureType);
				
				for(int i = 0; i < signaturesObjects.length; i++) {
					SignedDocument signature = signaturesObjects[i];
					// For file URIs the parent directory is given to the verifier so detached
					// references resolve relative to the signature file.
					if(CommonUtils.isURIFile(documentToVerify)) {
						URI xadesParentUri = CommonUtils.getURIParent(documentToVerify, true, true);
						xadesVerifier.signatureFileInfo.setSignatureFileLocation(xadesParentUri);
					}																		
																
					// A non-empty fragment picks the signature with that Id; signatures with other
					// Ids are skipped.
					if(documentToVerify.getFragment() != null && documentToVerify.getFragment().length() > 0 &&
							!signature.getId().equals(documentToVerify.getFragment())) { 						
						continue;
					}
					verifyingResult = xadesVerifier.verifySignature(signature);
					if(verifyingResult == false) {
						failMessage = xadesVerifier.getFailMessage();
						failCode = xadesVerifier.getFailCode();
						this.verifyingResultWrapper.setResult(2);	
						this.verifyingResultWrapper.setTextReport(report.toString());
						this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
						return verifyingResultWrapper;
					}
					verifiedCount++;
					// An upgrade is written back only when the requested type is above the
					// signature's current type in the order BES, T, C, A; for example, a request
					// for XAdES-C on an XAdES-T signature saves it, while XAdES-T on XAdES-C does
					// not.
					if(properties.getNewSignatureType() != null) {
						if((properties.getNewSignatureType().equals(SignatureType.XAdES_T) && signature.getSignatureType().equals(SignatureType.XAdES_BES)) ||
								(properties.getNewSignatureType().equals(SignatureType.XAdES_C) && signature.getSignatureType().equals(SignatureType.XAdES_BES)) ||
								(properties.getNewSignatureType().equals(SignatureType.XAdES_A) && signature.getSignatureType().equals(SignatureType.XAdES_BES)) ||
								(properties.getNewSignatureType().equals(SignatureType.XAdES_C) && signature.getSignatureType().equals(SignatureType.XAdES_T)) ||
								(properties.getNewSignatureType().equals(SignatureType.XAdES_A) && signature.getSignatureType().equals(SignatureType.XAdES_T)) ||
								(properties.getNewSignatureType().equals(SignatureType.XAdES_A) && signature.getSignatureType().equals(SignatureType.XAdES_C))) {
									saveSignature(signature, documentToVerify);
						} 	
					}
					// only the first matching signature is verified
					break;
				}			
				// Reached with zero when a fragment matches no signature Id or the document has no
				// signatures.
				if(verifiedCount == 0) {
					throw new Exception(MessageManager.getMessage(stringTable[19]));
				}
				
			} else if (signatureType.isPKCS7() || signatureType == SignatureType.TIMESTAMP_P7) {
				
				pkcs7Verifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
				pkcs7Verifier.setVerifyingProperties(properties);				
				
				// Unlike the ASiC-CAdES branch, the fragment here is a 0-based signer index:
				// fragment "1" selects the second signer.
				SignerInfo p7s[] = SignatureHelper.readSignerInfos(documentToVerify);
				
				if(p7s.length == 0) {
					throw new Exception(MessageManager.getMessage(stringTable[19]));
				}
				int pkcs7Index = -1;
				if(documentToVerify.getFragment() != null && documentToVerify.getFragment().length() > 0) 
					pkcs7Index = Integer.parseInt(documentToVerify.getFragment());	
				
				for(int i = 0; i < p7s.length; i++) {
					SignerInfo p7 = p7s[i];
		
					// With no fragment every signer is verified in turn; with a fragment only the
					// signer at that index is.
					if(!(documentToVerify.getFragment() != null && documentToVerify.getFragment().length() > 0) ||
								i == pkcs7Index) {												
						String[] timestampAttributes = TimeStampUtils.findAttributeIndexes(p7);
						if(timestampAttributes.length > 0) {
							this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
						} else if(signatureType == SignatureType.TIMESTAMP_P7) {
							this.verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
						} else {
							this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
						}
						// No detached content is passed here, so the signed data is expected
						// inside the PKCS#7 structure.
						verifyingResult = pkcs7Verifier.verifyPkcs7(p7, null);
						
						if(!verifyingResult) {
							failMessage = pkcs7Verifier.getFailMessage();			
							failCode = pkcs7Verifier.getFailCode();	
							this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
							this.verifyingResultWrapper.setResult(2);
							this.verifyingResultWrapper.setTextReport(report.toString());
							return verifyingResultWrapper;							
						} 
						verifiedCount++;
						if(properties.getNewSignatureType() != null) {
							// A requested type with a timestamp triggers a save only for signers
							// that have no timestamp attribute yet.
							if(properties.getNewSignatureType().hasTimestamp() && timestampAttributes.length == 0) {								
								saveSignature(p7, documentToVerify);
							}
						}
					}
				}
				// Zero here means the fragment index was outside the signer list, since an empty
				// list throws earlier.
				if(verifiedCount == 0) {
					throw new Exception(MessageManager.getMessage(stringTable[19]));
				}
			} else if (signatureType.isPADES()) {
				padesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				padesVerifier.setVerifyingProperties(properties);
				// Signature descriptors are keyed by name, in document order, so a fragment can
				// name a signature or give its position.
				LinkedHashMap<String, FileRecord> sigDescriptors = SignatureHelper.getSignerInfosPAdES(documentToVerify);
				
				if (sigDescriptors.size() == 0) {
					throw new Exception(MessageManager.getMessage(stringTable[19]));
				}
				
				FileRecord sigDesc = null;
				SignerInfo p7 = null;
				String signatureLabel = "";	
				// With no fragment, index "0" selects the first signature by position unless a
				// descriptor is keyed "0".
				String index = "0";
				int signatureIndex=-1;
				if (documentToVerify.getFragment() != null && documentToVerify.getFragment().length() > 0) {
					index = documentToVerify.getFragment();
				}					
				// A non-numeric fragment leaves signatureIndex at -1, which passes the check below
				// only if the fragment is an existing key.
				try { signatureIndex = Integer.parseInt(index); } catch (NumberFormatException nfe) { }	
				
				// For example, with three descriptors, fragment "1" that is not a key selects the
				// second by position, while "7" or a non-numeric name that is not a key is
				// rejected.
				if (!sigDescriptors.containsKey(index) && (signatureIndex < 0 || signatureIndex >= sigDescriptors.size())) {
					throw new Exception(MessageManager.getMessage(stringTable[5]));
				}
				
				Certificate certificate = null;
				if(sigDescriptors.containsKey(index) )
				{
					sigDesc = sigDescriptors.get(index);
					// Descriptors of this type hold a raw signature value and certificate instead
					// of a PKCS#7 signer info, so a signer info is built for them.
					if (sigDesc.getType().contains(stringTable[15])) {
						// builds a signer info from the certificate stored for this signature
						certificate = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), sigDesc.getCertificateData());
						SignerInfo signerInfo = new SignerInfo();
						// The built signer info has no signed or unsigned attributes, so its
						// encrypted digest is checked directly against the content.
						signerInfo.setVersion(new INTEGER(1L));
						IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(certificate.getInfo().getIssuer(),
								certificate.getInfo().getSerialNumber());
						new SET().addElement(certificate);
						// The digest and signature algorithms are fixed identifiers from the
						// table, each with NULL parameters.
						AlgorithmIdentifier primaryAlgorithm = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[20]), new NULL());
						new SET().addElement(primaryAlgorithm);
						AlgorithmIdentifier secondaryAlgorithm = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[11]), new NULL());
						OCTET_STRING signatureValue = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), sigDesc.getSignatureBytes());
						signerInfo.setIssuerAndSerialNumber(issuerAndSerial);
						signerInfo.setDigestAlgorithm(primaryAlgorithm);
						signerInfo.setDigestEncryptionAlgorithm(secondaryAlgorithm);
						signerInfo.setAuthenticatedAttributes((SET) null);
						signerInfo.setUnauthenticatedAttributes((SET) null);
						signerInfo.setEncryptedDigest(signatureValue);
						// Storing the built signer info in the descriptor lets the shared code
						// below take element zero as for other types.
						sigDesc.setSignerInfos(new SignerInfo[] { signerInfo });
					}
					p7 = sigDesc.getSignerInfos()[0];
					signatureLabel = sigDesc.getLabel();
				}
				else {				
					// Positional lookup follows the map's insertion order; the index is then
					// replaced by the descriptor's name, which the verifier expects.
					sigDesc = (FileRecord) sigDescriptors.values().toArray()[signatureIndex];
					p7 = sigDesc.getSignerInfos()[0];
					signatureLabel = sigDesc.getLabel();
					index = sigDesc.getName();
				}
						
				String[] timestampAttributes = TimeStampUtils.findAttributeIndexes(p7);
				// Timestamp attributes on the signer or any entries in the descriptor make the
				// type PAdES-T.
				if (timestampAttributes.length > 0 || !sigDesc.getEntries().keySet().isEmpty()) {
					this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
				} else {
					this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
				}
				// A descriptor labelled with the PAdES-LTV name takes precedence over the PAdES or
				// PAdES-T choice above.
				if (signatureLabel.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
					this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES_LTV);
				}				
				// The context gathers the verifier's output and is released in the finally block
				// whether or not verification succeeds.
				vc = new VerificationContext(documentToVerify);
				if (certificate != null) {
					// Signatures rebuilt from a certificate are verified against that certificate;
					// the others use the certificate found by the verifier.
					verifyingResult = padesVerifier.verifySignature(p7, certificate, index, vc);					
				} else {
					verifyingResult = padesVerifier.verifySignature(p7, index, vc);
				}
				if (!verifyingResult) {	
					failMessage = padesVerifier.getFailMessage();
					failCode = padesVerifier.getFailCode();					
					this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
					this.verifyingResultWrapper.setResult(2);
					this.verifyingResultWrapper.setTextReport(report.toString());	
					return verifyingResultWrapper;					
				}
				boolean saveInFile=false;
				// The verifier's output replaces the PDF only when the requested type is above the
				// detected one.
				if(properties.getNewSignatureType() != null && properties.getNewSignatureType().isParentThan(signatureType))
					saveInFile=true;
				
				if(saveInFile)
					DataWriter.writeData(documentToVerify, vc.getOutput());
				verifiedCount++;
				
			} else if(signatureType.isSMIME() ) {
				// The whole S/MIME message is read into memory before parsing.
				byte[] signedDataBuffer = DataReader.readData(documentToVerify);
				SmimeMessage cc = new SmimeMessage(signedDataBuffer);	
				if(cc == null) {
					throw new SmimeException(stringTable[21]);
				}
				pkcs7Verifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
				// The hashed part of the message is put into the properties before they are handed
				// to the verifier, which reads the signed content from them.
				properties.setSignedDataBuffer(cc.getHashedData());
				pkcs7Verifier.setVerifyingProperties(properties);
				SignerInfo p7s[] = SignatureHelper.getSignerInfos(cc.getSignedData());
				
				if(p7s.length == 0) {
					throw new Exception(MessageManager.getMessage(stringTable[19]));
				}
				
				// Every signer is verified, and the first failure returns result 2.
				for(int i = 0; i < p7s.length; i++) {					
					SignerInfo p7 = p7s[i];					
					 
					String[] timestampAttributes = TimeStampUtils.findAttributeIndexes(p7);
					boolean hasTs = false;
					if(timestampAttributes.length > 0) {
						hasTs = true;
						this.verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);							
					} else {
						this.verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
					}
					verifyingResult = pkcs7Verifier.verifyPkcs7(p7, null);
					
					if(!verifyingResult) {
						failMessage = pkcs7Verifier.getFailMessage();			
						failCode = pkcs7Verifier.getFailCode();	
						this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
						this.verifyingResultWrapper.setResult(2);	
						this.verifyingResultWrapper.setTextReport(report.toString());
						return verifyingResultWrapper;							
					} 
					verifiedCount++;
					if(properties.getNewSignatureType() != null) {
						// Only an S/MIME-T request on a signer without a timestamp causes a save.
						if(properties.getNewSignatureType().equals(SignatureType.SMIME_T) && !hasTs) { 						
								saveSignature(p7, documentToVerify);
						}
						
					}
				}				
				if(verifiedCount == 0) {
					throw new Exception(MessageManager.getMessage(stringTable[19]));
				}
			} else if(signatureType.isUndetermined()) {	   
				StringBuilder sb = new StringBuilder();
				// Besides being thrown, the failure is printed to standard output with the thread
				// and current time.
				sb.append(stringTable[9]).append(Thread.currentThread()).append(" ").append(new Date()).append(" ").append(MessageManager.getMessage(stringTable[24]));
				System.out.println(sb);
				throw new Exception(MessageManager.getMessage(stringTable[24]));
			}
			
			fireEndAction(5);			
			// Result 0 means every selected signature passed; 2 is a failed check and 1 is an
			// exception.
			verifyingResultWrapper.setResult(0);
		
		}
		catch (PasswordException pe) {
			// Password failures keep the exception's own code; the stack trace is stored as text.
			verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());				
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pe.printStackTrace(new PrintStream(baos));						
			try{
				// The stack trace bytes are decoded with a charset named in the table, falling
				// back to the platform default if that name is not supported.
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), stringTable[10]));	
			}
			catch (UnsupportedEncodingException e) {
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));		
			}					
			verifyingResultWrapper.setResult(1);
		}		
		catch (CodedException codedException) {
			codedException.printStackTrace();			
			// Coded exceptions keep their own code; the trace goes to standard error and to the
			// stored stack trace.
			verifyingResultWrapper.setFailureMessage(codedException.getMessage(), codedException.getCode());				
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			codedException.printStackTrace(new PrintStream(baos));						
			try{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), stringTable[1]));	
			}
			catch (UnsupportedEncodingException e) {
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));		
			}	
			
			verifyingResultWrapper.setResult(1);
		
			LogRouter.log(codedException.getMessage());
			
		}
		catch(X509ValidationException xve){
			
			// Validation errors keep their code and are logged by message, without printing the
			// trace to standard error.
			verifyingResultWrapper.setFailureMessage(xve.getMessage(), xve.getCode());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			xve.printStackTrace(new PrintStream(baos));						
			try{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), stringTable[1]));	
			}
			catch (UnsupportedEncodingException e) {
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));		
			}	
			
			verifyingResultWrapper.setResult(1);
		
			LogRouter.log(xve.getMessage());
			
		}
		catch (CryptoException cryptoException) {
			cryptoException.printStackTrace();			
			// Crypto failures keep the exception's code.
			verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());				
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			cryptoException.printStackTrace(new PrintStream(baos));						
			try{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), stringTable[1]));	
			}
			catch (UnsupportedEncodingException e) {
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));		
			}	
			
			verifyingResultWrapper.setResult(1);
		
			LogRouter.log(cryptoException.getMessage());
			
		} 
		catch (Exception exception) {
			exception.printStackTrace();			
			// Exceptions of any other type get the general failure code 2999.
			verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);				
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			exception.printStackTrace(new PrintStream(baos));						
			try{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), stringTable[1]));	
			}
			catch (UnsupportedEncodingException e) {
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));		
			}	
			
			verifyingResultWrapper.setResult(1);
		
			LogRouter.log(exception.getMessage());
			
		}
		finally {
			// Runs after the early failure returns too, so the context is released and the report
			// is set on every path.
			if (vc != null) {
				vc.release();
			}
			
			verifyingResultWrapper.setTextReport(report.toString());
			// Clears the temporary files created during verification, including those made for
			// large files.
			CommonUtils.cleanTemp();
		}	 
				
		
			return verifyingResultWrapper;
	}	
	
	/**
	 * Encodes the signed data of a signer info.
	 * 
	 * @param p7
	 *            certain p7 to encode
	 * @return the encoded signature
	 * @throws Exception 
	 *  
	 */
	public byte[] saveSignature(SignerInfo p7) throws Exception {			
		// The signer info's SignedData is wrapped in a ContentInfo so the encoding is a complete
		// PKCS#7 structure.
		SignedData signedData = p7.getSignedData();
		ContentInfo ci = new ContentInfo(signedData);						
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ci.encode(baos);
		
		
		// The begin and end events are fired back to back after encoding, so listeners see only a
		// marker for the save.
		fireBeginAction(2);
		
		fireEndAction(2);
		
		return baos.toByteArray();	
	}
	
	/**
	 * Save signature in specific file
	 * 
	 * @param p7
	 *            certain p7 to save
	 * @param file
	 *            certain file to save signature into
	 * @throws Exception 
	 *  
	 */
	public void saveSignature(SignerInfo p7, URI file) throws Exception {
		
		SignedData signedData = p7.getSignedData();
		ContentInfo ci = new ContentInfo(signedData);
		
		// Large targets are encoded to a temporary file and copied from it, so the whole encoding
		// never sits in memory.
		if(CommonUtils.isBigFile(file)) {
			File fileTmp =  CommonUtils.getTemporaryFile();														
			FileOutputStream fos = new FileOutputStream(fileTmp);			
			ci.encode(fos);			
			fos.close();
			fireBeginAction(2);
			DataWriter.writeData(file, fileTmp);
			fireEndAction(2);
		} else {		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			ci.encode(baos);		
			// The begin event for the in-memory path fires after encoding and before the write.
			fireBeginAction(2);
			DataWriter.writeData(file, baos.toByteArray());			
			
			fireEndAction(2);
		}	
	}
		
	/**
	 * Serialize the document of a signature
	 * @param xadesSignature
	 * @return the serialized document
	 * @throws Exception 
	 */
	public byte[] saveSignature(SignedDocument xadesSignature) throws Exception {
		// The whole owner document of the signature element is serialized, not the signature
		// element alone.
		byte[] xadesSignatureTab = XmlSerializer.serializeNode(xadesSignature.getSignatureElement().getOwnerDocument());
		
		if (xadesSignature.hasContentFile()) {
			ByteArrayOutputStream baos = null;
			// With a separate content file, the document is written again through the parse
			// context, which adds that content to the output.
			ParseContext.writeToStream(new ByteArrayInputStream(xadesSignatureTab), baos = new ByteArrayOutputStream(), true);
			xadesSignatureTab = baos.toByteArray();			
			SourceFile doc = new SourceFile(xadesSignature.getContentSource());
			// The content source file is deleted once its data is in the output, so it cannot be
			// used again after this call.
			doc.getFile().delete();
		}
		
		
		fireBeginAction(2);
		
		fireEndAction(2);
		
		return xadesSignatureTab;
		
	}
	
	/**
	 * Save signature to a specific file
	 * 
	 * @param xadesSignature
	 * @param file
	 * @throws Exception 
	 */
	public void saveSignature(SignedDocument xadesSignature, URI file) throws Exception {
		
		fireBeginAction(2);
		
		byte[] xadesSignatureTab = XmlSerializer.serializeNode(xadesSignature.getSignatureElement().getOwnerDocument());
		
		if (xadesSignature.hasContentFile()) {
			File xadesSignatureFile;
			if(file.getScheme() == null || file.getScheme().equals(stringTable[22])) {				
				// For local targets the file is built from scheme, host and path only, so a query
				// or fragment in the URI is dropped.
				xadesSignatureFile = new File(new URI(file.getScheme(), file.getHost(), file.getPath(), null));
				ParseContext.writeToFile(new ByteArrayInputStream(xadesSignatureTab), xadesSignatureFile, true);
				SourceFile doc = new SourceFile(xadesSignature.getContentSource());
				// The content source file is deleted only in this local branch, after its data is
				// written.
				doc.getFile().delete();		
			} else {				
				// Other schemes are written to a temporary file first and then streamed to the
				// target.
				xadesSignatureFile = SourceFile.createTempFile(stringTable[2]);
				ParseContext.writeToFile(new ByteArrayInputStream(xadesSignatureTab), xadesSignatureFile, true);
				try { 
					try (FileInputStream xis = new FileInputStream(xadesSignatureFile)) {
						// The stream is closed before the temporary file is deleted in the finally
						// block.
						DataWriter.writeStream(new URI(file.getScheme(), file.getHost(), file.getPath(), null), xis); 
					}
				} finally {
					xadesSignatureFile.delete();
				}			
			}
		} else {
			// Without a content file the serialized bytes are written straight to the target.
			DataWriter.writeData(file, xadesSignatureTab);			
		}
		
		fireEndAction(2);		
	}
	
	/**
	 * Verify signature for certain data.
	 * 
	 * @param signature
	 *            the xades signature
	 * 
	 * @param properties
	 *            verifying properties
	 * @return a {@link VerifyingResultWrapper}
	 * 
	 * @throws Exception the exception
	 */
	/** The first element child of a node (null for none). */
	private static Node firstChildElement(Node node) {
		// Text and comment nodes, such as whitespace between tags, are skipped until the first
		// element.
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return n;
			}
		}
		return null;
	}

	public VerifyingResultWrapper verifySignature(SignedDocument signature, VerifyingProperties properties)
	throws X509ValidationException, CertificateException, CRLException,
	NoSuchAlgorithmException, ProviderException, InvalidBERException,
	NoSuchFieldException, CodedException,
	ParserConfigurationException, SAXException, URISyntaxException,
	TransportException, IOException, PasswordException, XmlException, Exception {

		// The result wrapper is replaced and passed to the XAdES verifier before anything is
		// logged or checked.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		boolean verifyingResult = false;	
		this.xadesVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
		StringBuilder sbLog = (new StringBuilder()).append(stringTable[6]);		
		sbLog = sbLog.append(SdkSettings.isUseTSL() ? stringTable[4] : stringTable[18]);
		sbLog = sbLog.append(stringTable[7]).append(SdkSettings.isOmitTSLforPoland() ? stringTable[4] : stringTable[18]);
		sbLog = sbLog.append(stringTable[12]).append(SdkSettings.isUseOCSPoverCRL() ? stringTable[4] : stringTable[18]);
		LogRouter.log(sbLog.append("").toString());

		try {
						
			if (signature.getObjects() != null) {
				for (int i = 0; i < signature.getObjects().size(); i++) {
					// Each ds:Object is compared by identity with the parent of the qualifying
					// properties node to find the one holding them.
					Object obj = signature.getObjects().get(i);
					// the ds:Object holding the qualifying properties (XmlRequest)
					XmlRequest qualifying = XmlUtils.getQualifyingProperties(signature);
					if (qualifying.getNode().getParentNode() == obj) {

						if (qualifying.getInner().getSignedSignatureProperties().getSignerRole() != null) {
							// SignerRole's first child is ClaimedRoles, whose first child is a ClaimedRole (SignatureInfo does not decode them)
							Node el = firstChildElement(firstChildElement(
									qualifying.getInner().getSignedSignatureProperties().getSignerRole().getNode()));
							// The claimed role is decoded from the element two levels below
							// SignerRole; a null result leaves the wrapper's role unset.
							XAdESClaimedRole role = XAdESClaimedRole.decode(el);							
							if(role != null) {
								this.verifyingResultWrapper.setXadesClaimedRole(role.getValue());
							}										
						}
					}
				}
			}
		} catch (Exception e) {
			// a missing or malformed claimed role is ignored
		}
			
		this.xadesVerifier.setVerifyingProperties(properties);
		try {
			verifyingResult = this.xadesVerifier.verifySignature(signature);
			// On failure only the adapter's failMessage and failCode are set; the wrapper gets
			// result 2 without a failure message.
			if (!verifyingResult) {
				failMessage = this.xadesVerifier.getFailMessage();
				failCode = this.xadesVerifier.getFailCode();
				this.verifyingResultWrapper.setResult(2);				
			} else {
				this.verifyingResultWrapper.setResult(0);
			}
		} catch (CryptoException cryptoException) {
			this.verifyingResultWrapper.setResult(1);				
			this.verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());				
		} catch (PasswordException pe) {
			this.verifyingResultWrapper.setResult(1);				
			if(pe.getMessage() != null) {
				this.verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
			} else {
				// A password exception without a message gets a fixed text from the table and code
				// 3003.
				this.verifyingResultWrapper.setFailureMessage(stringTable[13], 3003);
			}
		} catch (Exception exception) {
			exception.printStackTrace();	
			this.verifyingResultWrapper.setResult(1);				
			// Exceptions of any other type get result 1 and code 2999.
			this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);				
		}
		
		return verifyingResultWrapper;
	}
	
	

	
	/**
	 * Verify signature for certain data.<br>  
	 * 
	 * @param p7
	 *            the p7
	 * @param certificate
	 * 			  decrypted signature certificate from ELS
	 * @param properties
	 *            verifying properties      
	 * 
	 * @return a {@link VerifyingResultWrapper}
	 */
	public VerifyingResultWrapper verifySignatureELS(SignerInfo p7, Certificate certificate, VerifyingProperties properties)
		 throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, 
		 URISyntaxException, TransportException, CodedException, X509ValidationException, CryptoException, 
		 NoSuchAlgorithmException, SecurityProviderException {

		// This method catches nothing, so verifier exceptions reach the caller instead of being
		// stored in the wrapper.
		verifyingResultWrapper = new VerifyingResultWrapper();
		pkcs7Verifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
		boolean verifyingResult = false;
		pkcs7Verifier.setVerifyingProperties(properties);
		StringBuilder sb = new StringBuilder();
		sb.append(stringTable[6]);
		sb.append(SdkSettings.isUseTSL() ? stringTable[4] : stringTable[18]);
		sb.append(stringTable[7]).append(SdkSettings.isOmitTSLforPoland() ? stringTable[4] : stringTable[18]);
		sb.append(stringTable[12]).append(SdkSettings.isUseOCSPoverCRL() ? stringTable[4] : stringTable[18]);
		LogRouter.log(sb.append("").toString());
		// The given certificate is used for the check, and no detached content is passed.
		verifyingResult = pkcs7Verifier.verifyPkcs7WithCertificate(p7, certificate, null);
		if (!verifyingResult) {
			failMessage = pkcs7Verifier.getFailMessage();
			failCode = pkcs7Verifier.getFailCode();
			// As in verifySignature, the wrapper gets result 2 but no failure message; read
			// getFailMessage for the reason.
			this.verifyingResultWrapper.setResult(2);
		} else {
			this.verifyingResultWrapper.setResult(0);			
		}
		return verifyingResultWrapper;
	}
	
	
	/**
	 * Verify pkcs7.
	 * 
	 * @param p7
	 *            certain p7 to verify
	 * @param properties
	 *            verifying properties			
	 * @param signedData
	 * 			  signed data
	 * 
	 * @return a {@link VerifyingResultWrapper}
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo p7, VerifyingProperties properties,  Document2 signedData) {
		// Same flow as the XAdES overload: new wrapper, verifier setup, settings log line, then
		// the check.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		pkcs7Verifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
		boolean verifyingResult = false;
		pkcs7Verifier.setVerifyingProperties(properties);
		StringBuilder sb = new StringBuilder();
		sb.append(stringTable[6]);
		sb.append(SdkSettings.isUseTSL() ? stringTable[4] : stringTable[18]);
		sb.append(stringTable[7]).append(SdkSettings.isOmitTSLforPoland() ? stringTable[4] : stringTable[18]);
		sb.append(stringTable[12]).append(SdkSettings.isUseOCSPoverCRL() ? stringTable[4] : stringTable[18]);
		LogRouter.log(sb.append("").toString());

		try {
			// A null signedData means the content is expected inside the PKCS#7 structure.
			verifyingResult = pkcs7Verifier.verifyPkcs7(p7, signedData);
			if (!verifyingResult) {
				failMessage = pkcs7Verifier.getFailMessage();
				failCode = pkcs7Verifier.getFailCode();
				this.verifyingResultWrapper.setResult(2);
				
			} else {
				this.verifyingResultWrapper.setResult(0);			
			}
		} catch (CryptoException cryptoException) {
			this.verifyingResultWrapper.setResult(1);
			this.verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());							
		} catch(PasswordException pe) {			
			this.verifyingResultWrapper.setResult(1);				
			if(pe.getMessage() != null) {
				this.verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
			} else {
				// A password exception without a message gets a fixed text from the table and code
				// 3003.
				this.verifyingResultWrapper.setFailureMessage(stringTable[23], 3003);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			this.verifyingResultWrapper.setResult(1);
			this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);						
		} 
						
		return verifyingResultWrapper;
	}
	
	public VerifyingResultWrapper verifyPAdESSignature(SignerInfo p7, VerifyingProperties properties, String index, VerificationContext vc) 
	{
		// Verifies one PDF signature by its index name using a context supplied by the caller, who
		// must release it.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		padesVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
		boolean verifyingResult = false;
		padesVerifier.setVerifyingProperties(properties);
		StringBuilder sb = new StringBuilder();
		// The settings line here is built from different table entries than in the other verify
		// methods.
		sb.append(stringTable[14]);
		sb.append(SdkSettings.isUseTSL() ? stringTable[3] : stringTable[17]);
		sb.append(stringTable[8]).append(SdkSettings.isOmitTSLforPoland() ? stringTable[4] : stringTable[18]);
		sb.append(stringTable[0]).append(SdkSettings.isUseOCSPoverCRL() ? stringTable[4] : stringTable[18]);
		LogRouter.log(sb.append("").toString());

		try {
			// Whether the verifier's output goes back into the PDF is left to the caller.
			verifyingResult = padesVerifier.verifySignature(p7, index, vc);
			if (!verifyingResult) {
				failMessage = padesVerifier.getFailMessage();
				failCode = padesVerifier.getFailCode();
				// On failure the reason is kept on the adapter, not in the wrapper.
				this.verifyingResultWrapper.setResult(2);
			} else {
				this.verifyingResultWrapper.setResult(0);		
			}
		} catch (CryptoException cryptoException) {
			this.verifyingResultWrapper.setResult(1);
			this.verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());							
		} catch (Exception exception) {
			exception.printStackTrace();
			this.verifyingResultWrapper.setResult(1);
			this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);						
		}						
		return verifyingResultWrapper;
	}
	
	public VerifyingResultWrapper verifyRSASignature(byte[] signedData, byte[] signedDataHash, SupportedSignatureAlgorithm algorithm, Certificate signingCertificate, VerifyingProperties properties) {
		// Checks a raw RSA signature against the given certificate, without any PKCS#7 structure.
		verifyingResultWrapper = new VerifyingResultWrapper();
		boolean verifyingResult = false;
		rsaVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
		rsaVerifier.setVerifyingProperties(properties);
		StringBuilder sb = new StringBuilder();
		sb.append(stringTable[6]);
		sb.append(SdkSettings.isUseTSL() ? stringTable[4] : stringTable[18]);
		sb.append(stringTable[7]).append(SdkSettings.isOmitTSLforPoland() ? stringTable[4] : stringTable[18]);
		sb.append(stringTable[12]).append(SdkSettings.isUseOCSPoverCRL() ? stringTable[4] : stringTable[18]);
		LogRouter.log(sb.append("").toString());

		try {
			// Both the data and its hash are passed; the verifier decides which one it checks
			// against the algorithm.
			verifyingResult = rsaVerifier.verifySignature(signedData, signedDataHash, algorithm, signingCertificate);
			if (!verifyingResult) {
				failMessage = rsaVerifier.getFailMessage();
				failCode = rsaVerifier.getFailCode();
				// Unlike the other single-signature methods, this path puts the failure message
				// and code into the wrapper.
				this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
				this.verifyingResultWrapper.setResult(2);
			} else {
				this.verifyingResultWrapper.setResult(0);			
			}
		} catch (CryptoException cryptoException) {
			this.verifyingResultWrapper.setResult(1);
			this.verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());							
		} catch (Exception exception) {
			exception.printStackTrace();
			this.verifyingResultWrapper.setResult(1);
			this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);						
		}		 
				
		return verifyingResultWrapper;
	}




	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
		// Only the adapter's field changes; the verifiers and update service keep the factory they
		// were given in the constructor.
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}
}
