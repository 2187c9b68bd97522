/*
 * Writes passwords into a PasswordContainer when the provider asks for one for a key. Which
 * password it writes depends on a static current-password value that every instance shares and
 * that setCurrentPassword sets. It also depends on the flag that only the one-argument constructor
 * sets, and on the certificate registered through setKeyCert. Token-level password requests and
 * setMaxPasswordCount are accepted and do nothing.
 */
package pl.com.galmelix.asn1.signing;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * A IPasswordHandler implementation that hands fixed passwords to the provider.
 */
public class CertPasswordHandler implements IPasswordHandler {

	private char[] password = null;
	private char[] fallbackPassword = null;
	
	/**
	 * This is true only after the one-argument constructor, where password and fallbackPassword
	 * hold the same array.
	 */
	private boolean useDefault = false;
	
	KeyCertInfo keyCert = null;
	KeyCertInfo otherKeyCert = null;
	
	/**
	 * Because this is static, setting it changes the branch that every handler in the process
	 * takes. The static initializer starts it as null.
	 */
	private static String currentPassword = null;

	static { setCurrentPassword((String)null); }
	
	private static final String MESSAGE_KEY = decodeChunk("", 29);

	public CertPasswordHandler(char[] password) {
		this.password = password;
		this.fallbackPassword = password;
		this.useDefault = true;
	}
	
	/**
	 * Constructs a CertPasswordHandler instance.
	 * 
	 * @param password the password given for the key whose certificate matches the set one
	 * @param fallbackPassword the password given when the certificate does not match
	 */
	public CertPasswordHandler(char[] password, char[] fallbackPassword) {
		this.password = password;
		this.fallbackPassword = fallbackPassword;
	}

	@Override
	public void getPassword(TokenDescription td, PasswordContainer passwordContainer, boolean b)
			throws PasswordException {
	}

	/**
	 * With no current password: if b is true it throws with code 3001; with useDefault it writes
	 * password; otherwise it writes password when keyCert's certificate bytes equal kci's and
	 * writes fallbackPassword when they differ. With a current password set: if b is true it
	 * writes password and then fallbackPassword, and if b is false it writes only
	 * fallbackPassword.
	 */
	@Override
	public void getPassword(KeyCertInfo kci, PasswordContainer pc, boolean b)
		throws PasswordException {
		String current = getCurrentPassword();
		boolean usePassword = b;
		if (current == null) {
			if (b) {
				throw new PasswordException(MessageManager.getMessage(MESSAGE_KEY), 3001);
			}
			if (useDefault) {
				pc.setPasswordValidity(kci, password, 1);
				return;
			}
			// setKeyCert must have been called before this comparison is reached, because keyCert
			// is dereferenced here.
			usePassword = CommonUtils.compareBuffers(keyCert.getCert(), kci.getCert());
		}
		if (usePassword) {
			pc.setPasswordValidity(kci, password, 1);
			if (current == null) {
				return;
			}
		}
		pc.setPasswordValidity(kci, fallbackPassword, 1);
	}
	
	@Override
	public void setMaxPasswordCount(int count) {
	}
	
	public void setKeyCert(KeyCertInfo kci) {
		this.keyCert = kci;
	}
	
	public void setOtherKeyCert(KeyCertInfo kci) {
		this.otherKeyCert = kci;		
	}
	
	public static void setCurrentPassword(String s) {
		currentPassword = s;
	}

	public static String getCurrentPassword() {
		return currentPassword;
	}

	// Decodes one chunk with the key and the cycle of masks.
	private static String decodeChunk(String chunk, int key) {
		int[] masks = {81, 122, 41, 56, 100, 29, 32};
		char[] chars = chunk.toCharArray();
		int index = 0;
		while (index < chars.length) {
			// Each char is XORed with key ^ masks[index % 7], so the masks repeat every seven
			// chars. For example, index 9 uses masks[2] = 41. Applying the same step twice
			// restores the input.
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			index++;
		}
		return new String(chars).intern();
	}
	
}
