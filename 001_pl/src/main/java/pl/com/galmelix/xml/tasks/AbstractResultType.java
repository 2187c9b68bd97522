/*
 * Holds the parts of a signature verification result and writes them as one XML element. Callers
 * fill the protected fields through setters. encodeXML then emits result and description first,
 * followed by the optional parts in a fixed order, each as the bytes of its own encodeXML. The
 * shared DataObject flag decides whether the warnings, reason, role, algorithms and the signing
 * and time-stamping certificates are written. The data time-stamping and archive certificates are
 * written in either mode.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.certificate.CertificateType;

/**
 * Abstract class contains data structures resulting from the verification process
 * result of XML signature
 */
public abstract class AbstractResultType extends BaseXmlNode {
	
	/**
	 * result and description are written without null checks, so both must be set before
	 * encodeXML. Every other field may stay null and is then left out.
	 */
	protected Result result = null;
	protected Description description = null;
	protected WarningsList warningsList = null;
	protected SignatureAlgorithm signatureAlgorithm = null;
	protected DigestAlgorithm digestAlgorithm = null;
	protected SigningCertificate signingCertificate = null;
	protected SigningReason signingReason = null;
	protected XAdESClaimedRole xAdESClaimedRole = null;
	protected TimeStampingCertificate timeStampingCertificate = null;
	/**
	 * This field's type comes from the certificate package and is written through its encode
	 * method rather than encodeXML.
	 */
	protected CertificateType dataTimeStampingCertificate = null;
	protected EArchiwumCertificate eArchiwumCertificate = null;

	
	public SigningReason getSigningReason() {
		return signingReason;
	}

	public void setSigningReason(SigningReason signingReason) {
		this.signingReason = signingReason;
	}

	public XAdESClaimedRole getXAdESClaimedRole() {
		return xAdESClaimedRole;
	}

	public void setXAdESClaimedRole(XAdESClaimedRole xAdESClaimedRole) {
		this.xAdESClaimedRole = xAdESClaimedRole;
	}

	public SigningCertificate getSigningCertificate() {
		return this.signingCertificate;
	}
	public void setSigningCertificate(
			SigningCertificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}
	public TimeStampingCertificate getTimeStampingCertificate() {
		return this.timeStampingCertificate;
	}

	public void setTimeStampingCertificate(
			TimeStampingCertificate timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
	}

	public CertificateType getDataTimeStampingCertificate() {
		return dataTimeStampingCertificate;
	}

	public void setDataTimeStampingCertificate(
			CertificateType dataTimeStampingCertificate) {
		this.dataTimeStampingCertificate = dataTimeStampingCertificate;
	}

	public EArchiwumCertificate getEArchiwumCertificate() {
		return eArchiwumCertificate;
	}

	public void setEArchiwumCertificate(
			EArchiwumCertificate eArchiwumCertificate) {
		this.eArchiwumCertificate = eArchiwumCertificate;
	}

	/**
	 * Verification description
	 */
	public Description getDescription() {
		return this.description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}
	
	/**
	 * Verification result
	 */
	public Result getResult() {
		return this.result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * XML signature algorithm
	 */
	public SignatureAlgorithm getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * Digest algorithm
	 */
	public DigestAlgorithm getDigestAlgorithm() {
		return this.digestAlgorithm;
	}
	
	public void setDigestAlgorithm(DigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}	

	/**
	 * List of verification warnings.
	 */
	public WarningsList getWarningsList() {
		return this.warningsList;
	}
	
	public void setWarningsList(WarningsList warningsList) {
		this.warningsList = warningsList;
	}
	
	/**
	 * Creates an xml representation of the object
	 * 
	 * @param root
	 *            Root tag
	 * 
     * @param indent
     *            Characters for indentation in subsequent rows of the nodes.
     * 
     * @param encoding
     *			  Character encoding of the bytes written.
	 */
	public byte[] encodeXML(String root, String indent, String encoding) {
		
		XmlWriter sb = new XmlWriter(indent, encoding);
		// The root element is opened before any child is appended, and its closing tag is written
		// last, so children nest inside it in the order of the calls below.
		sb.writeIndentedValue(root, ready);
		boolean uninitialized = DataObject.isUninitialized();

		sb.writeRawBytes(result.encodeXML(indent + "", encoding));
		sb.writeRawBytes(description.encodeXML(indent + "", encoding));
		// In the uninitialized mode, only result, description and the two trailing certificate
		// parts appear.
		if (!uninitialized) {
			if (warningsList != null) {
				sb.writeRawBytes(warningsList.encodeXML(indent + "", encoding));
			}
			if (signingReason != null) {
				sb.writeRawBytes(signingReason.encodeXML(indent + "", encoding));
			}
			if (xAdESClaimedRole != null) {
				sb.writeRawBytes(xAdESClaimedRole.encodeXML(indent + "", encoding));
			}
			
			// An algorithm element that is present but holds a null value is omitted, the same as
			// a null element.
			if (digestAlgorithm != null) {
				if(digestAlgorithm.getValue() != null){
					sb.writeRawBytes(digestAlgorithm.encodeXML(indent + "", encoding));
				}
			}
			
			if (signatureAlgorithm != null) {
				if(signatureAlgorithm.getValue() != null){
					sb.writeRawBytes(signatureAlgorithm.encodeXML(indent + "", encoding));
				}
			}
			if (signingCertificate != null) {
				sb.writeRawBytes(signingCertificate.encodeXML(indent + "", encoding));
			}
			if (timeStampingCertificate != null) {
				sb.writeRawBytes(timeStampingCertificate.encodeXML(indent + "", encoding));
			}
		}
		// This part is outside the flag check, so it is written whenever it is set.
		if (dataTimeStampingCertificate != null) {
			sb.writeRawBytes(dataTimeStampingCertificate.encode(indent + "", encoding));
		}
		if (eArchiwumCertificate != null) {
			sb.writeRawBytes(eArchiwumCertificate.encodeXML(indent + "", encoding));
		}
		
		sb.writeTag(root);

		return sb.toByteArray();
	}
}
