/*
 * Exercises FileUtil in a temporary folder: writing and reading text in a chosen charset, copying
 * bytes, listing a folder, deleting recursively and extracting extensions.
 */
package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@TempDir
	Path dir;

	@Test
	void copyAndTextRoundTripKeepTheContent() throws Exception {
		File source = dir.resolve("a.ini").toFile();
		// UTF-16 and Polish letters make sure the charset is applied in both directions, since any
		// other decoding would not give the same text.
		FileUtil.saveTextFile(source.getPath(), "zażółć", "UTF-16");
		File target = dir.resolve("b.ini").toFile();
		FileUtil.copy(source, target);
		// The copy is compared byte for byte with its source, so it must not re-encode anything.
		assertArrayEquals(FileUtil.loadFile(source), FileUtil.loadFile(target));
		assertEquals("zażółć", FileUtil.loadTextFile(target, "UTF-16"));
	}

	@Test
	void getFilesListsOnlyFilesSortedByName() throws Exception {
		FileUtil.saveFile(dir.resolve("b.txt").toFile(), new byte[] {1});
		FileUtil.saveFile(dir.resolve("a.txt").toFile(), new byte[] {2});
		assertTrue(dir.resolve("sub").toFile().mkdir());
		// The folder holds two files and a sub folder; only the files come back, sorted by name so
		// a.txt is first, and a missing folder gives null rather than an empty array.
		File[] files = FileUtil.getFiles(dir.toFile(), true);
		assertEquals(2, files.length);
		assertEquals("a.txt", files[0].getName());
		assertNull(FileUtil.getFiles(dir.resolve("missing").toFile(), true));
	}

	@Test
	void deleteRemovesAFolderWithItsContentOrOnlyTheContent() throws Exception {
		File folder = dir.resolve("etc").toFile();
		assertTrue(new File(folder, "deep").mkdirs());
		FileUtil.saveFile(new File(folder, "deep/x.bin"), new byte[] {0});
		// With true only the content goes, nested deep/x.bin included, and the emptied folder
		// stays; with false the folder itself is removed.
		assertTrue(FileUtil.delete(folder, true));
		assertTrue(folder.isDirectory());
		assertEquals(0, folder.list().length);
		assertTrue(FileUtil.delete(folder, false));
		assertFalse(folder.exists());
	}

	@Test
	void extensionIsTheLowerCasedEndingOfTheNameOnly() {
		// Only the part after the last dot counts, lower-cased; a dot in a folder name gives no
		// extension to a file that has none.
		assertEquals("sig", FileUtil.getExtension("dokument.pdf.SIG"));
		assertNull(FileUtil.getExtension("folder.d/README"));
		assertNull(FileUtil.getExtension((String) null));
	}
}
