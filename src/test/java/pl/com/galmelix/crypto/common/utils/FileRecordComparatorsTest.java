/*
 * Fixes how two comparators order FileRecords. DateComparator puts a record with a null date
 * before a dated one, whichever argument it is, and returns 0 for two undated records.
 * PairIntComparator is checked on indices that differ only in the first value, and on null
 * records.
 */
package pl.com.galmelix.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

class FileRecordComparatorsTest {

    @Test
    void recordsWithoutADateComeFirstWhicheverSideTheyAreOn() {
        FileRecord undated = new FileRecord("a", null, false);
        FileRecord dated = new FileRecord("b", new Date(0), false);
        DateComparator comparator = new DateComparator();
        // The results are exact: -1 and 1, not just any negative or positive number.
        assertEquals(-1, comparator.compare(undated, dated));
        assertEquals(1, comparator.compare(dated, undated));
        assertEquals(0, comparator.compare(undated, new FileRecord("c", null, false)));
    }

    @Test
    void pairsDifferingInTheFirstValueOnlyAndMissingRecordsOrderOneWay() {
        // The indices are {1, 5} and {2, 5}. compare(first, second) returning 1 means the pair
        // with the smaller first value sorts after the other.
        FileRecord first = new FileRecord();
        first.setIndices(new int[] { 1, 5 });
        FileRecord second = new FileRecord();
        second.setIndices(new int[] { 2, 5 });
        PairIntComparator comparator = new PairIntComparator();
        assertEquals(1, comparator.compare(first, second));
        assertEquals(-1, comparator.compare(second, first));
        // A null record sorts before any record, whichever argument it is.
        assertEquals(-1, comparator.compare(null, first));
        assertEquals(1, comparator.compare(first, null));
    }
}
