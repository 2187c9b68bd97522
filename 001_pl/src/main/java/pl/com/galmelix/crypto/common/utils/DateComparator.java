/*
 * Orders file records by ascending date; records without a date sort before dated ones and compare
 * equal to each other.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<FileRecord> {
  @Override
  public int compare(FileRecord fr1, FileRecord fr2) {
    Date date1 = fr1.getDate();
    if (date1 == null) {
      return fr2.getDate() == null ? 0 : -1;
    }
    Date date2 = fr2.getDate();
    if (date2 == null) {
      return 1;
    }
    return date1.compareTo(date2);
  }
}
