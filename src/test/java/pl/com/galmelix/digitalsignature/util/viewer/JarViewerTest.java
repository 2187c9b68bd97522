/*
 * Builds a small jar in a temporary folder, with or without a manifest. It checks that JarViewer
 * lists the entries, reads the manifest's main attributes or gives null when there is none, and
 * leaves no descriptor open on the jar. heldOpen finds open files through /proc and is also used
 * by ZipViewerTest.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jar viewer lists a jar's entries and its manifest, and leaves the jar closed. */
class JarViewerTest {

    /** Whether this process still holds the file open (its descriptors in /proc/self/fd). */
    static boolean heldOpen(File file) throws IOException {
        // toRealPath resolves any symbolic links in the temporary folder's path, because the links
        // in /proc/self/fd point at real paths. It throws if the file no longer exists.
        Path real = file.toPath().toRealPath();
        // Each entry here is a symbolic link from one descriptor number of this process to the
        // file it has open, so the check needs a /proc file system.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // A match means some descriptor of this process still refers to the jar.
                    if (Files.readSymbolicLink(fd).equals(real)) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // the descriptor was closed while the folder was read
                }
            }
        }
        // No descriptor pointed at the file, including those that closed during the scan.
        return false;
    }

    /**
     * Writes a.jar with a folder entry lib/ and a three-byte file lib/a.txt. Given a manifest,
     * JarOutputStream writes META-INF/MANIFEST.MF before them, so that jar has three entries and
     * the jar without one has two.
     */
    private static File jar(Path dir, Manifest manifest) throws IOException {
        File jar = dir.resolve("a.jar").toFile();
        try (JarOutputStream out = manifest == null
                ? new JarOutputStream(new FileOutputStream(jar))
                : new JarOutputStream(new FileOutputStream(jar), manifest)) {
            // The folder entry needs no closeEntry, because putNextEntry closes the open entry
            // before it starts the next.
            out.putNextEntry(new ZipEntry("lib/"));
            out.putNextEntry(new ZipEntry("lib/a.txt"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
        }
        return jar;
    }

    @Test
    void listsAJarWithItsManifestAndClosesIt(@TempDir Path dir) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "a.Main");
        File jar = jar(dir, manifest);
        JarViewer viewer = new JarViewer(false);
        viewer.loadText(jar.getPath());

        ArchiveEntry[] entries = viewer.getEntries();
        assertEquals(3, entries.length);   // META-INF/MANIFEST.MF, lib/, lib/a.txt
        // Entries are expected in written order, so index 2 is the file after the manifest and the
        // folder.
        assertEquals("lib/a.txt", entries[2].getName());
        assertTrue(viewer.readManifest(jar.getPath()).contains("a.Main"));
        // Checked after both loadText and readManifest, so neither call may leave the jar open.
        assertFalse(heldOpen(jar));
    }

    @Test
    void listsAJarWithoutAManifest(@TempDir Path dir) throws Exception {
        File jar = jar(dir, null);
        JarViewer viewer = new JarViewer(false);
        viewer.loadText(jar.getPath());

        // Without a manifest, only lib/ and lib/a.txt are listed.
        assertEquals(2, viewer.getEntries().length);
        assertNull(viewer.readManifest(jar.getPath()));
    }
}
