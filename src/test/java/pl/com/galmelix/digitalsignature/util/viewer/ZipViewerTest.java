/*
 * Writes a zip holding a folder entry and a three-byte file, then opens it with ZipViewer. It
 * checks the entries in written order, the folder flag, and the file's name and size. Through
 * JarViewerTest.heldOpen, it also checks that the zip is not left open.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The zip viewer lists an archive's folders and files, and leaves the archive closed. */
class ZipViewerTest {

    @Test
    void opensAZipAndListsItsEntries(@TempDir Path dir) throws Exception {
        File zip = dir.resolve("a.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("docs/"));
            out.putNextEntry(new ZipEntry("docs/a.txt"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
        }
        ZipViewer viewer = new ZipViewer(false);
        viewer.loadText(zip.getPath());

        ArchiveEntry[] entries = viewer.getEntries();
        assertEquals(2, entries.length);
        assertTrue(entries[0].isDirectory());
        assertEquals("docs/a.txt", entries[1].getName());
        // 3 is the uncompressed length of the bytes written for docs/a.txt.
        assertEquals(3, entries[1].getSize());
        assertFalse(JarViewerTest.heldOpen(zip));
    }
}
