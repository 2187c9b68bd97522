package pl.com.galmelix.crypto.library.wrappers;


/** A signed or unsigned attribute of a signature, by name and value. */
public class AttributesWrapper {
    private String name;
    private String value;
    /**
     * A second value next to value; stays null until setExtraValue is called.
     */
    private String extraValue;

    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public String getExtraValue() { return extraValue; }
    public void setExtraValue(String extraValue) { this.extraValue = extraValue; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
