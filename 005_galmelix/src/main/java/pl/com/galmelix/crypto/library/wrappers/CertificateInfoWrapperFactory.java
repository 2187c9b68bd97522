/*
 * Returns CertificateInfoWrapper instances and reuses one per certificate through a map keyed by
 * concatenated issuer, subject and serial strings. The Certificate path stores each new wrapper.
 * The KeyCertInfo path stores one only when asked to, and only for unlocked entries whose key
 * could be built; locked entries get a placeholder. The map belongs to the factory instance, so
 * separate factories share nothing.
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
	 * Raw map from key string to wrapper. Entries are never removed, so it grows with each
	 * distinct certificate.
	 */
	private HashMap cache = new HashMap();
	
	public CertificateInfoWrapper createCertificateInfoWrapper(Certificate cdc, LocalStore localStore) 
		throws InvalidBERException, NoSuchFieldException, CryptoException
	{
		if(cache == null)
		{
			return new CertificateInfoWrapper(cdc, localStore); 
		}

		CertificateInfoWrapper cw;
		
		// For example, issuer CN=A, subject CN=B and serial 5 give the key "CN=ACN=B5".
		String name = 
			NameFormat.getRFC2253(cdc.getInfo().getIssuer()) + 
			NameFormat.getRFC2253(cdc.getInfo().getSubject()) +
			cdc.getInfo().getSerialNumber().toString();
		
		cw = (CertificateInfoWrapper) cache.get(name);
		
		if(cw == null)
		{
			cw = new CertificateInfoWrapper(cdc, localStore);
			cache.put(name, cw);
		}

		return cw;
	}
	
	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo cic, boolean useCache) throws InvalidBERException 
	{
		
		if(cache == null)
		{
		  if(!cic.isLocked()){
		    return new CertificateInfoWrapper(cic);
		  } else {
		    return new CertificateInfoWrapper(true);
		  }
		}

		CertificateInfoWrapper cw = null;
		
		String name = null;
		
		// Any exception while building the key or reading the map is swallowed. name then stays
		// null, so a fresh wrapper is made and not stored.
		try
		{
		  if(!cic.isLocked()){
		    name = cic.getCertDecoded().d().d().c() + cic.getCertDecoded().d().g().c() + cic.getCertDecoded().d().b().toString();
		    cw = (CertificateInfoWrapper) cache.get(name);
		  }
		}
		catch(Exception ex)
		{/* Errors handled after if(cw == null) */}
		
		if(cw == null)
		{
			
			if(!cic.isLocked()) 
      {
			  cw = new CertificateInfoWrapper(cic);
			} else {
			  cw = new CertificateInfoWrapper(true);
			}
			// A false useCache still reads the map above; it only stops the new wrapper from being
			// stored.
			if(useCache)
			{
				if(name != null)
					cache.put(name, cw);
			}
		}

		return cw;
	}
	
}
