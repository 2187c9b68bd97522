/*
 * Pairs a signature with a counter-signature's value; both fields start null and change only
 * through the setters.
 */
package pl.com.galmelix.crypto.library.wrappers;


/** A counter-signature: the signature it signs and its value. */
public class CounterSignatureWrapper {
    private SignatureWrapper signatureWrapper;
    private String signatureValue;

    /**
     * Returns the shared SignatureWrapper, not a copy.
     */
    public SignatureWrapper getSignatureWrapper() { return signatureWrapper; }
    public void setSignatureWrapper(SignatureWrapper value) { signatureWrapper = value; }
    public String getSignatureValue() { return signatureValue; }
    public void setSignatureValue(String value) { signatureValue = value; }
}
