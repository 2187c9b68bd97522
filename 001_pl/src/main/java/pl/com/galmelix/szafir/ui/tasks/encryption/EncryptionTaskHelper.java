/*
 * Static helpers that turn an encryption task into library encryption settings and build the texts
 * the encryption UI shows, taken from localized resources. getEncryptingProperties copies the
 * algorithm and compression flag from the task and resolves each selected recipient certificate to
 * key data through the shared certificate manager instance. getStepDescription2 wraps a progress
 * line in an HTML body with a given background colour. The getStatusDescription overloads split
 * the statuses between them: NONE, SKIP and ERROR go through the String overload, and OK goes only
 * through the ResourceIdentifier overload. Any other status throws IllegalArgumentException.
 */
package pl.com.galmelix.szafir.ui.tasks.encryption;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.certstore.EncryptionCertificateManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.EncryptionTOStatus;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.swing.SwingHelper;

public class EncryptionTaskHelper {

	/**
	 * Only static methods are offered, so instances cannot be created.
	 */
	private EncryptionTaskHelper() {
	}
	
	public static EncryptingProperties getEncryptingProperties(EncryptionTask task) 
	{			
		EncryptingProperties result = new EncryptingProperties();
		result.setPublicProvider(CryptoHelper.getPublicProvider());
		result.setEncryptionType(task.getAlgorithm());
		result.setZipCompression(task.isCompression());
		
		ArrayList<KeyCertInfo> keyCertInfoList = new ArrayList<KeyCertInfo>();
		EncryptionCertificateManager manager = EncryptionCertificateManager.getInstance();
		// Each certificate's result is added unchanged, so the recipient list has the same order
		// and size as the task's certificate list, duplicates included.
		Iterator<CertificateInfoWrapper> iterator = task.getCertificateList().iterator();
		while(iterator.hasNext()) {
			CertificateInfoWrapper certInfo = iterator.next();
			KeyCertInfo keyCertInfo = manager.getKeyCertInfo(certInfo);
			keyCertInfoList.add(keyCertInfo);
		}
		result.setRecipientKeyCertInfos(keyCertInfoList);

		return result;
	}

    /**
     * Zwraca opis bie¹cego kroku do wykonania. W przypadku tego kroku bêdzie on
     * informowa³ o aktualnie szyfrowanym obiekcie.
     */
    public static String getStepDescription2(
        String taskObjectName,
        EncryptionTaskIterator taskIterator,
        Color colorBackground)
    {
        HTMLBuilder html = new HTMLBuilder();
        String p1 = ResourceManager.getString(EncryptionTaskHelper.class, "stepDescription.2");
        // The iterator index is zero-based, so one is added for display; index 2 of 5 objects
        // formats as 3 and 5.
        String p2 = MessageFormat.format(p1, taskIterator.getObjectIndex() + 1, taskIterator.getObjectCount());
        // Sets the HTML background to the caller's colour so the text blends with its component.
        html.addHTML("<body bgcolor='" + SwingHelper.getHTMLColor(colorBackground) + "'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.addText(p2);
        html.addText("  "); //$NON-NLS-1$
        html.openBold();
        html.addText(taskObjectName);
        html.closeBold();
        html.addHTML("</body>"); //$NON-NLS-1$
        return html.toHTMLString();
    }

    public static String getStatusDescription(EncryptionTOStatus status) {
    	// The cast picks the String overload for the null cause. Because ERROR demands a non-empty
    	// cause, this form works only for NONE and SKIP.
    	return getStatusDescription(status, (String)null);
    }
    
    public static String getStatusDescription(EncryptionTOStatus status, String errorCause) {
    	String result = null;
    	if (EncryptionTOStatus.NONE.equals(status)) {
    		result = ResourceManager.getString("ENCRYPTION_STATUS_DESCRIPTION.NONE"); //$NON-NLS-1$
    	} else if (EncryptionTOStatus.SKIP.equals(status)) {
    		result = ResourceManager.getString("ENCRYPTION_STATUS_DESCRIPTION.SKIP"); //$NON-NLS-1$
    	} else if (EncryptionTOStatus.ERROR.equals(status)) {
            // An ERROR message must name its cause, so a null or empty errorCause is rejected
            // before formatting.
            ParameterValidator.assertNotEmpty("errorCause", errorCause); //$NON-NLS-1$
            result = MessageFormat.format(ResourceManager.getString("ENCRYPTION_STATUS_DESCRIPTION.ERROR"),
        		errorCause); //$NON-NLS-1$
    	} else {
    		// OK falls here too, because its message needs the output file and is built by the
    		// other overload.
    		throw new IllegalArgumentException("Status is wrong"); //$NON-NLS-1$
    	}
    	return result;
    }
    
    public static String getStatusDescription(EncryptionTOStatus status, ResourceIdentifier file) {
    	String result = null;
    	if (EncryptionTOStatus.OK.equals(status)) {
            // The file's string form fills the message placeholder.
            result = MessageFormat.format(ResourceManager.getString("ENCRYPTION_STATUS_DESCRIPTION.OK"), file.toString()); //$NON-NLS-1$
    	} else {
    		throw new IllegalArgumentException("Status is wrong");
    	}
    	return result;
    	
    }
    
}
