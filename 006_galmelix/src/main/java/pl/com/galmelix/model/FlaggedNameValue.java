/*
 * A NameValue carrying two independent flags, primary and secondary, which stay false unless a
 * constructor or setter sets them. Each constructor mirrors one of the NameValue forms, optionally
 * followed by both flags, and the int forms store the value as its decimal string.
 */
package pl.com.galmelix.model;

public class FlaggedNameValue extends NameValue implements java.io.Serializable,
        Node {

    /**
     * Altering this breaks reading instances serialized under the old value.
     */
    private static final long serialVersionUID = -4451000485957563847L;

    private boolean primary = false;

    private boolean secondary = false;

    // ************** Section: Constructor ******************

    public FlaggedNameValue(String name) {
        super(name);
    }

    public FlaggedNameValue(String name, String value) {
        super(name, value);
    }

    public FlaggedNameValue(String name, int value) {
        super(name, value);
    }

    /**
     * Calls the no-argument NameValue constructor implicitly, so name and value stay null.
     */
    public FlaggedNameValue(boolean primary) {
        this.primary = primary;
    }

    /**
     * Name and value stay null here as well.
     */
    public FlaggedNameValue(boolean primary, boolean secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public FlaggedNameValue(String name, boolean primary, boolean secondary) {
        super(name);
        this.primary = primary;
        this.secondary = secondary;
    }

    public FlaggedNameValue(String name, String value,
                            boolean primary,
                            boolean secondary) {
        super(name, value);
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The int reaches NameValue's int constructor, so 42 is stored as "42".
     */
    public FlaggedNameValue(String name, int value,
                            boolean primary,
                            boolean secondary) {
        super(name, value);
        this.primary = primary;
        this.secondary = secondary;
    }

    // ************** Section: Getters and setters *************

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

}
