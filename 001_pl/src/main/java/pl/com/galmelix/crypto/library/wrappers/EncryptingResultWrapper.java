package pl.com.galmelix.crypto.library.wrappers;

import java.util.ArrayList;
import java.util.List;


/** The outcome of encrypting or decrypting a file: result code (0 done, 1 failed, 2 no key of the recipients), failure, the recipients the file names. */
public class EncryptingResultWrapper {
    /**
     * Defaults to 0, which reads as done, so a failing path has to set it explicitly.
     */
    private int result;
    private String failMessage;
    private int failCode;
    private String stackTrace;
    /**
     * Starts as an empty list. The setter replaces it without copying, and null is accepted there.
     */
    private List<IssuerAndSerialNumberWrapper> recipientInfos = new ArrayList<>();

    public int getResult() { return result; }
    public void setResult(int value) { result = value; }
    public String getFailMessage() { return failMessage; }
    public void setFailMessage(String value) { failMessage = value; }
    public int getFailCode() { return failCode; }
    public void setFailCode(int value) { failCode = value; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String value) { stackTrace = value; }
    public List<IssuerAndSerialNumberWrapper> getRecipientInfos() { return recipientInfos; }
    public void setRecipientInfos(List<IssuerAndSerialNumberWrapper> value) { recipientInfos = value; }
    /**
     * Sets message and code in one call; setFailMessage(String) leaves failCode as it was.
     */
    public void setFailMessage(String message, int code) { failMessage = message; failCode = code; }
}
