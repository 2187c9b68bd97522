package pl.com.galmelix.crypto.library.batch;

/**
 * State of a {@link BatchItem} in BatchProcessingAdapter (as the desktop's eArchiwum ExportStatus:
 * NONE, PROCESSED, EXPORT_ERROR). The shared constants are compared by identity; a status with a
 * message is a new instance of the same code.
 */
public class ItemStatus {

    /**
     * The constants carry no message. withMessage copies only the code, so the code is what tells
     * the kinds apart.
     */
    public static final ItemStatus NONE = new ItemStatus(0, null);
    public static final ItemStatus PROCESSED = new ItemStatus(1, null);
    public static final ItemStatus EXPORT_ERROR = new ItemStatus(-1, null);

    private final int code;
    private final String message;

    private ItemStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** This status with the given message (e.g. the error that set it). */
    public ItemStatus withMessage(String message) {
        // Never returns a shared constant, so == against NONE, PROCESSED or EXPORT_ERROR is false
        // for the result.
        return new ItemStatus(code, message);
    }
}
