/*
 * Keeps the key and certificate list read from the configured provider and hands out sorted views
 * of it for signing, time-stamping and decryption, filtered by limitations taken from the active
 * profile. The constructor reads the limitations and the local store, and reloadCert must then run
 * before any getter, because every getter returns null until certificateList is filled. The filter
 * helpers build new arrays, but the unfiltered getters sort and return the shared list array
 * itself, so all callers see one ordering.
 */
package pl.com.galmelix.szafir.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.ui.dialogs.ICertificateManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Implementacja interfejsu {@link ICertificateManager} zapewniająca zarządzanie certyfikatami.
 * 
 */
public class CertificateManager implements ICertificateManager {

	private LocalStore localStore = null;
	
	/**
	 * Both stay null when the manager is built without limitation, and a null limitation lets
	 * isCorrectCertificate accept any certificate with a known type.
	 */
	protected CertificateLimitation signingCertLimitation = null;
	protected CertificateLimitation timestampingCertLimitation = null;

	protected KeyCertInfo[] certificateList = null;

	private final KeyCertInfoComparator comparator = new KeyCertInfoComparator();

	public CertificateManager(boolean limitation) throws IOException, ProviderException {
		ProfileView profile = ConfigManager.getInstance().getActiveProfileView();

		if (limitation)	{
			// The profile stores the limitation as an ordinal of CertificateLimitationType, so 3
			// maps to ADVISABLE_CERT, which needs the profile certificate. A number outside 0 to 4
			// throws ArrayIndexOutOfBoundsException.
			this.signingCertLimitation = new CertificateLimitation(
					CertificateLimitationType.values()[profile.getSignatureProperties().getLimitationType()], 
					profile.getSignatureProperties().getCertificate());
			
			this.timestampingCertLimitation = new CertificateLimitation(
					CertificateLimitationType.values()[profile.getTimeStampingProperties().getLimitationType()], 
					profile.getTimeStampingProperties().getCertificate());
		}

		localStore = ConfigManager.getInstance().getLocalStore();
	}

