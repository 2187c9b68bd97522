/*
 * Accepts any file from which SignatureHelperAdapter extracts at least one signature, whatever its
 * format; a null or empty result or any thrown error rejects it.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * Z³uprzaj¹ca plikami tylko do plików PKCS7, PAdES, XAdES & DetachedXML 
 *
 */
public class SignatureFileFilter implements FileFilter {
	
	public boolean accept(File file) {
		boolean result = false;
		
		try {
			SignatureWrapper[] signatureList = SignatureHelperAdapter.getSignature(file.toURI());
			if(signatureList != null && signatureList.length>0) {
				result = true;
			}
		} catch (Throwable ex) {
			result = false;
		}
	
		return result;
		
	}

}
