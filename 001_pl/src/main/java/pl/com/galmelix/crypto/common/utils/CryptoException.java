/*
 * Checked exception with an optional integer code, plus a class-wide string array that class
 * loading fills with five empty slots if none was set.
 */
package pl.com.galmelix.crypto.common.utils;

public class CryptoException extends Exception {
	private static final long serialVersionUID = 5798821575359382402L;

	/**
	 * Stays 0 when the message-only or message-and-cause constructor is used.
	 */
	private int code;

	static {
		// The field has no initializer, so the array set here survives class loading.
		if (getStrings() == null) {
			setStrings(new String[5]);
		}
	}

	public CryptoException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	public CryptoException(String message, int code) {
		super(message);
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

	public CryptoException(String msg) {
		super(msg);
		
	}

	public CryptoException(String msg, Throwable t) {
		super(msg, t);
	}

	public static void setStrings(String[] strings) {
		CryptoException.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}

	private static String[] strings;

}
