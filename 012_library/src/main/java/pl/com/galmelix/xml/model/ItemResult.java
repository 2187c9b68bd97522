package pl.com.galmelix.xml.model;

/**
 * Result of one sign request or task item: status and error detail.
 */
public class ItemResult {

    private ResultStatus status;

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    private ErrorDetail errorDetail;

    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(ErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
    }

    /** The error detail, the message part of the result. */
    public ErrorDetail getMessage() {
        // Returns the same object as getErrorDetail, so a change made through one shows through
        // the other.
        return errorDetail;
    }

    private TextValue fileName;

    public void setFileName(TextValue fileName) {
        this.fileName = fileName;
    }
}
