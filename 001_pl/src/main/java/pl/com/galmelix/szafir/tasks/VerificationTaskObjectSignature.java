/*
 * Holds one signature under verification, together with its certificates, time settings, target
 * upgrade type, data files and result, as a tree whose children mirror the signature's own child
 * signatures. The static toVerificationTOSTree builds the tree, and the private constructor
 * recurses into children. That constructor moves certificates out of the SignatureWrapper, picks
 * the time source, chooses the target type, and looks for detached data or enveloped attachments
 * beside the signature file. Afterwards, other code sets status, result and data. setDataForSign
 * notifies registered listeners, while updateDataForSign does not. toDefinition makes a reset copy
 * of the tree, and toVerificationDetails packs the current state into a
 * VerificationTaskInfoWrapper.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskHelper;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskInfoWrapper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

public class VerificationTaskObjectSignature implements Serializable {
	
	private static final long serialVersionUID = 4360604935691233749L;

	/**
	 * Signature
	 */
	private SignatureWrapper signature = null;
	
	/**
	 * Data for sign
	 */
	private ResourceIdentifier dataForSign = null;

	/**
	 * Detached data files keyed by each reference's data key. The constructor fills it only for a
	 * detached signature with more than one reference; a single reference uses dataForSign
	 * instead. The TreeMap keeps the keys sorted.
	 */
	private Map<String, ResourceIdentifier> dataForSignMap = new TreeMap<String, ResourceIdentifier>();
	
	/**
	 * Passed along with dataForSign by the setters; the constructor always leaves it null.
	 */
	private byte[] dataForSignHash = null;
	
	/**
	 * Source of time for signature verification
	 */
	private TimeSource timeSource = null;
	
	/**
	 * User time for signature verification
	 */
	private Date userTime = null;
	
	/**
	 * Type the signature may be upgraded to; it stays null for a TIMESTAMP_P7 signature.
	 */
	private SignatureType targetSignatureType = null;
	
	/**
	 * Signing certificate
	 */
	private CertificateInfoWrapper signingCertificate = null;
	
	/**
	 * Time stamping certificate
	 */
	private CertificateInfoWrapper timeStampingCertificate = null;
	
	/**
	 * Verification status
	 */
	private VerificationTOSStatus status = VerificationTOSStatus.NONE;
	
	/**
	 * Verifaction status description
	 */
	private String statusDescription = null;

	/**
	 * Is signature to verification selected?
	 */
	private boolean selected = true;
	
	/**
	 * Is signature to verification enabled?
	 */
	private boolean enabled = true;

	/**
	 * Created on first use by getVerifyingResult or replaced by setVerifyingResult.
	 */
	private VerifyingResultWrapper verifyingResult = null;
	
	/**
	 * Each listener is stored as a key mapped to itself, so adding the same listener twice still
	 * notifies it once.
	 */
	private Map listenerMap = new HashMap();
	
	private VerificationTaskObject parent = null;
	
	/**
	 * Raw list of VerificationTaskObjectSignature children built from signature.getChilds(). All
	 * of them share this object's parent.
	 */
	private List childs = new ArrayList();
	
	/**
	 * Attachment files of an enveloped signature, keyed by data key; only files that exist are
	 * entered.
	 */
	private Map<String,ResourceIdentifier> envelopedAttachmentMap = new TreeMap<String,ResourceIdentifier>();

	
	/**
	 * Constructor
	 */
	private VerificationTaskObjectSignature(VerificationTaskObject parent) {
		// Used only by toDefinition, which assigns every other copied field directly.
		ParameterValidator.assertNotNull("parent", parent);
		this.parent = parent;
	}
	
	/**
	 * Constructor
	 */
	private VerificationTaskObjectSignature(VerificationTaskObject parent, SignatureWrapper signature, VerificationSettings verificationSettings, CertificateInfoWrapperFactory factory) {
		ParameterValidator.assertNotNull("parent", parent);
		ParameterValidator.assertNotNull("signature", signature);
		ParameterValidator.assertNotNull("verificationSettings", verificationSettings);
		
		this.parent = parent;
		this.signature = signature;

		
		// Each certificate is wrapped and then cleared from the signature wrapper, so from here on
		// these fields are the only copy. Any exception is printed and construction continues,
		// leaving the field null.
		try {
			if(signature.getSigningCertificate() != null) {
				signingCertificate = factory.createCertificateInfoWrapper(signature.getSigningCertificate(), true);
				signature.setSigningCertificate(null);
				
			}
			if( signature.getSignatureTimeStamp() != null &&
				signature.getSignatureTimeStamp().getTimeStampingCertificate() != null) {
				timeStampingCertificate = factory.createCertificateInfoWrapper(signature.getSignatureTimeStamp().getTimeStampingCertificate(), true);
				signature.getSignatureTimeStamp().setTimeStampingCertificate(null);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		
		// The preferred source from the settings falls back to the alternative when the signature
		// lacks that time. For example, TIMESTAMP with no time-stamp token, or with no token time,
		// switches to getAlternativeTimeSource(). The alternative itself is not checked again.
		if(signature.getSignatureType() != SignatureType.TIMESTAMP_P7) {
			this.timeSource = verificationSettings.getTimeSource();
			this.userTime = verificationSettings.getUserTime();
			// Requires the settings to return a non-null time source, since equals is called on
			// it.
			if(this.timeSource.equals(TimeSource.TIMESTAMP)) {
				if( signature.getSignatureTimeStamp() == null ||
				    signature.getSignatureTimeStamp().getTimeStampTime() == null) {
					this.timeSource = verificationSettings.getAlternativeTimeSource();
				}
			}
			else if(this.timeSource.equals(TimeSource.SIGNING_TIME)) {
				if(signature.getSigningTime() == null) {
					this.timeSource = verificationSettings.getAlternativeTimeSource();
				}
			}
		}
		else {
			this.timeSource = TimeSource.SYSTEM_TIME;
			this.userTime = verificationSettings.getUserTime();
		}
		
		// For a counter-signature, an XAdES_A upgrade is lowered to XAdES_BES; any other XAdES
		// upgrade passes through as set. A type matching no branch throws, which aborts the whole
		// tree build.
		if(signature.isPKCS7()) {
			targetSignatureType = verificationSettings.isPKCS7Timestamp() ? SignatureType.PKCS7_T : SignatureType.PKCS7;
		}
		else if(signature.isXAdES()) {
			if (!signature.isCounterSignature()) {
				targetSignatureType = verificationSettings.getXAdESUpgrade();
			} else if (!SignatureType.XAdES_A.equals(verificationSettings.getXAdESUpgrade())) {
				targetSignatureType = verificationSettings.getXAdESUpgrade();
			} else {
				targetSignatureType = SignatureType.XAdES_BES;
			}
		}
		else if(signature.isSMIME()) {
			targetSignatureType = SignatureType.SMIME;
		}
		else if(signature.isPAdES()) {
			targetSignatureType = SignatureType.PAdES;
		}
		else if(signature.getSignatureType().isASICSCAdES()) {
			targetSignatureType = SignatureType.ASICS_CADES_BES;
		}
		else if(signature.getSignatureType().isASICSXAdES()) {
			targetSignatureType = SignatureType.ASICS_XADES_BES;
		}
		else if(SignatureType.TIMESTAMP_P7 == signature.getSignatureType()) {
			targetSignatureType = null;
		}
		else {
			throw new RuntimeException("SignatureType is incorrect.");
		}
		
		// For each reference, a resource is made from the signature file, renamed to the data key,
		// and recorded only if that file exists. A key already found is skipped. Missing files
		// leave gaps that isCompleteData later reports.
		if(signature.isEnveloped()) {
			List<ReferenceWrapper> attachmentMap = signature.getReferenceWrappers();
			if(attachmentMap != null && attachmentMap.size() > 0) {
				ResourceIdentifier attachmentFile = null;
				File tmp = ResourceIdentifier.toResource(signature.getSignatureFile()).toFile();
				for(Iterator<ReferenceWrapper> iterator = attachmentMap.iterator(); iterator.hasNext(); ) {
					ReferenceWrapper referenceWrapper = iterator.next();
					attachmentFile = envelopedAttachmentMap.get(referenceWrapper.getDataKey());
					if(attachmentFile == null) {
						attachmentFile = ResourceIdentifier.toResource(tmp);
						attachmentFile.setName(referenceWrapper.getDataKey());
						File f = attachmentFile.toFile();
						if(f.exists()) {
							envelopedAttachmentMap.put(referenceWrapper.getDataKey(), attachmentFile);
						}
					}
				}
			}
		}
		else if (!signature.isCounterSignature() && !signature.getReferenceWrappers().get(0).isDataInside() && !signature.getSignatureType().isASIC()) {
			try {
				// With more than one reference, each data key is resolved to its own file in
				// dataForSignMap. A single reference resolves to one dataForSign.
				if ( signature.getReferenceWrappers().size() > 1 ) {
					List<ReferenceWrapper> referenceWrappers = signature.getReferenceWrappers();
					if ( referenceWrappers != null && !referenceWrappers.isEmpty() ) {
						ResourceIdentifier dataReferenceFile = null;
						File tmp = ResourceIdentifier.toResource(signature.getSignatureFile()).toFile();
						for (Iterator iterator = referenceWrappers.iterator(); iterator.hasNext();) {
							ReferenceWrapper referenceWrapper = (ReferenceWrapper) iterator.next();
							dataReferenceFile = dataForSignMap.get(referenceWrapper.getDataKey());
							if ( dataReferenceFile == null ) {
								dataReferenceFile = ResourceIdentifier.toResource(tmp);
								dataReferenceFile.setName(referenceWrapper.getDataKey());
								File f = dataReferenceFile.toFile();
								if(f.exists()) {
									dataForSignMap.put(referenceWrapper.getDataKey(), dataReferenceFile);
								}
							}
						}
					}
				} else {
					File f;
					File sigFile = ResourceIdentifier.toResource(signature.getSignatureFile()).toFile();
					ResourceIdentifier dataFile = ResourceIdentifier.toResource(sigFile);
					String name = dataFile.getName();
					// PKCS7 and TIMESTAMP_P7 names drop the last extension, as in
					// "contract.pdf.p7s" to "contract.pdf". A name without a dot makes substring
					// throw, and the catch below prints it, leaving no data set.
					if ( signature.isPKCS7() ) {
						name = name.substring(0, name.lastIndexOf("."));
					} else if ( signature.isXAdES() ) {
						name = TaskHelper.getDataFileName(signature);
					} else if(SignatureType.TIMESTAMP_P7 == signature.getSignatureType()) {
						name = name.substring(0, name.lastIndexOf("."));
					} else {
						throw new RuntimeException("SignatureType is incorrect.");
					}
					dataFile.setName(name);
					f = dataFile.toFile();
					
					if(f.exists()) {
						// Listeners cannot be registered during construction, so this
						// setDataForSign call notifies nobody.
						setDataForSign(dataFile, null);
					} else if ( signature.isXAdES() && sigFile.getName().toLowerCase().endsWith(".xades") ) {
						name = sigFile.getName();
						name = name.substring(0, name.lastIndexOf("."));
						dataFile.setName(name);
						
						f = dataFile.toFile();
						if ( f.exists() ) {
							setDataForSign(dataFile, null);
						}
					}
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Children are built recursively with the same parent, settings and factory, so each one
		// also gets its own time source, target type and data lookup.
		SignatureWrapper[] signatureChilds = signature.getChilds();

		for(int i=0; signatureChilds != null && i < signatureChilds.length; i++) {
			childs.add(new VerificationTaskObjectSignature(parent, signatureChilds[i], verificationSettings, factory));
		}
	}
	
	public VerificationTOSStatus getStatus() {
		return status;
	}
	
	public String getStatusDescription() {
		return statusDescription;
	}
	
	/**
	 * Status and description are always replaced together.
	 */
	public void setStatus(VerificationTOSStatus status, String statusDescription) {
		this.status = status;
		this.statusDescription = statusDescription;
	}
	
	public SignatureWrapper getSignature() {
		return signature;
	}

	public ResourceIdentifier getDataForSign() {
		return dataForSign;
	}

	public Map<String, ResourceIdentifier> getDataForSignMap() {
		return dataForSignMap;
	}
	
	
	public byte[] getDataForSignHash() {
		return dataForSignHash;
	}
	
	/**
	 * Unlike updateDataForSign, this notifies every listener with the name "dataForSign".
	 */
	public void setDataForSign(ResourceIdentifier dataForSign, byte[] dataForSignHash) {
		this.dataForSign = dataForSign;
		this.dataForSignHash = dataForSignHash;
		
		this.sendMessageToListener("dataForSign");
	}
	
	/**
	 * Package-private variant that changes the data without notifying listeners.
	 */
	void updateDataForSign(ResourceIdentifier dataForSign, byte[] dataForSignHash) {
		this.dataForSign = dataForSign;
		this.dataForSignHash = dataForSignHash;
	}

	public TimeSource getTimeSource() {
		return timeSource;
	}
	
	public void setTimeSource(TimeSource timeSource) {
		this.timeSource = timeSource;
	}
	
	public Date getUserTime() {
		return userTime;
	}
	
	public void setUserTime(Date userTime) {
		this.userTime = userTime;
	}
	
	/**
	 * The time is resolved at call time. SYSTEM_TIME yields a new Date on each call. TIMESTAMP and
	 * SIGNING_TIME fall back to userTime when the signature lacks that time, and any other source
	 * returns userTime, which may be null.
	 */
	public Date getTimeForVerification() {
		Date result = null;
		
		if(this.timeSource.equals(TimeSource.SYSTEM_TIME)) {
			result = new Date();
		}
		else if(this.timeSource.equals(TimeSource.TIMESTAMP)) {
			if( signature.getSignatureTimeStamp() != null &&
			    signature.getSignatureTimeStamp().getTimeStampTime() != null) {
				result = signature.getSignatureTimeStamp().getTimeStampTime();
			}
			else {
				result = this.userTime;
			}
		}
		else if(this.timeSource.equals(TimeSource.SIGNING_TIME)) {
			if(signature.getSigningTime() != null) {
				result = signature.getSigningTime();
			}
			else {
				result = this.userTime;
			}
		}
		else {
			result = this.userTime;
		}
		
		return result;
	}
	
	public SignatureType getTargetSignatureType() {
		return targetSignatureType;
	}
	
	public void setTargetSignatureType(SignatureType targetSignatureType) {
		this.targetSignatureType = targetSignatureType;
	}
	
	/**
	 * True when the upgrade to targetSignatureType adds a time-stamp. For example, PKCS7 or
	 * CAdES_BES to PKCS7_T or CAdES_T gives true. An XAdES_A target gives true from any XAdES
	 * type. XAdES_T to XAdES_C gives false, since only XAdES_BES is checked against T, C and A.
	 */
	public boolean isTimeStampingProcess() {
		boolean result = false;

		SignatureType signatureType = signature.getSignatureType();

		if(signature.isPKCS7()) {
			result =	(signatureType == SignatureType.PKCS7 || signatureType == SignatureType.CAdES_BES) &&
					(targetSignatureType == SignatureType.PKCS7_T || targetSignatureType == SignatureType.CAdES_T);
		}
		else if(signature.isXAdES()) {
			if(targetSignatureType == SignatureType.XAdES_A) {
				result = true;
			}
			else if(signatureType == SignatureType.XAdES_BES) {
				result =	targetSignatureType == SignatureType.XAdES_T ||
						targetSignatureType == SignatureType.XAdES_C ||
						targetSignatureType == SignatureType.XAdES_A
						;
			}
		}
		else if(signature.isSMIME()) {
			result = false;
		}
		else if(signature.isPAdES()) {
			result =	signatureType == SignatureType.PAdES && targetSignatureType == SignatureType.PAdES_T;
		}
		else if(signature.getSignatureType().isASIC()) {
			result =	(signatureType == SignatureType.ASICS_CADES_BES && targetSignatureType == SignatureType.ASICS_CADES_T) ||
					(signatureType == SignatureType.ASICS_XADES_BES && targetSignatureType == SignatureType.ASICS_XADES_T);
		}
		else if(SignatureType.TIMESTAMP_P7 == signature.getSignatureType()) {
			result = false;
		}
		else {
			throw new RuntimeException("SignatureType is incorrect.");
		}
		
		return result;
	}

	public Map<String, ResourceIdentifier> getEnvelopedAttachmentMap() {
		return envelopedAttachmentMap;
	}
	
	@Override
	public String toString() {
		// Shows the certificate subject, followed by the signing time in brackets when the
		// signature has one.
		String result = signature.getCertificateSubject();
		
		Date signingTime = signature.getSigningTime();
		if(signingTime != null) {
			result += " [" + DateTimeHelper.toString(signingTime, "yyyy-MM-dd HH:mm:ss") + "]";
		}

		return result;
	}
	
	public CertificateInfoWrapper getSigningCertificate() {
		return signingCertificate;
	}
	
	public CertificateInfoWrapper getTimeStampingCertificate() {
		return timeStampingCertificate;
	}

	/**
	 * Needs both flags set. isCompleteData reads the raw selected field instead, so a disabled but
	 * selected signature can still report complete data.
	 */
	public boolean isSelected() {
		if(enabled && selected) {
			return true;
		}
		return false;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * An unselected signature is never complete. An enveloped one needs every reference key in
	 * envelopedAttachmentMap, and having no references counts as complete. PAdES and ASiC always
	 * count as complete. A detached signature with several references needs every key in
	 * dataForSignMap. Otherwise either dataForSign or data inside the signature is enough.
	 */
	public boolean isCompleteData() {
		boolean result = false;

		if(this.selected) {
			if(signature.isEnveloped()) {
				List<ReferenceWrapper> attachmentMap = signature.getReferenceWrappers();
				if(attachmentMap != null && attachmentMap.size() > 0) {
					result = true;
					for(Iterator<ReferenceWrapper> iterator = attachmentMap.iterator(); iterator.hasNext(); ) {
						ReferenceWrapper referenceWrapper = iterator.next();
						if(envelopedAttachmentMap.get(referenceWrapper.getDataKey()) == null) {
							result = false;
							break;
						}
					}
				}
				else {
					result = true;
				}
			} else if(signature.isPAdES() || signature.getSignatureType().isASIC()) {
				result = true;
			} else {
				List<ReferenceWrapper> referenceWrappers = signature.getReferenceWrappers();
				if ( referenceWrappers.size() > 1 && ! referenceWrappers.get(0).isDataInside() ) {
					result = true;
					for (Iterator iterator = referenceWrappers.iterator(); iterator.hasNext();) {
						ReferenceWrapper referenceWrapper = (ReferenceWrapper) iterator.next();
						if(dataForSignMap.get(referenceWrapper.getDataKey()) == null) {
							result = false;
							break;
						}
					}
				} else {
					result = dataForSign != null || TaskHelper.isDataInside(signature);
				}
			}
		}
		
		return result;
	}
	/**
	 * A null tree returns null rather than an empty array. An exception from any constructor call
	 * propagates, so no partial array is returned.
	 */
	public static VerificationTaskObjectSignature[] toVerificationTOSTree(VerificationTaskObject parent, SignatureWrapper[] signatureTree, VerificationSettings verificationSettings, CertificateInfoWrapperFactory factory) {
		VerificationTaskObjectSignature[] result = null;
		
		if(signatureTree != null) {
			result = new VerificationTaskObjectSignature[signatureTree.length];
			for(int i=0; i<result.length; i++) {
				result[i] = new VerificationTaskObjectSignature(parent, signatureTree[i], verificationSettings, factory);
			}
		}
		
		return result;
	}
	
	/**
	 * Created on first call, with the signature's URI as the data to verify. If toURI throws, the
	 * data to verify is left null rather than the error propagating.
	 */
	public VerifyingResultWrapper getVerifyingResult() {
		if(verifyingResult == null) {
			verifyingResult = new VerifyingResultWrapper();
			
			try {
				verifyingResult.setDataToVerify(signature.toURI());
			}
			catch(Exception ex) {
				verifyingResult.setDataToVerify(null);
			}
		}
		
		return verifyingResult;
	}
	
	/**
	 * When a certificate path is present, its last element replaces signingCertificate. With a
	 * path of length 3, element 2 is taken. A non-null but empty path gives index -1 and throws.
	 */
	public void setVerifyingResult(VerifyingResultWrapper verifyingResult) {
		this.verifyingResult = verifyingResult;
		if (verifyingResult != null && verifyingResult.getCertPath() != null) {
			signingCertificate = verifyingResult.getCertPath()[verifyingResult.getCertPath().length-1];
		}
	}
	
	/**
	 * Copies the tree with status reset to NONE. The verifying result, both file maps and enabled
	 * keep their defaults, and no listeners are copied. dataForSign is cloned, while the
	 * signature, hash and certificates are shared with this object. Children are copied
	 * recursively under the new parent.
	 */
	public VerificationTaskObjectSignature toDefinition(VerificationTaskObject parent) {
		VerificationTaskObjectSignature result = new VerificationTaskObjectSignature(parent); 
		
		result.signature = this.signature;
		if (this.dataForSign != null) {
			result.dataForSign = (ResourceIdentifier) this.dataForSign.clone();
		}
		result.dataForSignHash = this.dataForSignHash;
		
		result.timeSource = this.timeSource;
		result.userTime = this.userTime;
		result.targetSignatureType = this.targetSignatureType;
		
		result.signingCertificate = this.signingCertificate;
		result.timeStampingCertificate = this.timeStampingCertificate;
		
		result.selected = this.selected;
		result.status = VerificationTOSStatus.NONE;

		if(result.signature.getSignatureType() != SignatureType.TIMESTAMP_P7) {
			// The seal flag is true only when the signing certificate exists and its usage is
			// SEAL. Time-stamp tokens use a separate description helper.
			result.statusDescription = VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.NONE, signingCertificate != null && signingCertificate.getCertUsage() == CertificateUsage.SEAL);
		}
		else {
			result.statusDescription = VerificationTaskHelper.getStatusDescriptionForTS(VerificationTOSStatus.NONE, null);
		}
		
		for(Iterator iterator = this.childs.iterator(); iterator.hasNext(); ) {
			VerificationTaskObjectSignature child = (VerificationTaskObjectSignature) iterator.next();
			result.childs.add(child.toDefinition(parent));
		}
		
		return result;
	}
	
	/**
	 * Detached data is included only for a signature that is not a counter-signature and has no
	 * data inside; the per-key map is preferred over the single file. Enveloped attachments are
	 * then merged into the same map, replacing entries with equal keys. getVerifyingResult is
	 * called here, so a result object is created if none exists, and the time source must be
	 * non-null for intValue.
	 */
	public VerificationTaskInfoWrapper toVerificationDetails() {
		VerificationTaskInfoWrapper result = new VerificationTaskInfoWrapper();
		
		
		SignatureWrapper signatureTmp = getSignature();
		if(!signatureTmp.isCounterSignature() && !TaskHelper.isDataInside(signatureTmp)) {
			if (dataForSignMap.isEmpty()) {
				ResourceIdentifier dataTmp = getDataForSign();
				if(dataTmp != null) { 
					result.setDataForSign(dataTmp.toFile());
				}
			} else {
				result.getDataForSignMap().clear();
				result.getDataForSignMap().putAll(dataForSignMap);
			}
		}
		
		if(!envelopedAttachmentMap.isEmpty()) {
			result.getDataForSignMap().putAll(envelopedAttachmentMap);
		}
		result.setSignature(signatureTmp);
		
		result.setTimeSource(getTimeSource().intValue());
		
		result.setVerifyingResult(getVerifyingResult());
		
		result.setStatus(status);
		result.setStatusDescription(getStatusDescription());
		
		return result;
	}
	
	/**
	 * Package-private; the same listener object is kept only once.
	 */
	void addListener(IVerificationTOSChangeListener listener) {
		listenerMap.put(listener, listener);
	}
	
	void removeListener(IVerificationTOSChangeListener listener) {
		listenerMap.remove(listener);
	}
	
	/**
	 * Called only from setDataForSign. Each registered listener receives this object and the name
	 * of the changed property.
	 */
	private void sendMessageToListener(String name) {
		for(Iterator iterator = listenerMap.keySet().iterator(); iterator.hasNext(); ) {
			IVerificationTOSChangeListener listener = (IVerificationTOSChangeListener) iterator.next();
			listener.changed(this, name);
		}
	}
	
	public VerificationTaskObject getParent() {
		return parent;
	}
	
	/**
	 * Raw list of VerificationTaskObjectSignature children, returned directly rather than as a
	 * copy.
	 */
	public List getChilds() {
		return childs;
	}
}
