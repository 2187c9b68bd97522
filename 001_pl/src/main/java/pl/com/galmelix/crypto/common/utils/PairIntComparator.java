/*
 * Orders file records by their index arrays, which need at least two elements; null records and
 * records without indices sort first.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;

public class PairIntComparator implements Comparator<FileRecord> {
  @Override
  public int compare(FileRecord fr1, FileRecord fr2) {
    if (fr1 == null || fr2 == null) {
      return fr1 == fr2 ? 0 : fr1 == null ? -1 : 1;
    }
    int[] pair1 = fr1.getIndices();
    if (pair1 == null) {
      return fr2.getIndices() == null ? 0 : -1;
    }
    int[] pair2 = fr2.getIndices();
    if (pair2 == null) {
      return 1;
    }
    // Greater when the second value is greater, or equal with a smaller first value
    if (pair1[1] > pair2[1] || pair1[1] == pair2[1] && pair1[0] < pair2[0]) {
      return 1;
    }
    if (pair1[0] == pair2[0] && pair1[1] == pair2[1]) {
      return 0;
    }
    // Reached when the second value is smaller, or equal with a larger first value: (5,3) against
    // (2,3) gives -1, so (5,3) sorts first.
    return -1;
  }
}
