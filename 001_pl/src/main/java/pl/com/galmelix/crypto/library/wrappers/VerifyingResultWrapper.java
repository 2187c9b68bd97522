/*
 * Records the outcome of verifying one signature: the result code with failure details and report,
 * the signed and verified data URIs, two time-stamping results, the signer's certificate, path and
 * attributes, commitment type, reason and claimed role, warnings, revocation data, the time source
 * and the LocalStore used. Fields are filled one by one through setters, with no checks between
 * them. VerifyingResultWrapper nests TimeStampingResultWrapper for its time stamps, as
 * SigningResultWrapper does.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.tasks.RevocationInfo;

/** The outcome of verifying one signature: result code (0 valid, 1 incomplete, 2 invalid), failure, report, what was signed, by whom, when. */
public class VerifyingResultWrapper {
    /**
     * Defaults to 0, the code the class comment gives for valid, so a wrapper whose result is
     * never set reads as valid; 1 and 2 have to be set explicitly.
     */
    private int result;
    private String failureMessage;
    private int failCode;
    private String stackTrace;
    private SignatureType signatureType;
    private String textReport;
    private Date time;
    /**
     * signedData and dataToVerify are two separate URIs, each with its own setter; nothing here
     * ties one to the other.
     */
    private URI signedData;
    private URI dataToVerify;
    /**
     * Kept apart from contentTimeStampingWrapper; each is null until its own setter runs.
     */
    private TimeStampingResultWrapper timeStampingWrapper;
    private TimeStampingResultWrapper contentTimeStampingWrapper;
    /**
     * Starts at -1 so an unset source can be told apart from a real number.
     */
    private int timeSource = -1;
    private Certificate signingCertificate;
    private CertificateInfoWrapper[] certPath;
    private AttributesWrapper[] attributes;
    /**
     * The LocalStore passed to setVerifyingLocalStore, returned as given.
     */
    private LocalStore verifyingLocalStore;
    private CommitmentType commitmentType;
    private String signingReason;
    private String xadesClaimedRole;
    /**
     * Starts as an empty ArrayList so warnings can be appended at once; setWarningsList can
     * replace it, null included.
     */
    private List<String> warningsList = new ArrayList<>();
    private RevocationInfo revocationInfo;

    public int getResult() { return result; }
    public void setResult(int value) { result = value; }
    public String getFailureMessage() { return failureMessage; }
    public void setFailureMessage(String value) { failureMessage = value; }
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
    public URI getSignedData() { return signedData; }
    public void setSignedData(URI value) { signedData = value; }
    public URI getDataToVerify() { return dataToVerify; }
    public void setDataToVerify(URI value) { dataToVerify = value; }
    public TimeStampingResultWrapper getTimeStampingWrapper() { return timeStampingWrapper; }
    public void setTimeStampingWrapper(TimeStampingResultWrapper value) { timeStampingWrapper = value; }
    public TimeStampingResultWrapper getContentTimeStampingWrapper() { return contentTimeStampingWrapper; }
    public void setContentTimeStampingWrapper(TimeStampingResultWrapper value) { contentTimeStampingWrapper = value; }
    /** The time source by its number (the desktop's TimeSource.intValue()), -1 when none is set. */
    public int getTimeSource() { return timeSource; }
    public Certificate getSigningCertificate() { return signingCertificate; }
    public void setSigningCertificate(Certificate value) { signingCertificate = value; }
    public CertificateInfoWrapper[] getCertPath() { return certPath; }
    public void setCertPath(CertificateInfoWrapper[] value) { certPath = value; }
    public AttributesWrapper[] getAttributes() { return attributes; }
    public void setAttributes(AttributesWrapper[] value) { attributes = value; }
    public LocalStore getVerifyingLocalStore() { return verifyingLocalStore; }
    public void setVerifyingLocalStore(LocalStore value) { verifyingLocalStore = value; }
    public CommitmentType getCommitmentType() { return commitmentType; }
    public void setCommitmentType(CommitmentType value) { commitmentType = value; }
    public String getSigningReason() { return signingReason; }
    public void setSigningReason(String value) { signingReason = value; }
    public String getXadesClaimedRole() { return xadesClaimedRole; }
    public void setXadesClaimedRole(String value) { xadesClaimedRole = value; }
    /** The CRL/OCSP data the signature was verified with (the verification report's CRL and OCSP rows), null when none. */
    public RevocationInfo getRevocationInfo() { return revocationInfo; }
    public List<String> getWarningsList() { return warningsList; }
    public void setWarningsList(List<String> value) { warningsList = value; }
    /**
     * Sets message and code together; setFailureMessage(String) alone leaves failCode unchanged.
     */
    public void setFailureMessage(String message, int code) { failureMessage = message; failCode = code; }
    /**
     * Stores the number as given, with no range check; passing -1 returns it to the unset state.
     */
    public void setTimeSource(int type) { timeSource = type; }
}
