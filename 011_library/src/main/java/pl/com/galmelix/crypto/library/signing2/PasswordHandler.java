/*
 * Supplies passwords to the provider through getPassword, writing the chosen array into the
 * PasswordContainer with validity 1. A handler built from one array sets autoAccept and always
 * hands over that array. A handler built from two arrays compares the requested certificate with
 * the one passed to setReference: it gives password on a match and confirmPassword otherwise. A
 * reset request always ends in a PasswordException with code 2001.
 */
package pl.com.galmelix.crypto.library.signing2;

import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

public class PasswordHandler implements IPasswordHandler {
    private char[] password = null;
    private char[] confirmPassword = null;
    private boolean autoAccept = false;

    public PasswordHandler(char[] password) {

        this.password = password;
        // Both fields hold the same array, so either branch of getPassword returns the same
        // password.
        this.confirmPassword = password;
        autoAccept = true;
    }

    public PasswordHandler(char[] password, char[] confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

   
    public void getPassword(KeyCertInfo container, PasswordContainer passwordContainer, boolean reset) throws PasswordException {

        // Checked before autoAccept, so even a single-password handler throws on a reset request.
        if (reset) {
            throw new PasswordException(MessageManagerLib.getMessage(messageKey), 2001);
        }
        if (autoAccept) {
            passwordContainer.setPasswordValidity(container, password, 1);
            return;
        }

        // With two arrays, reference must be set before this call. Example: reference holds
        // certificate A; a request for A gets password, and a request for B falls through to
        // confirmPassword.
        if (CertUtils.sameCertificate(reference.getCert(), container.getCert())) {
            passwordContainer.setPasswordValidity(container, password, 1);
            return;
        }

        passwordContainer.setPasswordValidity(container, confirmPassword, 1);

    }

    KeyCertInfo reference = null;
	KeyCertInfo target = null;
	
	private static final String messageKey;
	
	// decode the XOR-masked string constant
	static {
		String aStr0 = "";
	char[] chars0 = "".toCharArray();
	for(int i = 0; i < chars0.length; i++) {
	switch(i%5)
	{
	case 0:
		chars0[i] ^= 96;
		break;
	case 1:
		chars0[i] ^= 60;
		break;
	case 2:
		chars0[i] ^= 121;
		break;
	case 3:
		chars0[i] ^= 39;
		break;
	default:
		chars0[i] ^= 76;
		break;
	}
	}
	aStr0 = new String(chars0).intern();
		messageKey = aStr0;
	}
	
	

	public void setReference(KeyCertInfo certInfo) {
		this.reference = certInfo;
	}

	public void setTarget(KeyCertInfo certInfo) {
		this.target = certInfo;
	}

}
