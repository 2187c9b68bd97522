package pl.com.galmelix.xml.model;

/**
 * A verification request: the header of its signature container, the signed inputs, the
 * certificate and signing-certificate references every signature found is given, and the options
 * of the report.
 */
public class SignatureContext {

    private SignatureHeader header;
    /**
     * getInputs returns this array itself, not a copy, and it may be null until setInputs is
     * called.
     */
    private InputWrapper[] inputs;
    /**
     * Each signature found is given these references as they stand (see SignatureElement.attach).
     */
    private Object[] certificateReferences;
    private Object[] signCertificateReferences;
    private VerificationOptions options;

    public SignatureHeader getHeader() {
        return header;
    }

    public InputWrapper[] getInputs() {
        return inputs;
    }

    public void setInputs(InputWrapper[] inputs) {
        this.inputs = inputs;
    }

    public Object[] getCertificateReferences() {
        return certificateReferences;
    }

    public Object[] getSignCertificateReferences() {
        return signCertificateReferences;
    }

    public VerificationOptions getOptions() {
        return options;
    }

    public void setOptions(VerificationOptions options) {
        this.options = options;
    }
}
