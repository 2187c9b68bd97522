/*
 * Lists the entries of a JAR file and renders its manifest as HTML for the archive viewer base
 * class. listEntries and readManifest each open the file by path inside try-with-resources, so the
 * JarFile is closed before either returns. loadFile is overridden with an empty body.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JarViewer extends ArchiveViewer {
    private static final long serialVersionUID = 1L;
    private static final String[] strings = new String[]{
        "".intern(), ("").intern(), ("").intern()
    };

    public JarViewer(boolean bezWygasu) {
        super(bezWygasu);
    }

    @Override
    protected ArchiveEntry[] listEntries(String filePath)
        throws Exception {
        List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
        try (JarFile jarFile = new JarFile(new File(filePath))) {
            for (Enumeration<?> en = jarFile.entries(); en.hasMoreElements();) {
                JarEntry entry = (JarEntry) en.nextElement();
                ArchiveEntry item = null;
                // Directories get the name-only ArchiveEntry. Files also carry their size and
                // modification time, and JarEntry reports -1 for either one when the archive does
                // not record it.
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
        Manifest manifest;
        try (JarFile jarFile = new JarFile(new File(filePath))) {
            manifest = jarFile.getManifest();
        }
        // A JAR without a manifest yields null, which is the result ZipViewer always returns.
        if (manifest == null) {
            return null;
        }
        HTMLBuilder writer = new HTMLBuilder();
        writer.append(strings[1]);
        writer.append(strings[0]);
        Attributes attributes = manifest.getMainAttributes();
        // With no main attributes, the result holds only the two leading strings and no table.
        if (attributes.size() <= 0) {
            return writer.toHTMLString();
        }
        writer.openTABLE();
        // Each main attribute becomes one row: its name, the fixed strings[2] cell, then its
        // value. Only main attributes are shown; per-entry sections are not read.
        for (Object aatr : attributes.keySet()) {
            Attributes.Name key = (Attributes.Name) aatr;
            Object value = attributes.get(key);
            writer.openTR();
            writer.addTD(key.toString());
            writer.addTD(strings[2]);
            writer.addTD(value.toString());
            writer.closeTR();
        }
        writer.closeTABLE();
        return writer.toHTMLString();
    }

    @Override
    public void loadFile(final File archiveFile) throws Exception {
    }
}
