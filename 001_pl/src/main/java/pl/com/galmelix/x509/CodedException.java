/*
 * Exception carrying an integer code given at construction and returned by getCode, plus one
 * class-wide string array that the static initializer fills with five null slots unless one is
 * already set.
 */
package pl.com.galmelix.x509;

import pl.com.galmelix.crypto.common.utils.CryptoException;

/**
 * Exception carrying a numeric error code.
 */ 

public class CodedException extends CryptoException {

	private static final long serialVersionUID = -3782678832044781375L;
    private int code2;

    @Override
    public int getCode() {
    	return this.code2;
    }
    
    public CodedException(String message, int code) {
        super(message);
        this.code2 = code;
    }

    static {
        if (getStrings2() == null)
            setStrings2(new String[5]);
    }

    public static void setStrings2(String[] s) {
        strings3 = s;
    }

    public static String[] getStrings2() {
        return strings3;
    }

    private static String strings3[];

}
