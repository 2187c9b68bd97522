/*
 * One row of an archive listing: a directory holds only its name, while a file also has a size and
 * a time. Which constructor is used fixes isDirectory for good, since every field is final.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.util.Date;

/** Pozycja archiwum pokazywana przez {@link ArchiveViewer}: katalog (sama nazwa) albo plik z rozmiarem i datą. */
public class ArchiveEntry {
    final ArchiveViewer viewer;
    private final String name;
    private final long size;
    private final Date time;
    private final boolean directory;

    /**
     * Directory form: size is -1 and time is null, so neither carries meaning for a directory.
     */
    public ArchiveEntry(ArchiveViewer viewer, String name) {
        this.viewer = viewer;
        this.name = name;
        this.size = -1;
        this.time = null;
        this.directory = true;
    }

    public ArchiveEntry(ArchiveViewer viewer, String name, long size, Date time) {
        this.viewer = viewer;
        this.name = name;
        this.size = size;
        this.time = time;
        this.directory = false;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Date getTime() {
        return time;
    }

    public boolean isDirectory() {
        return directory;
    }
}
