/*
 * Carries the inputs to a signature verification: the signed data as file URIs, a byte buffer or
 * an attachment map, the signature file location, the date to verify at, revocation and CRL
 * switches, store, proxy, time-stamp options and two separate signature-type fields. Setters store
 * values as given, getters return them, and nothing is validated. The constructor sets defaults.
 * When XmlSettings.counter is non-zero, it also steps the static
 * TimeStampingProperties.sessionCount, which SigningProperties reads to decide whether its
 * getTimeStampingProperties copies the proxy.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import java.util.Date;
import java.util.Map;
import java.util.List;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.XmlSettings;

public class VerifyingProperties
{

  private LocalStore localStore;
  private Proxy proxyProperties;
  /**
   * False unless set. Its setter is named setVerifyWithInternalRevocationValues, so tools that
   * pair getters and setters by name will not see it as one writable property.
   */
  private boolean verifyWithRevocationValues;
  private SignatureType newSignatureType;
  /**
   * Null unless set; this class puts no current time in its place.
   */
  private Date verifyingDate;
  
  private String timeStampId;
  private TimeStampingProperties timeStampingProperties;
  private URI p7DataFileName;
  private URI xAdESDataFileName;
  /**
   * Holds the caller's array itself, so changing that array afterwards changes what
   * getSignedDataBuffer returns.
   */
  private byte[] signedDataBuffer;
  private String signatureFileLocation;
  /**
   * URI-to-URI map kept as the caller's reference, null unless set.
   */
  private Map<URI, URI> attachments;
  private SupportedDigestAlgorithm digestAlgorithm;
  private boolean envelopedSignature;
  /**
   * True unless switched off through setVerifyOnCRL.
   */
  private boolean verifyOnCRL;
  
  /**
   * The defaults are not enveloped, CRL check on and SHA1 digest. The revocation-values flag
   * starts false, and every reference field starts null.
   */
  public VerifyingProperties(){
    envelopedSignature = false;
    verifyOnCRL = true;
    digestAlgorithm = SupportedDigestAlgorithm.SHA1;
    // advances the session counter once the shared XML counter is set
    if(XmlSettings.counter != 0){
      TimeStampingProperties.sessionCount++;
    }
  }
  
  public boolean isEnvelopedSignature()
  {
    return envelopedSignature;
  }
  
  public void setEnvelopedSignature(boolean unpacking)
  {
    this.envelopedSignature = unpacking;
  }
  
  public void setAttachments(Map<URI,URI> attachments)
  {
    this.attachments = attachments;
  }
  
  public Map<URI,URI> getAttachments()
  {
    return attachments;
  }
  
  public byte[] getSignedDataBuffer()
  {
    return signedDataBuffer;
  }

  public void setSignedDataBuffer(byte[] signedDataBuffer)
  {
    this.signedDataBuffer = signedDataBuffer;
  }
  
  public TimeStampingProperties getTimeStampingProperties()
  {
    return timeStampingProperties;
  }

  public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties)
  {
    this.timeStampingProperties = timeStampingProperties;
  }

  public SignatureType getNewSignatureType()
  {
    return newSignatureType;
  }

  public void setNewSignatureType(SignatureType newSignatureType)
  {
    this.newSignatureType = newSignatureType;
  }

  public boolean isVerifyWithRevocationValues()
  {
    return verifyWithRevocationValues;
  }

  public void setVerifyWithInternalRevocationValues(boolean verifyWithRevocationValues)
  {
    this.verifyWithRevocationValues = verifyWithRevocationValues;
  }

  public Date getVerifyingDate()
  {
    return verifyingDate;
  }

  public void setVerifyingDate(Date verifyingDate)
  {
    this.verifyingDate = verifyingDate;
  }

  public LocalStore getLocalStore()
  {
    return localStore;
  }

  public void setLocalStore(LocalStore localStore)
  {
    this.localStore = localStore;
  }
  
  public Proxy getProxyProperties()
  {
    return proxyProperties;
  }

  public void setProxyProperties(Proxy proxyProperties)
  {
    this.proxyProperties = proxyProperties;
  }
  
  public String getTimeStampId()
  {
    return timeStampId;
  }
  
  public void setTimeStampId(String timeStampId)
  {
    this.timeStampId = timeStampId;
  }
  
  public URI getP7DataFileName()
  {
    return p7DataFileName;
  }
  
  public void setP7DataFileName(URI dataFileName)
  {
    p7DataFileName = dataFileName;
  }
  
  public String getSignatureFileLocation()
  {
    return signatureFileLocation;
  }
  
  public void setSignatureFileLocation(String signatureFileLocation)
  {
    this.signatureFileLocation = signatureFileLocation;
  }
  
  public boolean isVerifyOnCRL()
  {
    return verifyOnCRL;
  }
  
  public void setVerifyOnCRL(boolean verify)
  {
    verifyOnCRL = verify;
  }
  
  public URI getXAdESDataFileName()
  {
    return xAdESDataFileName;
  }
  
  public void setXAdESDataFileName(URI dataFileName)
  {
    xAdESDataFileName = dataFileName;
  }
  
  public SupportedDigestAlgorithm getDigestAlgorithm() {
      return digestAlgorithm;
  }

  public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
      this.digestAlgorithm = digestAlgorithm;
  }

  // members of the desktop program's verifying properties (001's callers)
  private List<ReferenceWrapper> referenceWrappers;
  /**
   * False unless set.
   */
  private boolean performOnlyCryptoVerification;
  /**
   * Kept apart from newSignatureType: each has its own setter, and neither is derived from the
   * other.
   */
  private SignatureType signatureType;

  public List<ReferenceWrapper> getReferenceWrappers() { return referenceWrappers; }
  public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) { this.referenceWrappers = referenceWrappers; }
  /** Only the cryptographic check of the signature, no certificate path or revocation. */
  public boolean isPerformOnlyCryptoVerification() { return performOnlyCryptoVerification; }
  public void setPerformOnlyCryptoVerification(boolean value) { this.performOnlyCryptoVerification = value; }
  /** The format the signature being verified was found to be. */
  public SignatureType getSignatureType() { return signatureType; }
  public void setSignatureType(SignatureType signatureType) { this.signatureType = signatureType; }
}
