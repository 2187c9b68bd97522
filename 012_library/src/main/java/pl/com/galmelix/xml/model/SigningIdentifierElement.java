package pl.com.galmelix.xml.model;

/**
 * Identifier of the signer a time stamp or signature names.
 */
public class SigningIdentifierElement {

    /**
     * Leaves the value null until setValue is called.
     */
    public SigningIdentifierElement() {
    }

    /**
     * Stores the value as given, null included.
     */
    public SigningIdentifierElement(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
