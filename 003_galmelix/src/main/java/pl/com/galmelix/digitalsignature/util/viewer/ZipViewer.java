/*
 * Lists the entries of a ZIP file for the archive viewer base class, in the same way as JarViewer
 * but through ZipFile, and reports no manifest. loadFile is overridden with an empty body.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipViewer extends ArchiveViewer {
    private static final long serialVersionUID = 1L;

    /**
     * Create the panel.
     */
    public ZipViewer(boolean bezWygasu) {
        super(bezWygasu);
    }

    @Override
    protected ArchiveEntry[] listEntries(String filePath) throws Exception {
        List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
        // The file is opened by path and closed by try-with-resources once the listing is done;
        // the entry order follows ZipFile.entries.
        try (ZipFile jarFile = new ZipFile(new File(filePath))) {
            for (Enumeration<?> en = jarFile.entries(); en.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                ArchiveEntry item = null;
                // As in JarViewer, directories carry only a name, while files add a size and a
                // time, either of which ZipEntry reports as -1 when unrecorded.
                if (entry.isDirectory()) {
                    item = new ArchiveEntry(this, entry.getName());
                } else {
                    item = new ArchiveEntry(
                        this, entry.getName(), entry.getSize(),
                        new Date(entry.getTime())
                    );
                }
                entries.add(item);
            }
        }
        return entries.toArray(new ArchiveEntry[entries.size()]);
    }

    @Override
    protected String readManifest(String filePath) throws Exception {
        // Always null, whatever the archive contains.
        return null;
    }

    @Override
    public void loadFile(final File archiveFile) throws Exception {
    }
}
