package pl.com.galmelix.xml.model;

/**
 * One document of a sign target and where its signature goes.
 */
public class SignTargetItem {

    /**
     * The source and the target are set separately, and neither setter checks for null.
     */
    private SourceTarget source;

    public SourceTarget getSource() {
        return source;
    }

    public void setSource(SourceTarget source) {
        this.source = source;
    }

    private TargetWrapper target;

    public TargetWrapper getTarget() {
        return target;
    }

    public void setTarget(TargetWrapper target) {
        this.target = target;
    }

    /**
     * Status and error detail are set independently; a status given without a detail leaves the
     * detail null.
     */
    private ResultStatus status;

    /** The result of the run for this item. */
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
}
