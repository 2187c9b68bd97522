package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;

import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskHelper;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskInfoWrapper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Single data file of a signature task with its signature result and status.
 */
public class SignatureTaskObject 
extends AbstractTaskObject
implements Serializable, Comparable {  
	/**
	 * Data file Identifier
	 */
	private ResourceIdentifier source = null;
	/**
	 * Signature file Identifier
	 */
	private ResourceIdentifier target = null;
	
	/**
	 * Original data hash. Allows check for changes in original file before
	 * counter signature.
	 */
	private byte[] sourceHash = null;
	
	/**
	 * Signature status
	 */
	private SignatureTOStatus status = SignatureTOStatus.NONE;
	/**
	 * Task status description
	 */
	private String statusDescription = null;
	
	/**
	 * Signature result information
	 */
	private SigningResultWrapper signingResult = null;
	/**
	 * Is object signature is a counter signature one
	 */
	private boolean counterSignature = false;
	/**
	 * Is resource signature is a multiple signature
	 */
	private boolean multipleSignature = false;
	/**
	 * Variant for signature file
	 */
	private VariantForSignatureFile variantForSignatureFile = null;
	
	/**
	 * Graphic hints and comment for current object
	 */
	private PDFGfxInfo pdfGfxInfo = null;
	
	/**
	 * Watched object
	 */
	private boolean watched = false;
	
	/**
	 * Used internally for clean definition copies
	 */
	private SignatureTaskObject() {
	}
		
	/**
	 * Basic initializer
	 * @param source
	 * @param target
	 */
	public SignatureTaskObject(ResourceIdentifier source, ResourceIdentifier target) {
		this.source = source;
		this.target = target;
	}
	/**
	 * Extended initializer
	 * @param source
	 * @param target
	 * @param sourceHash
	 */
	public SignatureTaskObject(ResourceIdentifier source, ResourceIdentifier target, byte[] sourceHash) {
		this.source = source;
		this.target = target;
		this.sourceHash = sourceHash;
	}
	
	public SignatureTaskObject(SignatureTaskObject taskObject) {
		// Identifiers and hash are copied, while the signing result is shared; the variant, PDF
		// graphic info and watched flag are not copied.
		this.source = (taskObject.source != null)? new ResourceIdentifier(taskObject.source): null;
		this.target = (taskObject.target != null)? new ResourceIdentifier(taskObject.target): null;
		this.sourceHash = (taskObject.sourceHash != null)? ByteArrayUtil.clone(taskObject.sourceHash): null;
		this.status = taskObject.status;
		this.statusDescription = taskObject.statusDescription;
		this.signingResult = taskObject.signingResult;
		this.counterSignature = taskObject.counterSignature;
		this.multipleSignature = taskObject.multipleSignature;
	}
	
	public ResourceIdentifier getSource() {
		return source;
	}
	/**
	 * @return target object file identifier
	 */
	public ResourceIdentifier getTarget() {
		return target;
	}
	
	/**
	 * Data source file hash
	 * @return data source file hash
	 */
	public byte[] getSourceHash() {
		return sourceHash;
	}
	/**
	 * Update of the data source file hash.
	 * Should be used for signature without data inside.
	 * @param sourceHash for data source file
	 */
	public void updateSourceHash(byte[] sourceHash) {
		this.sourceHash = sourceHash;
	}
	
	/**
	 * Signing status
	 * @return signing status
	 */
	public SignatureTOStatus getStatus() {
		return status;
	}
	/**
	 * Status description
	 * @return status description
	 */
	public String getStatusDescription() {
		return statusDescription;
	}
	/**
	 * Sets signing status together with its description
	 * @param status
	 * @param statusDescription
	 */
	public void setStatus(SignatureTOStatus status, String statusDescription) {
		this.status = status;
		this.statusDescription = statusDescription;
	}
	
	public boolean isCounterSignature() {
		return counterSignature;
	}
	/**
	 * Package-private: the flags are set by the owning task in addObject so they follow the task
	 * settings.
	 */
	void setCounterSignature(boolean counterSignature) {
		this.counterSignature = counterSignature;
	}
	public boolean isMultipleSignature() {
		return multipleSignature;
	}
	void setMultipleSignature(boolean multipleSignature) {
		this.multipleSignature = multipleSignature;
	}
	
	public SigningResultWrapper getSigningResult() {
		// Built on first use from source and target, so both must be non-null here or a
		// NullPointerException follows.
		if(signingResult == null) {
			signingResult = new SigningResultWrapper();
			signingResult.setDataToSign(source.toURI());
			signingResult.setSignatureFile(target.toURI());
		}
		return signingResult;
	}
	public void setSigningResult(SigningResultWrapper signingResult) {
		this.signingResult = signingResult;
	}
	
  public VariantForSignatureFile getVariantForSignatureFile() {
    return variantForSignatureFile;
  }
  public void setVariantForSignatureFile(VariantForSignatureFile variantForSignatureFile) {
    this.variantForSignatureFile = variantForSignatureFile;
  }
	public PDFGfxInfo getPdfGfxInfo() {
		return pdfGfxInfo;
	}
	public void setPdfGfxInfo(PDFGfxInfo pdfGfxInfo) {
		this.pdfGfxInfo = pdfGfxInfo;
	}
	
	public boolean isWatched() {
		return watched;
	}
	public void setWatched(boolean watched) {
		this.watched = watched;
	}

	/**
	 * Clear signature information for signature task.
	 * @return clear copy of signature task information.
	 */
	public SignatureTaskObject toDefinition() {
		SignatureTaskObject result = new SignatureTaskObject();
		if(this.source != null) {
			result.source = (ResourceIdentifier) this.source.clone();
		}
		if(this.target != null) {
			result.target = (ResourceIdentifier) this.target.clone();
		}
		// The hash array is shared with this object, unlike the cloned identifiers.
		result.sourceHash = this.sourceHash;
		result.counterSignature = this.counterSignature;
		result.multipleSignature = this.multipleSignature;
		
		// Status goes back to NONE and the signing result stays null, so a new one is built from
		// source and target when first asked for.
		result.status = SignatureTOStatus.NONE;
		result.statusDescription = SignatureTaskHelper.getStatusDescription(SignatureTOStatus.NONE);
		
		return result;		
	}
	
	/**
	 * Convert signature task object to the signature details information box
	 * wrapper.
	 * @return wrapper for signature task details information 
	 */
	public SignatureTaskInfoWrapper toSignaturenDetails() {
		SignatureTaskInfoWrapper result = new SignatureTaskInfoWrapper();
		result.setSigningResult(getSigningResult());
		result.setStatus(status);
		result.setStatusDescription(getStatusDescription());
		result.setDataHash(this.sourceHash);
		result.setCounterSignature(this.counterSignature);
		result.setMultipleSignature(this.multipleSignature);
		
		return result;
	}
	
	/**
	 * Comparing by source + target
	 */
  public int compareTo(Object o) {
    SignatureTaskObject sig = (SignatureTaskObject)o;
    // Order is by the text "source|target"; source or target null on either side throws a
    // NullPointerException, and a non-SignatureTaskObject argument throws a ClassCastException.
    String s1 = source.toString() + "|" + target.toString();
    String s2 = sig.source.toString() + "|" + sig.target.toString();
            
    return s1.compareTo(s2);
  }
}
