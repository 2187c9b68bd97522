/*
 * Accepts a file when a new FileTypeResolver reports the type "document.pdf"; any Throwable from
 * the resolver rejects the file.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.util.FileTypeResolver;

/**
 * Filter plików PDF
 *
 */
public class PDFFileFilter implements FileFilter {

	public boolean accept(File file) {
		boolean result = false;
		
		try {
			result = "document.pdf".equals(new FileTypeResolver().getFileType(file));
		} catch (Throwable ex) {
			result = false;
		}
		
		return result;
	}

}
