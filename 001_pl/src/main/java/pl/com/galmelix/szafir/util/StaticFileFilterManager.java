/*
 * Adapts one FileFilter to IFileFilterManager as a manager with exactly one category, whose
 * display name is read from ResourceManager under a fixed key. Each factory call builds a new
 * manager around a new filter.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.file.IFileFilterManager;

/**
 * Menedzer z jedna kategoria plikow opisana stalym filtrem
 *
 */
public class StaticFileFilterManager implements IFileFilterManager {
	
	private String nameKey = null;
	private FileFilter fileFilter = null;
	
	private StaticFileFilterManager(String nameKey, FileFilter fileFilter) {
		this.nameKey = nameKey;
		this.fileFilter = fileFilter;
	}	
	
	public static IFileFilterManager getPKCS7FileManager() {
		return new StaticFileFilterManager("StaticFileFilterManager.PKCS7", new PKCS7FileFilter(false));
	}
	
	public static IFileFilterManager getXAdESFileManager() {
		return new StaticFileFilterManager("StaticFileFilterManager.XAdES", new XAdESFileFilter());
	}
	
	public static IFileFilterManager getXMLFileManager() {
		return new StaticFileFilterManager("StaticFileFilterManager.XML", new XMLFileFilter());
	}
	
	public static IFileFilterManager getPDFFileManager() {
		return new StaticFileFilterManager("StaticFileFilterManager.PDF", new PDFFileFilter());
	}
	
	public int getCategoryCount() {
		return 1;
	}

	public String getCategoryName(int index) {
		return ResourceManager.getString(nameKey); 
	}
	
	/**
	 * Extensions are not used for matching: every extension maps to -1, so files are judged only
	 * by isAccept.
	 */
	public int getCategoryIndexForExt(String ext) {
		return -1;
	}
	
	/**
	 * categoryIndex is ignored because there is only one category; the decision is left entirely
	 * to the wrapped filter.
	 */
	public boolean isAccept(int categoryIndex, File file) {
		return fileFilter.accept(file);
	}

}
