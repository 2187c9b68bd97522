/*
 * Holds the outcome of verifying one signature for display, as mutable fields set one by one
 * through setters and read back by the views. Externally signed data goes in dataForSign, and
 * referenced resources go in dataForSignMap. Each field starts as null, 0, an empty map or NONE
 * until it is set.
 */
package pl.com.galmelix.szafir.ui.tasks.verification;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * Wynik weryfikacji jednego podpisu przygotowany do pokazania (okno podsumowania, raport PDF):
 * podpis, dane podpisane, źródło czasu, wynik silnika i status.
 */
public class VerificationTaskInfoWrapper {

    private SignatureWrapper signature = null;
    /** Dane podpisane zewnętrznie (podpis z jedną referencją). */
    private File dataForSign = null;
    /** Dane podpisane według klucza referencji (podpis z wieloma referencjami, załączniki). */
    private final Map<String, ResourceIdentifier> dataForSignMap = new TreeMap<String, ResourceIdentifier>();
    /** Plik tymczasowy z danymi zawartymi w podpisie. */
    private File dataForSignTempFile = null;
    private int timeSource = 0;
    private VerifyingResultWrapper verifyingResult = null;
    /**
     * Starts at NONE rather than null, so reading the status before it is set gives a constant.
     */
    private VerificationTOSStatus status = VerificationTOSStatus.NONE;
    private String statusDescription = null;

    public SignatureWrapper getSignature() {
        return signature;
    }

    public void setSignature(SignatureWrapper signature) {
        this.signature = signature;
    }

    public File getDataForSign() {
        return dataForSign;
    }

    public void setDataForSign(File dataForSign) {
        this.dataForSign = dataForSign;
    }

    /**
     * Returns the live map rather than a copy, so callers add entries to it directly; it has no
     * setter, and the TreeMap keeps keys in ascending string order.
     */
    public Map<String, ResourceIdentifier> getDataForSignMap() {
        return dataForSignMap;
    }

    public File getDataForSignTempFile() {
        return dataForSignTempFile;
    }

    /**
     * Returns the raw int as stored, which is 0 until setTimeSource is called.
     */
    public int getTimeSource() {
        return timeSource;
    }

    public void setTimeSource(int timeSource) {
        this.timeSource = timeSource;
    }

    /**
     * Null until setVerifyingResult is called, so readers check it before use.
     */
    public VerifyingResultWrapper getVerifyingResult() {
        return verifyingResult;
    }

    public void setVerifyingResult(VerifyingResultWrapper verifyingResult) {
        this.verifyingResult = verifyingResult;
    }

    public VerificationTOSStatus getStatus() {
        return status;
    }

    public void setStatus(VerificationTOSStatus status) {
        this.status = status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }
}
