package pl.com.galmelix.crypto.provider;

/** A password was refused or its entry was cancelled; the code says which (2001, 3001 ...). */
public class PasswordException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public PasswordException(String message, int code) {
        super(message);
        this.code = code;
    }

    public PasswordException(String message) {
        // Code -1 marks an exception made without a code.
        this(message, -1);
    }

    public int getCode() {
        return code;
    }
}
