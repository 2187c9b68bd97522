package pl.com.galmelix.xml.model;

/**
 * What went wrong with one item: message and error code.
 */
public class ErrorDetail {

    /**
     * Both fields are final, so an error detail does not change once it is built.
     */
    private final String message;
    private final int code;

    /** For reading a task list back (TaskList.decode). */
    private ErrorDetail() {
        this(null, 0);
    }

    /**
     * The message and code are kept as given; no range is checked.
     */
    public ErrorDetail(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