	@Override
	public boolean reloadCert() throws ProviderException, IOException, InvalidBERException {
		ProviderManager providerManager = ConfigManager.getInstance().getProviderManager();

		// The provider gets a QualifyingCertificate built over the local store, and its result
		// replaces the previous list. True is returned only when that list holds at least one
		// entry.
		certificateList = providerManager.getKeyCertInfos(new QualifyingCertificate(localStore));
		if (certificateList != null && certificateList.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public KeyCertInfo[] getCertificates() {
		KeyCertInfo[] result = null;

		if (certificateList != null) {
			result = certificateList;
			// Sorts in place, so certificateList itself is reordered by KeyCertInfoComparator.
			Arrays.sort(result, comparator);
		}

		return result;
	}

	@Override
	public KeyCertInfo[] getCertificatesForSig(boolean correctCertificatesOnly) {
		KeyCertInfo[] result = null;

		if (certificateList != null) {
			if (correctCertificatesOnly) {
				result = filter(certificateList, signingCertLimitation);
			} else {
				result = certificateList;
			}
			
			Arrays.sort(result, comparator);
		}

		return result;
	}

	@Override
	public KeyCertInfo[] getCertificatesForTS(boolean correctCertificatesOnly) {
		KeyCertInfo[] result = null;

		if (certificateList != null) {
			if (correctCertificatesOnly) {
				result = filter(certificateList, timestampingCertLimitation);
			} else {
				result = certificateList;
			}

			Arrays.sort(result, comparator);
		}

		return result;
	}

	@Override
	public boolean isCorrectCertificateForSig(KeyCertInfo certInfo) {
		boolean result = false;

		if (certInfo != null) {
			CertificateUsage certificateUsage = certInfo.getCertUsage();

			// A null usage, or any usage other than SIGNATURES or SEAL, rejects the certificate
			// before the limitation is checked.
			if (certificateUsage != null)
				if (certificateUsage == CertificateUsage.SIGNATURES || 
					certificateUsage == CertificateUsage.SEAL) {
					
					result = isCorrectCertificate(certInfo, signingCertLimitation);
				}
		}

		return result;
	}

	@Override
	public boolean isCorrectCertificateForTS(KeyCertInfo certInfo) {
		boolean result = false;

		if (certInfo != null) {
			CertificateUsage certificateUsage = certInfo.getCertUsage();

			// Time-stamping accepts only SIGNATURES usage, so SEAL certificates, which are allowed
			// for signing, fail here.
			if (certificateUsage != null)
				if (certificateUsage == CertificateUsage.SIGNATURES)  {

					result = isCorrectCertificate(certInfo, timestampingCertLimitation);
				}
		}

		return result;
	}

	protected KeyCertInfo[] filter(KeyCertInfo[] keyCertInfo, CertificateLimitation limitation) {
		ArrayList<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
		for (int i = 0; i < keyCertInfo.length; i++) {
			// A certificate is kept when it passes the limitation and the current time lies within
			// its validity dates; expired or not-yet-valid certificates are dropped even when they
			// match.
			KeyCertInfo certInfo = keyCertInfo[i];

			// zablokowany klucz jest dolaczany niezaleznie od ograniczen i okresu waznosci
			if ((isCorrectCertificate(certInfo, limitation) && DateTimeHelper.isInRange(
					new Date(), 
					certInfo.getValidityNotBefore(), 
					certInfo.getValidityNotAfter())) 
						|| (certInfo.isLocked())) {
				
				list.add(certInfo);
			}
		}
		// The result is a new array, so sorting it later leaves certificateList untouched.
		return list.toArray(new KeyCertInfo[list.size()]);
	}

	protected KeyCertInfo[] filterForDecryption(KeyCertInfo[] keyCertInfo) {
		ArrayList<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
		for (int i = 0; i < keyCertInfo.length; i++) {
			KeyCertInfo certInfo = keyCertInfo[i];

			if (isCorrectCertificateForDecryption(certInfo)) {
				list.add(certInfo);
			}
		}
		
		return list.toArray(new KeyCertInfo[list.size()]);
	}

	protected boolean isCorrectCertificate(KeyCertInfo certInfo, CertificateLimitation limitation) {
		boolean result = false;

		// A certificate without a known type is rejected even when no limitation applies.
		if (certInfo != null && certInfo.getCertificateType() != null) {
			if (limitation != null) {
				switch (limitation.getLimitationType()) {
				case EVERY_DEFINITE_CERT:
					result = true;
					break;

				case QUALIFIED_CERT:
					result = (certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED);
					break;
					
				case UNQUALIFIED_CERT:
					result = (certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED);
					break;					

				case ADVISABLE_CERT:
					// A match needs the extended subject, the extended issuer and the serial
					// number all equal to those of the limitation's certificate.
					CertificateInfoWrapper certificate = limitation.getCertificate();

					result = (certInfo.getExtendedSubject().equals(certificate.getExtendedSubject()) &&
							certInfo.getExtendedIssuer().equals(certificate.getExtendedIssuer()) &&
							certInfo.getSerial().equals(certificate.getSerialNumber()));
					break;
					
				case PERSONAL_CERT:
					result = (certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY);
					break;					

				default:
					break; // nie powinno tu wejsc
				}
			} else {
				// brak ograniczenia - kazdy certyfikat jest poprawny
				result = true;
			}
		}

		return result;
	}

	@Override
	public KeyCertInfo[] getCertificatesForDecryption() {
		KeyCertInfo[] result = null;
		
		if (certificateList != null) {
			result = filterForDecryption(certificateList);

			// The decryption list is always a filtered copy, so this sort does not reorder
			// certificateList.
			Arrays.sort(result, comparator);
		}

		return result;
	}

	@Override
	public boolean isCorrectCertificateForDecryption(KeyCertInfo certInfo) {
		boolean result = false;

		if (certInfo != null) {
			// Only the key-encipherment flag decides here; usage and limitation are not consulted.
			result = certInfo.isKeyEncipherment();
		}

		return result;
	}

	public static boolean certificateMatchesList(KeyCertInfo certInfo, List<IssuerAndSerialNumberWrapper> issuerAndSerialNumberList) {
		ParameterValidator.assertNotNull("certInfo", certInfo);
		ParameterValidator.assertNotNull("issuerAndSerialNumberList", issuerAndSerialNumberList);
		
		boolean result = false;
		
		Iterator<IssuerAndSerialNumberWrapper> iterator = issuerAndSerialNumberList.iterator();
		
		// The loop stops at the first entry whose issuer equals the basic issuer and whose serial
		// number equals the hexadecimal serial, both compared as exact strings.
		while(!result && iterator.hasNext()) {
			IssuerAndSerialNumberWrapper issuerAndSerialNumber = iterator.next();
			
			if (certInfo.getBasicIssuer().equals(issuerAndSerialNumber.getIssuer()) && 
					certInfo.getSerialHex().equals(issuerAndSerialNumber.getSerialNumber())) {
				
				result = true;
			}
		}
		
		return result;
	}
}
