/*
 * Extracts a ZIP archive by walking its entries and copying each non-empty one into the single
 * given target file. For empty entries it creates that file's parent folders instead.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import pl.com.galmelix.util.FileUtil;

/**
 * Klasa pomocnicza zawierajaca statyczna metode umozliwiajaca dekompresje zasobów ZIP.
 * 
 */
public class DecompressionHelper {

	private DecompressionHelper() {

	}

	public static void extractZip(File sourceFileZIP, File targetFile)
			throws IOException, NoSuchAlgorithmException {
		ZipFile zipFile = new ZipFile(sourceFileZIP);

		Enumeration<?> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();

			// Entries reporting size 0, such as directories or empty files, only create the
			// target's parent folders, while an unknown size of -1 goes to the copy branch.
			if (entry.getSize() == 0) {
				File dir = targetFile.getParentFile();
				dir.mkdirs();
			} else {
				InputStream source = null;
				OutputStream target = null;

				try {
					source = zipFile.getInputStream(entry);
					target = new FileOutputStream(targetFile);

					FileUtil.copy(source, target);
				} finally {
					// Each stream is closed in its own try, so a failure while closing the input
					// still lets the output be flushed and closed.
					try {
						if (source != null) {
							source.close();
						}
					} catch (Exception e) {
					}

					try {
						if (target != null) {
							target.flush();
							target.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}

		zipFile.close();
	}
}
