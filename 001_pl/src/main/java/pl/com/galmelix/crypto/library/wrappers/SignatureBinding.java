package pl.com.galmelix.crypto.library.wrappers;

/**
 * A signature found by its id in a signed file, bound to its signature value (the serialized
 * SignatureValue element), as SignatureHelper.getSignatureBinding gives it (005's SignatureReference).
 */
public class SignatureBinding {
    private final SignatureWrapper signature;
    private final String signatureValue;

    public SignatureBinding(SignatureWrapper signature, String signatureValue) {
        this.signature = signature;
        this.signatureValue = signatureValue;
    }
}
