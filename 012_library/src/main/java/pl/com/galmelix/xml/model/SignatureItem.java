package pl.com.galmelix.xml.model;

/**
 * One document of a signature group and where its signature goes.
 */
public class SignatureItem {

    /**
     * The document this item signs, by location or bytes; null until set.
     */
    private SourceDocument source;

    public SourceDocument getSource() {
        return source;
    }

    public void setSource(SourceDocument source) {
        this.source = source;
    }

    /**
     * Where this item's signature goes; a separate field from the source, and null until set.
     */
    private SourceTarget target;

    public SourceTarget getTarget() {
        return target;
    }

    public void setTarget(SourceTarget target) {
        this.target = target;
    }

    private ResultStatus status;

    /** The result of the run for this item. */
    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    /**
     * Error detail of the run for this item, read next to the status.
     */
    private ErrorDetail errorDetail;

    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(ErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
    }
}
