/*
 * Accepts files whose first extracted signature is PKCS7, or PAdES as well when the constructor
 * flag is true; only signatureList[0] is examined, and any Throwable during parsing rejects the
 * file.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * Z³uprzaj¹ca plikami tylko do plików PKCS7, PAdES
 *
 */
public class PKCS7FileFilter implements FileFilter {

	private boolean padesEnabled = false;
	
	public PKCS7FileFilter(boolean padesEnabled) {
		this.padesEnabled = padesEnabled;
	}
	
	public boolean accept(File file) {
		boolean result = false;
		
		try {
			SignatureWrapper[] signatureList = SignatureHelperAdapter.getSignature(file.toURI());
			if(signatureList != null && signatureList.length>0) {
				result = (signatureList[0].isPKCS7() || (padesEnabled && signatureList[0].isPAdES()));
			}
		} catch (Throwable ex) {
			result = false;
		}
	
		return result;
	}

}
