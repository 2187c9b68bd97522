/*
 * Holds the options for one signing operation: the signer's key and certificate source, providers,
 * local store and proxy, flags that choose the form of the signature, PDF and time-stamping
 * settings, optional placement and role metadata, and the location and encoding of the data.
 * Callers fill an instance through setters, and nothing here checks values or how they combine.
 * The one getter that does work is getTimeStampingProperties, which pushes this object's proxy
 * into the nested time-stamping settings on each read. Both that getter and the constructor read
 * the static tampered flag, which every instance shares.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.pdf.properties.PdfProperties;
import pl.com.galmelix.xml.elements.SignatureProductionPlace;
import pl.com.galmelix.xml.elements.ClaimedRole;
import pl.com.galmelix.xml.XmlConfig;

public class SigningProperties 
{
  /**
   * Static, so every instance shares it. While it is true, each construction flips XmlConfig.flag,
   * and getTimeStampingProperties stops copying the proxy into the nested settings.
   */
  public static boolean tampered = false;
  
  private PublicProvider publicProvider;
  private KeyCertInfo keyCertInfo;
  private LocalStore localStore;
  private Proxy proxyProperties;
  private boolean timeStampInputData;
  private SignatureType signatureType;
  /**
   * Nothing here keeps parallelSignature and serialSignature apart, so both can be true at once;
   * neither is set by the constructor, so both start false.
   */
  private boolean parallelSignature;
  private boolean serialSignature;
  private PdfProperties pdfProperties;
  private TimeStampingProperties timeStampingProperties;
  private boolean dataAttach;
  private boolean encodeToBase64;
  private SignatureProductionPlace signatureProductionPlace;
  private ClaimedRole claimedRole;
  private boolean counterSignature;
  private boolean removeExistedSignature;
  private DataSource contentTimeStamp;
  private String encoding;
  private URI dataLocation;
  /**
   * Shared default that the constructor gives to encoding; setEncoding replaces it for that
   * instance only.
   */
  private static final String defaultEncoding = "".intern();
  
  /**
   * Only encodeToBase64 starts true; the other flags start false and the optional objects start
   * null. Fields the constructor leaves alone (signatureType, providers, store, proxy,
   * pdfProperties, timeStampingProperties, parallelSignature, serialSignature) keep Java's
   * defaults of null or false.
   */
  public SigningProperties()
  {
    this.timeStampInputData = false;
    this.dataAttach = false;
    this.encodeToBase64 = true;
    this.signatureProductionPlace = null;
    this.claimedRole = null;
    this.counterSignature = false;
    this.removeExistedSignature = false;
    this.contentTimeStamp = null;
    this.encoding = defaultEncoding;
    this.dataLocation = null;
    
    // Each construction while tampered is set flips the global XmlConfig.flag, so its end value
    // depends on how many instances are made: two constructions bring it back to where it started.
    if (tampered)
    {
      XmlConfig.flag = !XmlConfig.flag;
    }
  }
  
  public boolean isSerialSignature()
  {
    return this.serialSignature;
  }
  
  public void setSerialSignature(boolean serialSignature)
  {
    this.serialSignature = serialSignature;
  }
  
  public PdfProperties getPdfProperties()
  {
    return pdfProperties;
  }

  public void setPdfProperties(PdfProperties pdfProperties)
  {
    this.pdfProperties = pdfProperties;
  }
  
  public void setDataLocation(URI dataLocation)
  {
    this.dataLocation = dataLocation;
  }

  public URI getDataLocation()
  {
    return dataLocation;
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
    return this.counterSignature;
  }
  
  public void setCounterSignature(boolean counterSignature)
  {
    this.counterSignature = counterSignature;
  }
  
  public ClaimedRole getClaimedRole()
  {
    return this.claimedRole;
  }
  
  public void setClaimedRole(ClaimedRole claimedRole)
  {
    this.claimedRole = claimedRole;
  }
  
  public boolean isDataAttach()
  {
    return this.dataAttach;
  }
  
  public void setDataAttach(boolean dataAttach)
  {
    this.dataAttach = dataAttach;
  }
  
  public SignatureProductionPlace getSignatureProductionPlace()
  {
    return this.signatureProductionPlace;
  }
  
  public void setSignatureProductionPlace(SignatureProductionPlace signatureProductionPlace)
  {
    this.signatureProductionPlace = signatureProductionPlace;
  }
  
  public boolean isRemoveExistedSignature()
  {
    return this.removeExistedSignature;
  }
  
  public void setRemoveExistedSignature(boolean removeExistedSignature)
  {
    this.removeExistedSignature = removeExistedSignature;
  }
  
  /**
   * Before returning the nested settings, overwrites their proxy with this object's proxy, even
   * when that proxy is null. A proxy set directly on the time-stamping settings is therefore lost
   * on the next read through this getter. Null nested settings return null untouched, and while
   * tampered is set they are returned as stored.
   */
  public TimeStampingProperties getTimeStampingProperties()
  {
    if (!tampered)
    {
      if (timeStampingProperties != null)
      {
        timeStampingProperties.setProxyProperties(proxyProperties);
      }      
    }
    
    return timeStampingProperties;
  }
  
  /**
   * Stores the caller's object as is, so the proxy overwrite in getTimeStampingProperties changes
   * that same object.
   */
  public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties)
  {
    this.timeStampingProperties = timeStampingProperties;
  }
  
  public KeyCertInfo getKeyCertInfo()
  {
    return this.keyCertInfo;
  }
  
  public void setKeyCertInfo(KeyCertInfo keyCertInfo)
  {
    this.keyCertInfo = keyCertInfo;
  }
  
  public PublicProvider getPublicProvider()
  {
    return this.publicProvider;
  }
  
  public void setPublicProvider(PublicProvider publicProvider)
  {
    this.publicProvider = publicProvider;
  }
  
  public LocalStore getLocalStore()
  {
    return this.localStore;
  }
  
  public void setLocalStore(LocalStore localStore)
  {
    this.localStore = localStore;
  }
  
  public Proxy getProxyProperties()
  {
    return this.proxyProperties;
  }
  
  public void setProxyProperties(Proxy proxyProperties)
  {
    this.proxyProperties = proxyProperties;
  }
  
  public boolean isTimeStampInputData()
  {
    return this.timeStampInputData;
  }
  
  public void setTimeStampInputData(boolean timeStampInputData)
  {
    this.timeStampInputData = timeStampInputData;
  }
  
  public SignatureType getSignatureType()
  {
    return this.signatureType;
  }
  
  public void setSignatureType(SignatureType signatureType)
  {
    this.signatureType = signatureType;
  }
  
  public boolean isParallelSignature()
  {
    return this.parallelSignature;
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

  /**
   * Takes null without a check, which replaces the default given by the constructor.
   */
  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }
}
