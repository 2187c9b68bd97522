package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.util.FileTypeResolver;

/**
 * Z³uprzaj¹ca plikami tylko do plików XML
 *
 */
public class XMLFileFilter implements FileFilter {

	public boolean accept(File file) {
		// Delegates fully to the resolver's static check; exceptions are not caught here.
		return FileTypeResolver.isXML(file);
	}

}
