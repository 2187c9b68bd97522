package pl.com.galmelix.crypto.library.helper;

/**
 * A failure of a library call (SignatureLibrary, CryptoLibrary) that is not an engine error.
 */
public class LibraryException extends Exception {

    /**
     * Fixed so that a serialized exception can still be read back after a recompile.
     */
    private static final long serialVersionUID = 1L;

    public LibraryException(String message) {
        super(message);
    }

    public LibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
