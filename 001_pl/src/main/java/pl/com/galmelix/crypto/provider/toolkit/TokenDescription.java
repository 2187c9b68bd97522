/*
 * Four text fields, each null until set. The setters check nothing, so any field may stay null or
 * be overwritten at any time.
 */
package pl.com.galmelix.crypto.provider.toolkit;

/** What the PIN dialogs show of a token: slot, module and token label. */
public class TokenDescription {
    private String slotManufacturer;
    private String slotDescription;
    private String moduleSerialNumber;
    private String tokenLabel;

    public TokenDescription() {
    }

    /**
     * Copies the four current values, so later setters on either object leave the other unchanged.
     * The class does not override equals or hashCode, and PasswordContainer keys passwords by this
     * object. The copy therefore counts as a different token there, and its password is asked for
     * anew.
     */
    public TokenDescription(TokenDescription other) {
        this.slotManufacturer = other.slotManufacturer;
        this.slotDescription = other.slotDescription;
        this.moduleSerialNumber = other.moduleSerialNumber;
        this.tokenLabel = other.tokenLabel;
    }

    public String getSlotManufacturer() { return slotManufacturer; }
    public void setSlotManufacturer(String value) { slotManufacturer = value; }
    public String getSlotDescription() { return slotDescription; }
    public void setSlotDescription(String value) { slotDescription = value; }
    public String getModuleSerialNumber() { return moduleSerialNumber; }
    public void setModuleSerialNumber(String value) { moduleSerialNumber = value; }
    public String getTokenLabel() { return tokenLabel; }
    public void setTokenLabel(String value) { tokenLabel = value; }
}
