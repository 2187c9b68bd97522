/*
 * Carries one signing's outcome back to the caller: a numeric result with failure message, code
 * and stack trace, the data and signature file URIs, the signing time, a text report, and the
 * certificate path, attributes and time-stamping outcome. A SignerAdapter is given one through
 * setResultWrapper. Every field is plain and null or zero until set.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;
import java.util.Date;
import pl.com.galmelix.crypto.library.SignatureType;

/** The outcome of one signing: result code, failure, the signature file, its certificate path and time stamp. */
public class SigningResultWrapper {
    /**
     * Defaults to 0 before setResult is called.
     */
    private int result;
    private String failMessage;
    private int failCode;
    private String stackTrace;
    private SignatureType signatureType;
    private String textReport;
    private Date time;
    private URI dataToSign;
    private URI signatureFile;
    /**
     * A nested TimeStampingResultWrapper, null when no time stamp result was attached.
     */
    private TimeStampingResultWrapper timeStampingWrapper;
    /**
     * Both arrays are stored and returned as given, so changes made to an array after setCertPath
     * or setAttributes show here.
     */
    private CertificateInfoWrapper[] certPath;
    private AttributesWrapper[] attributes;

    public int getResult() { return result; }
    public void setResult(int value) { result = value; }
    public String getFailMessage() { return failMessage; }
    public void setFailMessage(String value) { failMessage = value; }
    public int getFailCode() { return failCode; }
    public void setFailCode(int value) { failCode = value; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String value) { stackTrace = value; }
    public SignatureType getSignatureType() { return signatureType; }
    public void setSignatureType(SignatureType value) { signatureType = value; }
    public String getTextReport() { return textReport; }
    public void setTextReport(String value) { textReport = value; }
    public Date getTime() { return time; }
    public void setTime(Date value) { time = value; }
    public URI getDataToSign() { return dataToSign; }
    public void setDataToSign(URI value) { dataToSign = value; }
    public URI getSignatureFile() { return signatureFile; }
    public void setSignatureFile(URI value) { signatureFile = value; }
    public TimeStampingResultWrapper getTimeStampingWrapper() { return timeStampingWrapper; }
    public void setTimeStampingWrapper(TimeStampingResultWrapper value) { timeStampingWrapper = value; }
    public CertificateInfoWrapper[] getCertPath() { return certPath; }
    public void setCertPath(CertificateInfoWrapper[] value) { certPath = value; }
    public AttributesWrapper[] getAttributes() { return attributes; }
    public void setAttributes(AttributesWrapper[] value) { attributes = value; }
    /**
     * Sets message and code in one call so they come from the same failure; the one-argument
     * setters change only one of them.
     */
    public void setFailMessage(String message, int code) { failMessage = message; failCode = code; }
}
