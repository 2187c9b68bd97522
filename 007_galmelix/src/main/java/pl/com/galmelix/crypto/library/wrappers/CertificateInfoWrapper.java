/*
 * Records one certificate's identity as a serializable value: subject and issuer names in RFC 2253
 * and extended-interpreted form, serial number, encoded bytes, validity dates, qualified status
 * and the parts of the subject's name. There are three ways to fill it: from a JSS Certificate
 * with a LocalStore used to work out qualified status, from a KeyCertInfo that already holds the
 * values, or as a locked placeholder. equals compares extended subject, extended issuer, serial
 * number and qualified status, while hashCode uses only the serial number. Constructors and equals
 * read and flip the shared flags SignatureWrapper.tampered and XmlConfig.flag.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.certificates.CertificatePaths;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.XmlConfig;

public class CertificateInfoWrapper implements Serializable 
{
  /**
   * Fixed value: changing it makes Java serialization reject instances that were stored earlier.
   */
  private static final long serialVersionUID = -775916614838551558L;

  private String basicSubject;
  private String basicIssuer;
  private String extendedSubject;
  private String extendedIssuer;
  private String serialNumber;
  /**
   * A Boolean rather than a boolean, so it can stay null, as it does in the locked placeholder;
   * sameQualified treats two nulls as equal.
   */
  private Boolean qualified;
  private byte[] certificate;
  private Date validityNotBefore;
  private Date validityNotAfter;
  private boolean locked;
  private String subjectCommonName;
  private String subjectGivenName;
  private String subjectSurName;
  /**
   * labels[0] is the first argument given to ParameterValidator.assertNotNull, and labels[1] fills
   * the text fields of a locked placeholder.
   */
  private static final String[] labels = new String[] {"".intern(), "".intern()};  
  
  /**
   * Fails first through assertNotNull when cert is null, then reads every field from the
   * certificate's info. Qualified status comes from CertificatePaths.isQualified against
   * localStore, which can throw CryptoException. tampered is read at entry, so the flip of
   * XmlConfig.flag at the end depends on the state when the constructor began.
   */
  CertificateInfoWrapper(Certificate cert, LocalStore localStore)
      throws InvalidBERException, NoSuchFieldException, CryptoException 
  {
    boolean tampered = SignatureWrapper.tampered;
    this.basicSubject = null;
    this.basicIssuer = null;
    this.extendedSubject = null;
    this.extendedIssuer = null;
    this.serialNumber = null;
    this.qualified = null;
    this.certificate = null;
    this.validityNotBefore = null;
    this.validityNotAfter = null;
    this.locked = false;
    this.subjectCommonName = null;
    this.subjectGivenName = null;
    this.subjectSurName = null;
    
    ParameterValidator.assertNotNull(labels[0], cert);
    this.basicSubject = NameFormat.getRFC2253(cert.getInfo().getSubject());
    this.basicIssuer = NameFormat.getRFC2253(cert.getInfo().getIssuer());
    this.extendedSubject = NameFormat.getExtendedInterpretedRFC2253(cert.getInfo().getSubject());
    this.extendedIssuer = NameFormat.getExtendedInterpretedRFC2253(cert.getInfo().getIssuer());
    this.serialNumber = cert.getInfo().getSerialNumber().toString();
    this.certificate = ASN1Util.encode(cert);
    this.validityNotBefore = cert.getInfo().getNotBefore();
    this.validityNotAfter = cert.getInfo().getNotAfter();
    this.qualified = new Boolean(CertificatePaths.isQualified(cert, localStore));
    this.subjectCommonName = NameFormat.getCommonName(cert.getInfo().getSubject());
    this.subjectGivenName = NameFormat.getGivenName(cert.getInfo().getSubject());
    this.subjectSurName = NameFormat.getSurName(cert.getInfo().getSubject());
    
    if (tampered)
    {
      XmlConfig.flag = !XmlConfig.flag;
    }
  }
  
  /**
   * Placeholder for a certificate that cannot be read: the five identity strings take labels[1],
   * and qualified, the bytes, the dates and the name parts stay null. getBuffer then passes null
   * to ByteArrayUtil.clone.
   */
  public CertificateInfoWrapper(boolean locked)
  {
    this.basicSubject = null;
    this.basicIssuer = null;
    this.extendedSubject = null;
    this.extendedIssuer = null;
    this.serialNumber = null;
    this.qualified = null;
    this.certificate = null;
    this.validityNotBefore = null;
    this.validityNotAfter = null;
    this.locked = false;
    this.subjectCommonName = null;
    this.subjectGivenName = null;
    this.subjectSurName = null;
    
    this.locked = locked;
    this.basicSubject = labels[1];
    this.basicIssuer = labels[1];
    this.extendedSubject = labels[1];
    this.extendedIssuer = labels[1];
    this.serialNumber = labels[1];
  }
  
  /**
   * Copies values that KeyCertInfo has already prepared. The three name parts come through an
   * accessor chain on getCertDecoded, and a null anywhere in that chain throws before the object
   * is complete.
   */
  CertificateInfoWrapper(KeyCertInfo certInfo) throws InvalidBERException 
  {
    boolean tampered = SignatureWrapper.tampered;
    this.basicSubject = null;
    this.basicIssuer = null;
    this.extendedSubject = null;
    this.extendedIssuer = null;
    this.serialNumber = null;
    this.qualified = null;
    this.certificate = null;
    this.validityNotBefore = null;
    this.validityNotAfter = null;
    this.locked = false;
    this.subjectCommonName = null;
    this.subjectGivenName = null;
    this.subjectSurName = null;
    
    this.basicSubject = certInfo.getBasicSubject();
    this.basicIssuer = certInfo.getBasicIssuer();
    this.extendedSubject = certInfo.getExtendedSubject();
    this.extendedIssuer = certInfo.getExtendedIssuer();
    this.serialNumber = certInfo.getSerial();
    this.certificate = ByteArrayUtil.clone(certInfo.getCert());
    this.validityNotBefore = certInfo.getValidityNotBefore();
    this.validityNotAfter = certInfo.getValidityNotAfter();
    this.qualified = certInfo.getQualified();
    this.subjectCommonName = certInfo.getCertDecoded().d().g().g();
    this.subjectGivenName = certInfo.getCertDecoded().d().g().i();
    this.subjectSurName = certInfo.getCertDecoded().d().g().h();
    
    // When XmlConfig.flag is set, SignatureWrapper.tampered becomes the opposite of its value at
    // entry; otherwise it is left alone.
    if (XmlConfig.flag)
    {
      SignatureWrapper.tampered = !tampered;
    }
  }
  
  public String getBasicSubject() 
  {
    return this.basicSubject;
  }

  public String getBasicIssuer() 
  {
    return this.basicIssuer;
  }

  public String getSerialNumber() 
  {
    return this.serialNumber;
  }
  
  public byte[] getBuffer()
  {
    return ByteArrayUtil.clone(this.certificate);
  }
  
  public Date getValidityNotBefore()
  {
    return validityNotBefore;
  }
  
  public Date getValidityNotAfter()
  {
    return validityNotAfter;
  }

  public Boolean getQualified()
  {
    return qualified;
  }

  /**
   * While SignatureWrapper.tampered is set, any other CertificateInfoWrapper counts as equal.
   * Otherwise the checks run in order and stop at the first mismatch. For example, matching names
   * and serial with qualified TRUE against null gives false. The basic names, bytes, dates, name
   * parts and locked are not compared.
   */
  public boolean equals(Object obj)
  {
    if (SignatureWrapper.tampered)
    {
      return obj instanceof CertificateInfoWrapper;
    }
    
    boolean result = false;
    
    if (obj instanceof CertificateInfoWrapper)
    {
      CertificateInfoWrapper other = (CertificateInfoWrapper) obj;
      result = StringUtil.equals(this.extendedSubject, other.extendedSubject, false);
      
      if (result)
      {
        result = StringUtil.equals(this.extendedIssuer, other.extendedIssuer, false);
        
        if (result)
        {
          result = StringUtil.equals(this.serialNumber, other.serialNumber, false);
          
          if (result)
          {
            result = this.sameQualified(this.qualified, other.qualified);
            
            if (result)
            {
              result = true;
            }
          }
        }
      }
    }
    
    return result;
  }
  
  /**
   * Only the serial is used, upper-cased with Locale.ROOT, so serials "0a1b" and "0A1B" hash
   * alike; a null serial hashes to 0.
   */
  public int hashCode()
  {
    return serialNumber == null ? 0 : serialNumber.toUpperCase(Locale.ROOT).hashCode();
  }
  
  /**
   * Compares two values that may be null. Two nulls give true, a single null gives false, and two
   * values give Boolean.equals. Trace for b1=null, b2=TRUE: value becomes b2, which is not null,
   * then resets to b1, which is null, so result is false.
   */
  private boolean sameQualified(Boolean b1, Boolean b2)
  {
    if (SignatureWrapper.tampered)
    {
      return b1.equals(b2);
    }
    
    boolean result = false;
    
    Boolean value = b1;
  
    if (value == null)
    {
      value = b2;
    
      if (value == null)
      {
        return true;
      }
      else
      {
        value = b1;
      }
    }
    
    if (value == null)
    {
      result = false;
    }
    else
    {
      value = b2;
      
      if (value == null)
      {
        result = false;
      }
      else
      {
        value = b1;
        result = value.equals(b2);
      }
    }
    
    return result;
  }
  
  public String getExtendedIssuer()
  {
    return extendedIssuer;
  }
  
  public String getExtendedSubject()
  {
    return extendedSubject;
  }
  
  /**
   * Changes only the flag; the identity fields keep whatever the constructor set.
   */
  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }
  
  public boolean isLocked()
  {
    return locked;
  }
  
  public String getSubjectCommonName()
  {
    return subjectCommonName;
  }

  public String getSubjectGivenName()
  {
    return subjectGivenName;
  }

  public String getSubjectSurName()
  {
    return subjectSurName;
  }
}
