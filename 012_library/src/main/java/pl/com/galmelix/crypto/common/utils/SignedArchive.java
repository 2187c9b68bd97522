package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A signed archive (ZIP) read from its bytes: the date stored with each entry. */
public class SignedArchive {

    private final Map<String, Date> entryDates = new LinkedHashMap<String, Date>();

    public SignedArchive(byte[] data) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // getTime returns -1 when an entry carries no date, and that is stored as null. A
                // repeated name keeps its first position but holds the last entry's date.
                entryDates.put(entry.getName(), entry.getTime() == -1 ? null : new Date(entry.getTime()));
            }
        }
    }

    /** The date stored with the entry of that name; null when the archive has no such entry or no date for it. */
    public Date getEntryDate(String name) {
        return entryDates.get(name);
    }
}
