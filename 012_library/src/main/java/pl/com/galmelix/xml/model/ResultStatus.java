package pl.com.galmelix.xml.model;

/**
 * Outcome of one item: the status number (0 success, 1 success with remarks, 2 and more failure) and its message.
 */
public class ResultStatus {

    /**
     * Both fields are final and set only by a constructor.
     */
    private final String message;
    private final int code;

    /** For reading a task list back (TaskList.decode). */
    private ResultStatus() {
        this(null, 0);
    }

    public ResultStatus(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    /** The status number in text form, as the task list carries it. */
    public String getCode() {
        // For example, code 2 gives "2"; inside, the number stays an int.
        return String.valueOf(code);
    }
}
