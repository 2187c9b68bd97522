/*
 * Orders certificate key entries by a composed text key: a letter for the usage, a digit for the
 * certificate type, then the extended subject, all compared as plain strings.
 */
package pl.com.galmelix.szafir.util;

import java.util.Comparator;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Comparator s³u¿¹y do uporz¹dkowywania informacji o kluczach certyfikatów
 *
 */
public class KeyCertInfoComparator implements Comparator<KeyCertInfo> {
		
	public int compare(KeyCertInfo c1, KeyCertInfo c2) {
		String t1 = getSortValue(c1);
		String t2 = getSortValue(c2);
		
		return t1.compareTo(t2);
	}
	

	/**
	 * (A, B, C, D) - domena certyfikatu
	 * (1, 2, 3, 4, 5, 6) - typ certyfikatu
	 *
	 * @param certInfo
	 * @return
	 */
	private String getSortValue(KeyCertInfo certInfo) {
		ParameterValidator.assertNotNull("certInfo", certInfo);
		
		String result = null;
		
		CertificateUsage certificateUsage = certInfo.getCertUsage();
		
		// Usages other than the three listed share D and so sort after them.
		switch(certificateUsage) {
			case SIGNATURES:
				result = "A|";
				break;
			case SEAL:
				result = "B|";
				break;
			case SSL:
				result = "C|";
				break;
			default:
				result = "D|";
				break;
		}
		
		switch(certInfo.getCertificateType()) {
			case QUALIFIED:
				result += "1";
				break;
			case NONQUALIFIED:
				result += "2";
				break;
			case NONQUALIFIED_OSOBISTY:
				result += "3";
				break;
			case LOCKED:
				result += "4";
				break;
			case NON_DETERMINED:
				result += "5";
				break;
			default:
				result += "6";
				break;
		}
		
		// Example: a SEAL certificate of type QUALIFIED with subject "X" yields "B|1|X", which
		// sorts after every SIGNATURES entry ("A|...") whatever its type or subject.
		result += "|" + certInfo.getExtendedSubject();
		
		return result;
	}

}
