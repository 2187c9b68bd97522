package pl.com.galmelix.xml.model;

/**
 * Identifier of the policy a time stamp was issued under.
 */
public class PolicyValue {

    /**
     * The identifier as text; null until setValue is called.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
