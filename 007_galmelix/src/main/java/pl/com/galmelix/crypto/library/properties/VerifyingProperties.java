/*
 * Holds the options for one verification run: proxy and local store, switches for revocation
 * values and CRL checks, a reference date, a time-stamp id and settings, a signature type for the
 * result, and where the signed data comes from (a p7DataFileName URI, an in-memory buffer, or a
 * XAdES directory or file). Nothing here checks that only one data source is given. Unlike
 * SigningProperties, this class never copies its proxy into the nested time-stamping settings.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.Proxy;

public class VerifyingProperties 
{
  private Proxy proxyProperties;
  private LocalStore localStore;
  private boolean verifyWithRevocationValues;
  private SignatureType newSignatureType;
  /**
   * The same mutable Date object is stored and returned, so a caller's later change to it shows up
   * here.
   */
  private Date verifyingDate;
  private String timeStampId;
  private TimeStampingProperties timeStampingProperties;
  private URI p7DataFileName;
  /**
   * Stored and returned as the same array, so a caller's later writes into it show up in what the
   * getter returns.
   */
  private byte[] signedDataBuffer;
  private String xAdESDirectoryDataFile;
  private URI xAdESDataFileName;
  /**
   * The only field with a non-default start value: CRL checking is on unless setVerifyOnCRL(false)
   * is called.
   */
  private boolean verifyOnCRL = true;
  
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
  
  public void setVerifyWithRevocationValues(boolean verifyWithRevocationValues)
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

  /**
   * The parameter name differs from the field, so the assignment has no this. prefix and writes
   * the field.
   */
  public void setP7DataFileName(URI dataFileName)
  {
    p7DataFileName = dataFileName;
  }

  public String getXAdESDirectoryDataFile()
  {
    return xAdESDirectoryDataFile;
  }

  public void setXAdESDirectoryDataFile(String adESDataFile)
  {
    xAdESDirectoryDataFile = adESDataFile;
  }

  public boolean isVerifyOnCRL()
  {
    return verifyOnCRL;
  }

  public void setVerifyOnCRL(boolean verifyOnCRL)
  {
    this.verifyOnCRL = verifyOnCRL;
  }

  public URI getXAdESDataFileName()
  {
    return xAdESDataFileName;
  }

  public void setXAdESDataFileName(URI dataFileName)
  {
    xAdESDataFileName = dataFileName;
  }
}
