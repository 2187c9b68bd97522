package pl.com.galmelix.crypto.library.wrappers;

import java.util.List;
import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** The outcome of encrypting for recipients: result code, failure, the recipients it was encrypted for. */
public class EncryptingResultWrapper {
    private int result;
    private String failMessage;
    private int failCode;
    private String stackTrace;
    private List<KeyCertInfo> recipientInfos = new java.util.ArrayList<>();

    public int getResult() { return result; }
    public void setResult(int value) { result = value; }
    public String getFailMessage() { return failMessage; }
    public void setFailMessage(String value) { failMessage = value; }
    public int getFailCode() { return failCode; }
    public void setFailCode(int value) { failCode = value; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String value) { stackTrace = value; }
    public List<KeyCertInfo> getRecipientInfos() { return recipientInfos; }
    public void setRecipientInfos(List<KeyCertInfo> value) { recipientInfos = value; }
    public void setFailMessage(String message, int code) { failMessage = message; failCode = code; }
}
