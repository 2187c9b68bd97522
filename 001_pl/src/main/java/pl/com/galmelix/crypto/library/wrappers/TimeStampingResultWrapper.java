/*
 * Holds the outcome of one time stamp request or check, in the same shape as the signing and
 * verifying results that nest it: result, failure text and code, stack trace, report, time, a
 * certificate as a JSS Certificate, its path and attributes. All fields start null or 0 and change
 * only through the setters.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import org.mozilla.jss.pkix.cert.Certificate;

/** The outcome of a time stamp request or check: result code, failure, time, the TSA's certificate and path. */
public class TimeStampingResultWrapper {
    private int result;
    /**
     * Named failureString here, where the sibling result wrappers say failMessage or
     * failureMessage.
     */
    private String failureString;
    private int failCode;
    private String stackTrace;
    private String textReport;
    private Date time;
    private Certificate signingCertificate;
    private CertificateInfoWrapper[] certPath;
    private AttributesWrapper[] attributes;

    public int getResult() { return result; }
    public void setResult(int value) { result = value; }
    public String getFailureString() { return failureString; }
    public void setFailureString(String value) { failureString = value; }
    public int getFailCode() { return failCode; }
    public void setFailCode(int value) { failCode = value; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String value) { stackTrace = value; }
    public String getTextReport() { return textReport; }
    public void setTextReport(String value) { textReport = value; }
    public Date getTime() { return time; }
    public void setTime(Date value) { time = value; }
    public Certificate getSigningCertificate() { return signingCertificate; }
    public void setSigningCertificate(Certificate value) { signingCertificate = value; }
    public CertificateInfoWrapper[] getCertPath() { return certPath; }
    public void setCertPath(CertificateInfoWrapper[] value) { certPath = value; }
    public AttributesWrapper[] getAttributes() { return attributes; }
    public void setAttributes(AttributesWrapper[] value) { attributes = value; }
    /**
     * Sets text and code together; setFailureString(String) alone leaves failCode unchanged.
     */
    public void setFailureString(String message, int code) { failureString = message; failCode = code; }
}
