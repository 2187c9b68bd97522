/*
 * Orders certificates by building a text key for each and comparing the keys with a Polish-aware
 * string comparator; the public String overload exposes the same comparison for other keys.
 */
package pl.com.galmelix.szafir.util;

import java.util.Comparator;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.PolishStringComparator;
import pl.com.galmelix.util.StringUtil;

/**
 * Implementacja interfejsu {@link Comparator}, zapewniająca sortowanie certyfikatów po kluczu sortowania.
 * 
 */
public class CertificateInfoWrapperComparator implements Comparator<CertificateInfoWrapper> {

	private PolishStringComparator comparator = new PolishStringComparator(PolishStringComparator.POLISH_CHARSET);
	
	@Override
	public int compare(CertificateInfoWrapper c1, CertificateInfoWrapper c2) {
		String s1 = getKeySort(c1);
		String s2 = getKeySort(c2);
		
		return compare(s1, s2);
	}
	
	public int compare(String s1, String s2) {
		return comparator.compare(s1, s2);
	}

	/**
	 * Example keys: with a common name the result is "1|<name>|<issuer>|<from>|<to>", and without
	 * one it is "2||<issuer>|<from>|<to>". The prefix separates the two groups, and the
	 * year-first, zero-padded timestamps let the validity parts compare in time order.
	 */
	private String getKeySort(CertificateInfoWrapper info) {
		String result = "";
		
		if (!StringUtil.isEmpty(info.getSubjectCommonName())) {
			result += "1|" + info.getSubjectCommonName();
		} else {
			result += "2|";		
		}
		result += "|";
		result += info.getBasicIssuer();
		result += "|";
		result += DateTimeHelper.toString(info.getValidityNotBefore(), "yyyy-MM-dd HH:mm:ss");
		result += "|";
		result += DateTimeHelper.toString(info.getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss");
		
		return result;
	}
}
