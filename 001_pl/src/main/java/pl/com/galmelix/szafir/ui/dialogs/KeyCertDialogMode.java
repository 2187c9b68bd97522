/*
 * Integer constants naming the modes of the key-certificate dialogs.
 */
package pl.com.galmelix.szafir.ui.dialogs;

public interface KeyCertDialogMode {

	static final int MODE_BOTH_CERT = 0;
	
	static final int MODE_CERT_FOR_SIG = 1;
	
	static final int MODE_CERT_FOR_TS = 2;
	
}
