package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.certificate.CertificateType;

/**
 * Abstract class contains data structures resulting from the verification process
 * result of XML signature
 */
public abstract class AbstractResultType extends BaseXmlNode {
	
	protected Result result = null;
	protected Description description = null;
	protected WarningsList warningsList = null;
	protected SignatureAlgorithm signatureAlgorithm = null;
	protected DigestAlgorithm digestAlgorithm = null;
	protected SigningCertificate signingCertificate = null;
	protected SigningReason signingReason = null;
	protected XAdESClaimedRole xAdESClaimedRole = null;
	protected TimeStampingCertificate timeStampingCertificate = null;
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
     * @param ident
     *            Characters for indentation in subsequent rows of the nodes.
     * 
     * @param breakLines
     *			  Line break characters between consecutive lines.
	 */
	public byte[] encodeXML(String root, String ident, String breakLines) {
		
		XmlWriter sb = new XmlWriter(ident, breakLines);
		sb.writeIndentedValue(root, ready);
		boolean uninitialized = DataObject.isUninitialized();

		sb.writeRawBytes(result.encodeXML(ident + "", breakLines));
		sb.writeRawBytes(description.encodeXML(ident + "", breakLines));
		if (!uninitialized) {
			if (warningsList != null) {
				sb.writeRawBytes(warningsList.encodeXML(ident + "", breakLines));
			}
			if (signingReason != null) {
				sb.writeRawBytes(signingReason.encodeXML(ident + "", breakLines));
			}
			if (xAdESClaimedRole != null) {
				sb.writeRawBytes(xAdESClaimedRole.encodeXML(ident + "", breakLines));
			}
			
			if (digestAlgorithm != null) {
				if(digestAlgorithm.getValue() != null){
					sb.writeRawBytes(digestAlgorithm.encodeXML(ident + "", breakLines));
				}
			}
			
			if (signatureAlgorithm != null) {
				if(signatureAlgorithm.getValue() != null){
					sb.writeRawBytes(signatureAlgorithm.encodeXML(ident + "", breakLines));
				}
			}
			if (signingCertificate != null) {
				sb.writeRawBytes(signingCertificate.encodeXML(ident + "", breakLines));
			}
			if (timeStampingCertificate != null) {
				sb.writeRawBytes(timeStampingCertificate.encodeXML(ident + "", breakLines));
			}
		}
		if (dataTimeStampingCertificate != null) {
			sb.writeRawBytes(dataTimeStampingCertificate.encode(ident + "", breakLines));
		}
		
		sb.writeTag(root);

		return sb.toByteArray();
	}
}
