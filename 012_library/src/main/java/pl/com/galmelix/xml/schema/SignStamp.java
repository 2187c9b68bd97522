package pl.com.galmelix.xml.schema;

/**
 * A sign-stamp option of a verification request, copied into the report's options.
 */
public class SignStamp {

    /**
     * Null until set; the option is kept as plain text.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
