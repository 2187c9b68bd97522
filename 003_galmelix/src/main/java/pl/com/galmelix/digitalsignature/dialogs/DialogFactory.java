/*
 * Static methods that build or show this package's dialogs: a Settings list dialog, a
 * CertificateDialog, KeyPanel detail views and MessageDialogs owned by either a JDialog or a
 * JFrame. Every constructor call here passes true as its second argument. The static initializer
 * fills decodedStrings once, when the class loads, and createCertDialog is the only method that
 * reads them. The private constructor means callers only use the static methods.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateData;
import pl.com.galmelix.digitalsignature.util.CertificateDescriptions;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class DialogFactory {
	/**
	 * Three strings built once by the static initializer; createCertDialog passes entries 2, 1 and
	 * 0, in that order, through ResourceManager.a.
	 */
	private static final String[] decodedStrings;
	
	static {
		// Built in a local array and assigned to the final field only after all three entries are
		// ready.
		String[] tmpDecodedStrings = new String[3];
		
		char[] chars = "".toCharArray();
		int length = chars.length;
		// strings of length 0 or 1 still get their first character decoded
		for (int i = 0;
		     length > 1
		     ? ((i) < (length))
		     : (i < 1);
		     ++i) {
			// XORs each char in place with a key chosen by its index modulo 5, so the key pattern
			// repeats every five characters; all three entries use the same loop and key.
			chars[(i)] ^= (char) (i % 5 != 0
					     ? i % 5 != 1
					       ? i % 5 != 2
					         ? i % 5 != 3
					           ? '~'
					           : 0x05
					         : 'k'
					       : 'b'
					     : 85);
		}
		
		// Interned so that equal strings share one pooled instance.
		tmpDecodedStrings[0] = new String(chars).intern();
		
		chars = "".toCharArray();
		length = chars.length;
		for (int i = 0;
		     length > 1
		     ? ((i) < (length))
		     : (i < 1);
		     ++i) {
			chars[(i)] ^= (char) (i % 5 != 0
					     ? i % 5 != 1
					       ? i % 5 != 2
					         ? i % 5 != 3
					           ? '~'
					           : 0x05
					         : 'k'
					       : 'b'
					     : 85);
		}
		
		tmpDecodedStrings[1] = new String(chars).intern();
		
		chars = "".toCharArray();
		length = chars.length;
		for (int i = 0;
		     length > 1
		     ? ((i) < (length))
		     : (i < 1);
		     ++i) {
			chars[(i)] ^= (char) (i % 5 != 0
					     ? i % 5 != 1
					       ? i % 5 != 2
					         ? i % 5 != 3
					           ? '~'
					           : 0x05
					         : 'k'
					       : 'b'
					     : 85);
		}
		
		tmpDecodedStrings[2] = new String(chars).intern();
		decodedStrings = tmpDecodedStrings;
	}

	private DialogFactory() {
		super();
	}
	
	/**
	 * Creates a Settings dialog over the given owner with a logger named after the Settings class;
	 * type and source are passed through unchanged.
	 */
	public static Settings createListDialog(JDialog dialog, int type, CertificateSource source) {
	    return new Settings (	dialog,
	    						true,
	    						type,
	    						source,
	    						Logger.getLogger(Settings.class.getName())
	    					);
	}
	
	/**
	 * Creates a CertificateDialog for one certificate; the three string arguments come from
	 * decodedStrings in reverse index order, and acceptable and selectable are forwarded as given.
	 */
	public static CertificateDialog createCertDialog(JDialog mainFrame, final KeyCertInfo cert,
			boolean acceptable, boolean selectable) {
		return new CertificateDialog (	mainFrame,
										true,
										ResourceManager.a(decodedStrings[2]),
										ResourceManager.a(decodedStrings[1]),
										ResourceManager.a(decodedStrings[0]),
										cert,
										acceptable,
										selectable
										);
	}
	
	public static void showDetailsDialog (JDialog mainFrame, CertificateData file) {
		new KeyPanel (mainFrame, true, file).setVisible(true);
	}

	/**
	 * Converts the certificate to CertificateData first, then displays it in a KeyPanel, just as
	 * showDetailsDialog does for data the caller already has.
	 */
	public static void showCertDialog (JDialog mainFrame, KeyCertInfo cert) {
		CertificateData le = 
			CertificateDescriptions.toCertData (cert);
		new KeyPanel (mainFrame, true, le).setVisible(true);
	}

	public static MessageDialog createMessageDialog(JDialog owner, 
			String title, String message,
			String info, String details) {
		return new MessageDialog (owner, true, title,
			    			message, info, details);
	}

	/**
	 * Same as createMessageDialog, but also forwards opt to the seven-argument MessageDialog
	 * constructor.
	 */
	public static MessageDialog createMessageDialogWithFlag(JDialog owner, 
			String title, String message,
			String info, String details, boolean opt) {
		return new MessageDialog(owner, true, title, message, info, details, opt);
	}	
	
	/**
	 * Counterparts of the two methods above for callers whose owner window is a JFrame rather than
	 * a JDialog.
	 */
	public static MessageDialog createFrameMessageDialog(JFrame owner, 
			String title, String message,
			String info, String details) {
		return new MessageDialog (owner, true, title,
			    			message, info, details);
	}

	public static MessageDialog createFrameMessageDialogWithFlag(JFrame owner, 
			String title, String message,
			String info, String details, boolean opt) {
		return new MessageDialog(owner, true, title, message, info, details, opt);
	}	
}
