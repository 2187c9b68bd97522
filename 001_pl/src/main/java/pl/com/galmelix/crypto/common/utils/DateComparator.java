package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<FileRecord> {
  @Override
  public int compare(FileRecord fr1, FileRecord fr2) {
    Date date1 = FileRecord.dateOf(fr1);
    if (date1 == null) {
      return -1;
    }
    Date date2 = FileRecord.dateOf(fr2);
    if (date2 == null) {
      return -1;
    }
    return date1.compareTo(date2);
  }
}
