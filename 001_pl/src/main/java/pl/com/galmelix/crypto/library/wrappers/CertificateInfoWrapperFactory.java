/*
 * Builds CertificateInfoWrapper objects from a Certificate or from a KeyCertInfo entry, and keeps
 * one shared wrapper per certificate in an in-memory map. The map key joins the issuer name and
 * the subject name, both in RFC 2253 form, with the serial number's string form, so repeated
 * requests for the same certificate return the same object. The first two methods always look up
 * and store, and they reset the invalid-extension map on the returned wrapper each time. The third
 * method stores only when asked to, and it never keys or caches locked entries.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {

	/**
	 * This is a raw HashMap from the composite key string to CertificateInfoWrapper, and it is not
	 * synchronized, so concurrent calls on one factory need outside locking.
	 */
	private HashMap wrapperCache = new HashMap();

	public CertificateInfoWrapperFactory() {
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(
			Certificate certificate, LocalStore localStore, Date signatureTime)
			throws InvalidBERException, NoSuchFieldException, CryptoException {
		// A new KeyCertInfo is built on every call, but on a cache hit it is dropped, so the
		// returned wrapper keeps the values from the first call for this certificate whatever
		// signatureTime is passed now.
		KeyCertInfo keyCertInfo = ASN1Utils.createKeyCertInfo(certificate,
				localStore, signatureTime);
		CertificateInfoWrapper certInfo = null;
		if (wrapperCache != null) {
			// The key is the issuer DN, then the subject DN, then the serial, with no separator,
			// for example issuer "CN=CA", subject "CN=Jan" and serial 12 give "CN=CACN=Jan12".
			String issuer = NameFormat.getRFC2253(certificate.getInfo().getIssuer())
					+ NameFormat.getRFC2253(certificate.getInfo().getSubject())
					+ certificate.getInfo().getSerialNumber().toString();
			certInfo = (CertificateInfoWrapper) wrapperCache.get(issuer);
			if (certInfo == null) {
				certInfo = new CertificateInfoWrapper(keyCertInfo);
				wrapperCache.put(issuer, certInfo);
			}
			// Invalid extensions are recomputed on a hit or a miss and written onto the shared
			// wrapper, so any earlier holder of the same object sees the new map.
			Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(certificate);
			certInfo.setInvalidExtensions(invalidExtensions);
			return certInfo;
		}
		return new CertificateInfoWrapper(keyCertInfo);
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(
			Certificate certificate, LocalStore localStore)
			throws InvalidBERException, NoSuchFieldException, CryptoException {
		KeyCertInfo keyCertInfo = ASN1Utils.createKeyCertInfo(certificate, localStore, (Date) null);
		if (wrapperCache != null) {
			String issuer = NameFormat.getRFC2253(certificate.getInfo().getIssuer())
					+ NameFormat.getRFC2253(certificate.getInfo().getSubject())
					+ certificate.getInfo().getSerialNumber().toString();
			CertificateInfoWrapper certInfo = (CertificateInfoWrapper) wrapperCache
					.get(issuer);
			if (certInfo == null) {
				certInfo = new CertificateInfoWrapper(keyCertInfo);
				wrapperCache.put(issuer, certInfo);
			}
			Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(certificate);
			certInfo.setInvalidExtensions(invalidExtensions);
			return certInfo;
		}
		return new CertificateInfoWrapper(keyCertInfo);
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(
			KeyCertInfo keyCertInfo, boolean cache) throws InvalidBERException {
		if (wrapperCache != null) {
			CertificateInfoWrapper certInfo = null;
			String issuer = null;
			try {
				// A locked entry gets no key and no lookup, so issuer stays null and the entry is
				// never stored in the cache.
				if(!keyCertInfo.isLocked()){
					issuer = NameFormat.getRFC2253(keyCertInfo.getCertDecoded().getInfo().getIssuer())
					+ NameFormat.getRFC2253(keyCertInfo.getCertDecoded().getInfo().getSubject())
							+ keyCertInfo.getCertDecoded().getInfo().getSerialNumber()
							.toString();
					certInfo = (CertificateInfoWrapper) wrapperCache
							.get(issuer);
				}
			} catch (Exception exception) {
				// lookup failed; a new wrapper is created below
			}
			// If building the key or the lookup threw, certInfo is still null and a fresh wrapper
			// is made here, and a null issuer keeps it out of the cache.
			if (certInfo == null) {
				// locked entries get a placeholder wrapper
				if(keyCertInfo.isLocked()){
					certInfo = new CertificateInfoWrapper(true);
				} else {
					Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(keyCertInfo.getCertDecoded());
					certInfo = new CertificateInfoWrapper(keyCertInfo);
					certInfo.setInvalidExtensions(invalidExtensions);
				}
				
				// Only a wrapper made in this call is stored, and its invalid extensions are set
				// just at creation, so a cache hit returns the map set when the wrapper was last
				// written.
				if (cache && issuer != null) {
					wrapperCache.put(issuer, certInfo);
				}
			}
			return certInfo;
		}
		
		// locked entries get a placeholder wrapper
		if(keyCertInfo.isLocked()){
			return new CertificateInfoWrapper(true);
		}
		
		Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(keyCertInfo.getCertDecoded());
		CertificateInfoWrapper certInfo = new CertificateInfoWrapper(keyCertInfo);
		certInfo.setInvalidExtensions(invalidExtensions);
		
		return certInfo;
	}
}
