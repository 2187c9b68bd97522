package pl.com.galmelix.xml;

/**
 * Raised when an XML document or element does not have the form the reading or writing code expects.
 */
public class XmlException extends Exception {

    private static final long serialVersionUID = 1L;

    /** error code reported with the message; none is set by the XML layer, so 0 */
    private int code;

    /**
     * Used where there is no underlying exception.
     */
    public XmlException(String message) {
        super(message);
    }

    /**
     * The cause keeps the underlying parser or I/O exception reachable.
     */
    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getCode() {
        return code;
    }
}
