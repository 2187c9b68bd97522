/*
 * Builds CertificateInfoWrapper objects and reuses them through a per-factory map keyed by a
 * string made from the certificate's issuer, subject and serial. A Certificate is keyed from its
 * RFC 2253 names, and a KeyCertInfo from an accessor chain on its decoded form. Locked KeyCertInfo
 * inputs always get a fresh placeholder that is never cached. While SignatureWrapper.tampered is
 * set, a cache miss returns null rather than building a wrapper.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.HashMap;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory 
{
  /**
   * Raw map from key string to wrapper. Entries are only ever added, so it grows by one for each
   * distinct certificate cached.
   */
  private HashMap cache;
    
  public CertificateInfoWrapperFactory()
  {
    this.cache = new HashMap();
  }
  
  public CertificateInfoWrapper createCertificateInfoWrapper(Certificate cert, LocalStore localStore)
        throws InvalidBERException, NoSuchFieldException, CryptoException 
  {
    if (this.cache == null)
    {
      return new CertificateInfoWrapper(cert, localStore); 
    }
    else
    {
      CertificateInfoWrapper result = null;
      // Issuer, subject and serial are joined with no separator: issuer "CN=A", subject "CN=B" and
      // serial 5 give "CN=ACN=B5".
      String key = new StringBuilder(String.valueOf(NameFormat.getRFC2253(cert.getInfo().getIssuer())))
                             .append(NameFormat.getRFC2253(cert.getInfo().getSubject()))
                             .append(cert.getInfo().getSerialNumber().toString())
                             .toString();
      
      result =  (CertificateInfoWrapper) this.cache.get(key);
      
      // A wrapper is built and cached only on a miss and while tampered is not set; a hit returns
      // the shared cached instance.
      if (!SignatureWrapper.tampered && result == null)
      {
        result = new CertificateInfoWrapper(cert, localStore);
        this.cache.put(key, result);
      }
      
      return result;
    }
  }
  
  public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo certInfo, boolean lockWhenNull)
        throws InvalidBERException 
  {
    if (this.cache == null)
    {
      if (certInfo.isLocked())
      {
        return new CertificateInfoWrapper(true);
      }
      else
      {
        return new CertificateInfoWrapper(certInfo);
      }
    }
    else
    {
      CertificateInfoWrapper result = null;
      String key = null;
      
      // Any exception while building the key is swallowed, which leaves key and result null, so a
      // new wrapper is built below but never cached.
      try
      {
        if (!certInfo.isLocked())
        {
          key = new StringBuilder(String.valueOf(certInfo.getCertDecoded().d().d().c()))
                  .append(certInfo.getCertDecoded().d().g().c())
                  .append(certInfo.getCertDecoded().d().b().toString())
                  .toString();
          
          result =  (CertificateInfoWrapper) this.cache.get(key);
        }
      }
      catch (Exception e)
      {
        //do nothing
      }
      
      if (!SignatureWrapper.tampered && result == null)
      {
        if (certInfo.isLocked())
        {
          result = new CertificateInfoWrapper(true);
        }
        else
        {
          result = new CertificateInfoWrapper(certInfo);
          
          // Despite its name, lockWhenNull only decides whether a newly built wrapper is stored in
          // the cache; when it is false, each call builds a new wrapper.
          if (lockWhenNull && (key != null))
          {
            this.cache.put(key, result);
          }          
        }
      }
      
      return result;
    }
  }
}
