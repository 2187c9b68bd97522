/*
 * Static helpers for the decryption UI. They build decryption properties with the public crypto
 * provider and set their recipient key and certificate list. They compose an HTML caption for the
 * iterator's current object and turn decryption statuses into localized messages. The String-cause
 * overload accepts NONE, SKIP and ERROR, and the ResourceIdentifier overload accepts only OK; any
 * other status throws IllegalArgumentException.
 */
package pl.com.galmelix.szafir.ui.tasks.decryption;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;

import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DecryptionTOStatus;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.swing.SwingHelper;

public class DecryptionTaskHelper {
	private DecryptionTaskHelper() {
	};

	/**
	 * The task argument is not read; each call returns new properties holding only the public
	 * provider, and recipients are set later by updateDecryptingProperties.
	 */
	public static EncryptingProperties getDecryptingProperties(DecryptionTask task) {
		EncryptingProperties result = new EncryptingProperties();
		result.setPublicProvider(CryptoHelper.getPublicProvider());
		return result;
	}

	public static void updateDecryptingProperties(EncryptingProperties prop, ArrayList<KeyCertInfo> keyCertInfoList) {
		prop.setRecipientKeyCertInfos(keyCertInfoList);
	}

	public static String getStepDescription2(String taskObjectName, DecryptionTaskIterator taskIterator, Color background) {
		HTMLBuilder htmlBuilder = new HTMLBuilder();
		// The iterator index is zero-based, so the caption shows it plus one: index 0 of 3 objects
		// formats as 1 and 3.
		String uiName = MessageFormat.format(ResourceManager.getString(DecryptionTaskHelper.class, "stepDescription.2"),
				taskIterator.getObjectIndex() + 1, taskIterator.getObjectCount());
		htmlBuilder.addHTML("<body bgcolor='" + SwingHelper.getHTMLColor(background) + "'>");
		htmlBuilder.addText(uiName);
		htmlBuilder.addText("  ");
		htmlBuilder.openBold();
		htmlBuilder.addText(taskObjectName);
		htmlBuilder.closeBold();
		htmlBuilder.addHTML("</body>");
		return htmlBuilder.toHTMLString();
	}

	public static String getStatusDescription(DecryptionTOStatus status) {
		// The cast selects the String overload with no cause, which suits NONE and SKIP because
		// they ignore the cause.
		return getStatusDescription(status, (String) null);
	}

	public static String getStatusDescription(DecryptionTOStatus status, String errorCause) {
		String uiName = null;
		if (DecryptionTOStatus.NONE.equals(status))
			uiName = ResourceManager.getString("DECRYPTION_STATUS_DESCRIPTION.NONE");
		else if (DecryptionTOStatus.SKIP.equals(status))
			uiName = ResourceManager.getString("DECRYPTION_STATUS_DESCRIPTION.SKIP");
		else if (DecryptionTOStatus.ERROR.equals(status)) {
			// ERROR needs a non-empty cause, which is placed into the localized message.
			ParameterValidator.assertNotEmpty("errorCause", errorCause);
			uiName = MessageFormat.format(ResourceManager.getString("DECRYPTION_STATUS_DESCRIPTION.ERROR"), errorCause);
		} else
			throw new IllegalArgumentException("Status is wrong");
		return uiName;
	}

	public static String getStatusDescription(DecryptionTOStatus status, ResourceIdentifier file) {
		String uiName = null;
		if (DecryptionTOStatus.OK.equals(status))
			uiName = MessageFormat.format(ResourceManager.getString("DECRYPTION_STATUS_DESCRIPTION.OK"), file.toString());
		else
			throw new IllegalArgumentException("Status is wrong");
		return uiName;
	}
}
