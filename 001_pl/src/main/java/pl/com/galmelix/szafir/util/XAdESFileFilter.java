/*
 * Accepts a file only when the first signature SignatureHelperAdapter extracts from it is XAdES;
 * files with no signatures, or whose parsing throws, are rejected.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * Z³uprzaj¹ca plikami tylko do plików XAdES
 *
 */
public class XAdESFileFilter implements FileFilter {
	
	public boolean accept(File file) {
		boolean result = false;
		
		try {
			SignatureWrapper[] signatureList = SignatureHelperAdapter.getSignature(file.toURI());
			if(signatureList != null && signatureList.length>0) {
				result = signatureList[0].isXAdES();
			}
		} catch (Throwable ex) {
			result = false;
		}
	
		return result;
		
	}

}
