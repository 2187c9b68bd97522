/*
 * Holds the mutable outcome of signing one item: the signing result, the data hash, the counter
 * and multiple signature flags, and a status with its description. Every field has a plain getter
 * and setter with no validation. Until set, status is NONE and the result, hash and description
 * are null.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;

public class SignatureTaskInfoWrapper
{
    private SigningResultWrapper signingResult = null;
    /**
     * The setter stores the array reference and the getter returns it, so changes made through
     * either are shared.
     */
    private byte[] dataHash = null;
    private boolean counterSignature = false;
    private boolean multipleSignature = false;

    /**
     * Starts as NONE, the status for which getStatusDescription needs no cause.
     */
    private SignatureTOStatus status = SignatureTOStatus.NONE;
    private String statusDescription = null;

    public SigningResultWrapper getSigningResult()
    {
        return signingResult;
    }

    public SignatureTOStatus getStatus()
    {
        return status;
    }

    public void setStatus(SignatureTOStatus status)
    {
        this.status = status;
    }

    public void setSigningResult(SigningResultWrapper signingResult)
    {
        this.signingResult = signingResult;
    }

    public String getStatusDescription()
    {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription)
    {
        this.statusDescription = statusDescription;
    }

    public byte[] getDataHash()
    {
        return dataHash;
    }

    public void setDataHash(byte[] dataHash)
    {
        this.dataHash = dataHash;
    }

    public boolean isCounterSignature()
    {
        return counterSignature;
    }

    public void setCounterSignature(boolean counterSignature)
    {
        this.counterSignature = counterSignature;
    }

    public boolean isMultipleSignature()
    {
        return multipleSignature;
    }

    public void setMultipleSignature(boolean multipleSignature)
    {
        this.multipleSignature = multipleSignature;
    }
}
