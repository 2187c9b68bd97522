package pl.com.galmelix.crypto.library.batch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.StringUtil;

/**
 * A batch of records whose total size is limited to maxSize bytes (as the desktop's eArchiwum
 * ExportPackage): the first record is always taken, each later one only while the total stays
 * within the limit.
 */
public class Batch {

    private final long maxSize;
    private final ArrayList<BatchRecord> records = new ArrayList<BatchRecord>();
    private long batchSize = 0;

    public Batch(long maxSize) {
        this.maxSize = maxSize;
    }

    /** Adds the record; false (not added) when the batch is full. */
    public boolean add(BatchRecord record) {
        // The isEmpty check lets the first record in even when it alone exceeds maxSize. After
        // that, a record is refused if the total would pass the limit. For example, with maxSize
        // 100 and records of 60, 30 and 20 bytes, the first two are taken (90) and the third is
        // refused (110). A refusal does not close the batch, so a later, smaller record can still
        // fit.
        if (!records.isEmpty() && batchSize + record.length() > maxSize) {
            return false;
        }
        records.add(record);
        batchSize += record.length();
        return true;
    }

    /** The number of records. */
    public int size() {
        return records.size();
    }

    /** Sets the status of every record's item. */
    public void setStatus(ItemStatus status) {
        for (BatchRecord record : records) {
            record.getItem().setStatus(status);
        }
    }

    /**
     * The batch as one zip: each record's parts in a numbered folder ("0001/" ...), each part under
     * the file name of its URI.
     */
    public byte[] getData() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The zip must be closed before toByteArray so its central directory is written; reading
        // the buffer inside the try would give an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            for (int i = 0; i < records.size(); i++) {
                String folder = StringUtil.fillLeft(Integer.toString(i + 1), 4, '0') + "/";
                byte[][] parts = records.get(i).parts();
                URI[] uris = records.get(i).uris();
                for (int j = 0; j < parts.length; j++) {
                    String path = uris[j].getPath();
                    // Each entry is named by the last segment of the URI's path. getPath is null
                    // for an opaque URI, and ZipOutputStream throws on a duplicate name, so the
                    // three URIs of one record need hierarchical paths with different file names.
                    zip.putNextEntry(new ZipEntry(folder + path.substring(path.lastIndexOf('/') + 1)));
                    zip.write(parts[j]);
                    zip.closeEntry();
                }
            }
        }
        return buffer.toByteArray();
    }
}
