package pl.com.galmelix.model;

public class NameValue extends Object implements java.io.Serializable, Node {

    private static final long serialVersionUID = 1838656072428969357L;

    private String value = null;
    private String name = null;

    public static boolean flag;

    // ************** Section: Constructor ******************

    /**
     * Creates new NameValue.
     */
    public NameValue() {
    }

    /**
     * Creates new NameValue.
     */
    public NameValue(String name) {
        this.name = name;
    }

    /**
     * Creates new NameValue.
     */
    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Creates new NameValue.
     */
    public NameValue(String name, int value) {
        this.name = name;
        this.value = Integer.toString(value);
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

}
