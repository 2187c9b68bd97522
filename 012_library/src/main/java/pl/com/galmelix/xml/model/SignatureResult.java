package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of verifying (or time-stamping) one signature: status and error detail.
 */
public class SignatureResult {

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
        return errorDetail;
    }

    /**
     * Report elements other than status and error detail, in the order they were added; duplicates
     * are kept.
     */
    private final List<Object> elements = new ArrayList<Object>();

    /** Adds one element of the verification report (signer, certificates, times, reasons, …); the
     * status and the error detail are the result's own. */
    public void add(Object element) {
        // A status or error detail passed to add replaces the current one instead of being listed,
        // so the last one added wins.
        if (element instanceof ResultStatus) {
            status = (ResultStatus) element;
        } else if (element instanceof ErrorDetail) {
            errorDetail = (ErrorDetail) element;
        } else {
            elements.add(element);
        }
    }

    /**
     * Returns the live list, so a caller's changes show in this result.
     */
    public List<Object> getElements() {
        return elements;
    }

    private TextValue fileName;

    public void setFileName(TextValue fileName) {
        this.fileName = fileName;
    }
}
