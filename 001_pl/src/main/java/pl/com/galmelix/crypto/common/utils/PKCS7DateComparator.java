/*
 * Orders PKCS#7 signer infos ascending by the date that ASN1Utils.getDate returns for each.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;

final class PKCS7DateComparator implements Comparator<SignerInfo> {
  @Override
  public int compare(SignerInfo p1, SignerInfo p2) {
    // A null signer, or one without a date, compares equal to any other signer instead of being
    // placed first or last.
    if (p1 == null || p2 == null) {
      return 0;
    }
    Date date1 = ASN1Utils.getDate(p1);
    Date date2 = ASN1Utils.getDate(p2);
    if (date1 == null || date2 == null) {
      return 0;
    }
    return date1.compareTo(date2);
  }
}
