package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.ResultStatus;

/**
 * The first failed item of a result task list (SignatureLibrary.parseResult): its status number
 * and message, and the error's message and code.
 */
public class CryptoInfo {

    private final ResultStatus status;
    private final ErrorDetail detail;

    /**
     * Either argument may be null; each getter then returns null instead of throwing.
     */
    public CryptoInfo(ResultStatus status, ErrorDetail detail) {
        this.status = status;
        this.detail = detail;
    }

    public String getCode() {
        return status == null ? null : status.getCode();
    }

    public String getMessage() {
        return status == null ? null : status.getMessage();
    }

    public String getDescription() {
        return detail == null ? null : detail.getMessage();
    }

    public String getDetails() {
        // Returns the error code as text, so code 2999 gives "2999".
        return detail == null ? null : String.valueOf(detail.getCode());
    }
}
