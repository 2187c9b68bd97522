/*
 * Holds every option a signing call reads: the signer's key and certificate, provider, local
 * store, proxy, signature format, digest, PDF and visible-signature layout, XAdES attributes,
 * policy, time-stamping and data location. Callers fill it through setters before passing it on.
 * Each getter returns exactly what was stored, except getTimeStampingProperties, which first
 * copies this object's proxy into the time-stamping options while
 * TimeStampingProperties.sessionCount is zero. The constructor fixes defaults, takes the default
 * encoding restored by decode, and steps counters kept as statics in XmlSettings and
 * TimeStampingProperties.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import java.util.List;

import com.lowagie.text.Rectangle;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.XmlSettings;
import pl.com.galmelix.xml.pdf.model.PdfProperties;
import pl.com.galmelix.xml.tasks.XAdESClaimedRole;
import pl.com.galmelix.xml.xades.SignatureProductionPlace;

public class SigningProperties
{
  private PublicProvider publicProvider;
  private KeyCertInfo keyCertInfo;
  private LocalStore localStore;
  private Proxy proxyProperties;
  private boolean timeStampInputData;
  private SignatureType signatureType;
  private boolean parallelSignature;
  private SupportedDigestAlgorithm digestAlgorithm;
  private boolean eDeklaracja = false;
  private PdfProperties pdfProperties;
  
  /**
   * Options for the time-stamp request. While sessionCount is zero, its proxy is overwritten from
   * proxyProperties on every read, so a proxy set directly on this object does not survive.
   */
  private TimeStampingProperties timeStampingProperties;
  private boolean dataAttach;
  private SignatureProductionPlace signatureProductionPlace;
  private XAdESClaimedRole claimedRole;
  private boolean counterSignature;
  private boolean removeExistedSignature;
  private DataSource contentTimeStamp;
  private CommitmentType commitmentType;
  private SignaturePolicyProperties signaturePolicyProperties;
  private boolean enveloped;
  private boolean encodeToBase64;
  /**
   * Text encoding name. It starts as defaultEncoding, and setEncoding stores any value unchecked,
   * null included.
   */
  private String encoding;
  
  private URI dataLocation;
  /**
   * Holds the caller's list itself, so later changes to that list show through getAttachments; it
   * stays null unless set.
   */
  private List<URI> attachments;
  
  /**
   * Computed once when the class loads, by running decode over its literal; every new instance
   * takes it as its starting encoding.
   */
  private static final String defaultEncoding = decode("");
  
  /**
   * Restores a string stored XOR-encoded with a repeating five-value key.
   */
  private static String decode(String encoded)
  {
    // toCharArray gives a fresh array, so the argument string is untouched. Each character is
    // XORed with a key picked by its position, and applying the routine twice with the same keys
    // gives back the input.
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      // The key cycles every five characters: positions 0, 5 and 10 use the case-0 value, while
      // positions 4, 9 and 14 fall through to default.
      switch (index % 5)
      {
        case 0:
          key = 53;
          break;
        case 1:
          key = 55;
          break;
        case 2:
          key = 50;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 78;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // intern() returns the pooled instance, so equal decoded strings share one object.
    return new String(chars).intern();
  }
  
  /**
   * Sets the defaults a caller gets without any setter: commitment NOT_SET, SHA1 digest, Base64
   * output on, attaching and enveloping off, and null proxy, PDF, time-stamping and location
   * options. Fields not named here keep Java defaults, so signatureType, keyCertInfo and
   * attachments are null and parallelSignature and asic are false.
   */
  public SigningProperties(){
    counterSignature = false;
    removeExistedSignature = false;
    timeStampingProperties = null;
    proxyProperties = null;
    signatureProductionPlace = null;
    claimedRole = null;
    dataAttach = false;
    commitmentType = CommitmentType.NOT_SET;
    enveloped = false;
    encodeToBase64 = true;
    pdfProperties = null;
    contentTimeStamp = null;
    eDeklaracja = false;
    encoding = defaultEncoding;
    dataLocation = null;
    digestAlgorithm = SupportedDigestAlgorithm.SHA1;
    timeStampInputData = false;
    // advances the shared XML counter once the session counter is set
    if(TimeStampingProperties.sessionCount != 0)
        XmlSettings.counter++;
  }
  
  public CommitmentType getCommitmentType()
  {
    return commitmentType;
  }

  public void setCommitmentType(CommitmentType commitmentType)
  {
    this.commitmentType = commitmentType;
  }

  public void setSignaturePolicyProperties(SignaturePolicyProperties signaturePolicyProperties)
  {
    this.signaturePolicyProperties = signaturePolicyProperties;
  }
  
  public void setEnveloped(boolean enveloped)
  {
    this.enveloped = enveloped;
  }
  
  public boolean isEnveloped()
  {
    return enveloped;
  }
  
  public PdfProperties getPdfProperties()
  {
    return pdfProperties;
  }

  public void setPdfProperties(PdfProperties pdfProperties)
  {
    this.pdfProperties = pdfProperties;
  }
  
  public void setDataLocation(URI dataLocation){
    this.dataLocation = dataLocation;
  }
  
  public URI getDataLocation(){
    return dataLocation; 
  }
  
  public void setAttachments(List<URI> attachments){
    this.attachments = attachments;
  }
  
  public List<URI> getAttachments(){
    return attachments;
  }

  public DataSource getContentTimeStamp()
  {
    return contentTimeStamp;
  }

  public void setContentTimeStamp(DataSource contentTimeStamp)
  {
    this.contentTimeStamp = contentTimeStamp;
  }

  public boolean isCounterSignature()
  {
    return counterSignature;
  }

  public void setCounterSignature(boolean counterSignature)
  {
    this.counterSignature = counterSignature;
  }

  public XAdESClaimedRole getClaimedRole()
  {
    return claimedRole;
  }

  public void setClaimedRole(XAdESClaimedRole claimedRole)
  {
    this.claimedRole = claimedRole;
  }

  public boolean isDataAttach()
  {
    return dataAttach;
  }

  public void setDataAttach(boolean dataAttached)
  {
    this.dataAttach = dataAttached;
  }

  public SignatureProductionPlace getSignatureProductionPlace()
  {
    return signatureProductionPlace;
  }

  public void setSignatureProductionPlace(SignatureProductionPlace signatureProductionPlace)
  {
    this.signatureProductionPlace = signatureProductionPlace;
  }

  public boolean isRemoveExistedSignature()
  {
    return removeExistedSignature;
  }

  public void setRemoveExistedSignature(boolean removeExistedSignature)
  {
    this.removeExistedSignature = removeExistedSignature;
  }
  
  public TimeStampingProperties getTimeStampingProperties()
  {
	  // The proxy is read at call time, so setProxyProperties and setTimeStampingProperties may
	  // come in either order. For example, with options t set first and proxy p set after, the
	  // next call while sessionCount is 0 puts p into t. A null proxy is copied as well, replacing
	  // one set on t directly. Once sessionCount is non-zero, the options come back untouched.
	  if (TimeStampingProperties.sessionCount == 0)
	  {
		  // With no time-stamping options there is nothing to copy into, so the stored null is
		  // returned.
		  if (timeStampingProperties != null)
			  timeStampingProperties.setProxyProperties(proxyProperties);
		  return timeStampingProperties;
	  }
	  else
	  {
		  return timeStampingProperties;
	  }
  }

  public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties)
  {
    this.timeStampingProperties = timeStampingProperties;
  }

  /**
   * Zwraca parę klucz certyfikat dla klucza prywatnego podpisującego
   * 
   * @return KeyCertInfo - para klucz certyfikat
   */
  public KeyCertInfo getKeyCertInfo()
  {
    return keyCertInfo;
  }

  /**
   * Ustaw parę klucz certyfikat dla klucza prywatnego podpisującego
   * 
   * @param keyCertInfo - para klucz certyfikat
   */
  public void setKeyCertInfo(KeyCertInfo keyCertInfo)
  {
    this.keyCertInfo = keyCertInfo;
  }
  
  public PublicProvider getPublicProvider()
  {
    return publicProvider;
  }

  public void setPublicProvider(PublicProvider publicProvider)
  {
    this.publicProvider = publicProvider;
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
  
  public boolean isTimeStampInputData()
  {
    return timeStampInputData;
  }

  public void setTimeStampInputData(boolean timeStampData)
  {
    this.timeStampInputData = timeStampData;
  }
  
  public SignatureType getSignatureType()
  {
    return signatureType;
  }

  public void setSignatureType(SignatureType signatureType)
  {
    this.signatureType = signatureType;
  }
  
  public boolean isParallelSignature()
  {
    return parallelSignature;
  }

  public void setParallelSignature(boolean parallelSignature)
  {
    this.parallelSignature = parallelSignature;
  }
  
  public boolean isEncodeToBase64()
  {
    return encodeToBase64;
  }

  public void setEncodeToBase64(boolean encodeToBase64)
  {
    this.encodeToBase64 = encodeToBase64;
  }
  
  public String getEncoding()
  {
    return encoding;
  }

  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }
  
  /**
   * Return digest algorithm used in signature production
   */
  public SupportedDigestAlgorithm getDigestAlgorithm() {
      return digestAlgorithm;
  }

  /**
   * Set digest algorithm to be used in signature production
   */
  public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
      this.digestAlgorithm = digestAlgorithm;
  }
  
  public void setEDeklaracja(boolean eDeklaracja) {
      this.eDeklaracja = eDeklaracja;
  }
  
  public boolean isEDeklaracja() {
      return eDeklaracja;
  }

  // members of the desktop program's signing properties (001's callers)
  private boolean asic;
  private String counterSignatureSigId;
  private Rectangle itextRectangle;
  /**
   * Zero until set; no range check is made here.
   */
  private int pdfGfxPage;
  /**
   * Zero until set, and stored as given.
   */
  private int pdfImageFontSize;
  private String pdfImagePath;
  /**
   * Holds the caller's list itself, null until set.
   */
  private List<ReferenceWrapper> referenceWrappers;

  public boolean isAsic() { return asic; }
  public void setAsic(boolean asic) { this.asic = asic; }
  /** The id of the signature a counter-signature is made on. */
  public String getCounterSignatureSigId() { return counterSignatureSigId; }
  public void setCounterSignatureSigId(String counterSignatureSigId) { this.counterSignatureSigId = counterSignatureSigId; }
  /** Where the visible signature stands on its PDF page. */
  public Rectangle getItextRectangle() { return itextRectangle; }
  public void setItextRectangle(Rectangle itextRectangle) { this.itextRectangle = itextRectangle; }
  public int getPdfGfxPage() { return pdfGfxPage; }
  public void setPdfGfxPage(int pdfGfxPage) { this.pdfGfxPage = pdfGfxPage; }
  public int getPdfImageFontSize() { return pdfImageFontSize; }
  public void setPdfImageFontSize(int pdfImageFontSize) { this.pdfImageFontSize = pdfImageFontSize; }
  public String getPdfImagePath() { return pdfImagePath; }
  public void setPdfImagePath(String pdfImagePath) { this.pdfImagePath = pdfImagePath; }
  public List<ReferenceWrapper> getReferenceWrappers() { return referenceWrappers; }
  public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) { this.referenceWrappers = referenceWrappers; }
}
