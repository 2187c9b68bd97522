package pl.com.galmelix.xml.schema.timestamp;

import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.ResultStatus;

/**
 * The result of a run for one document of a content time-stamp request: its status and error
 * detail.
 */
public class ContentTimeStampResult {

    /**
     * Both fields are null until set; nothing here requires an error detail to accompany a status.
     */
    private ResultStatus resultStatus;
    private ErrorDetail errorDetail;

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(ErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
    }
}
