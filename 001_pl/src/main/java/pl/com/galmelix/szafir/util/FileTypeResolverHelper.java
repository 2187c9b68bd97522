/*
 * Routes every file type lookup through one shared FileTypeResolver, created on first use and
 * always queried with true as its second argument.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;

import pl.com.galmelix.util.FileTypeResolver;

public class FileTypeResolverHelper {
	
	private static FileTypeResolver instance = null;
	
	private FileTypeResolverHelper() {		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one resolver.
	 */
	private static synchronized FileTypeResolver getInstance() {
		if(instance == null) {
			instance = new FileTypeResolver();
		}
		return instance;
	}
	
	public static String getFileType(File file) {
		return getInstance().getFileType(file, true);
	}
}
