/*
 * Runs FolderCleanerManager.clear on a JUnit temporary folder in two ways. With the subfolder flag
 * true, it removes files and nested folders but keeps the folder itself. With a regular
 * expression, it deletes only the files whose names match, and leaves a folder whose name matches
 * too.
 */
package pl.com.galmelix.szafir.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FolderCleanerManagerTest {

    @TempDir
    Path dir;

    @Test
    void clearWithSubfoldersEmptiesTheFolderButKeepsIt() throws Exception {
        Files.createFile(dir.resolve("a.tmp"));
        // A two-level folder with a file at the bottom shows that clearing reaches below the first
        // level.
        Path work = Files.createDirectories(dir.resolve("20260101-x").resolve("inner"));
        Files.createFile(work.resolve("b.tmp"));

        FolderCleanerManager.getInstance().clear(dir.toFile(), true);

        assertTrue(dir.toFile().isDirectory());
        assertTrue(dir.toFile().list().length == 0);
    }

    @Test
    void patternRemovesOnlyMatchingFilesAndNoFolders() throws Exception {
        File library = Files.createFile(dir.resolve("pkcs11wrapper123.so")).toFile();
        File other = Files.createFile(dir.resolve("other.so")).toFile();
        // This folder's name fits the pattern just as the library's does, so it shows that
        // matching folders are not removed.
        File folder = Files.createDirectories(dir.resolve("pkcs11wrapper9.so")).toFile();

        FolderCleanerManager.getInstance().clear(dir.toFile(), false, "pkcs11wrapper\\d+.(dll|so|jnilib)");

        assertFalse(library.exists());
        assertTrue(other.exists());
        assertTrue(folder.exists());
    }
}
