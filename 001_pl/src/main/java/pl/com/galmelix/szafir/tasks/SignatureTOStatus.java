/*
 * Defines the status of an object being signed as one of four shared instances. Each has a numeric
 * id, an AWT colour and an HTML colour string. valueOf maps an id back to its shared instance,
 * getLabel looks up the localised text for it, and equals compares two statuses by id.
 */
package pl.com.galmelix.szafir.tasks;

import java.awt.Color;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Klasa pomocnicza dla definiowania statusu obiektu podpisywanego.
 * 
 */
public class SignatureTOStatus extends AbstractStatus {

    // ----
    // ---- Identyfikatory statusu ----
    // ----
    private static final int INT_NONE = 0;
    /**
     * ERROR uses -1; valueOf rejects any id other than these four.
     */
    private static final int INT_OK = 1;
    private static final int INT_ERROR = -1;
    private static final int INT_SKIP = 2;

    // ----
    // ---- Gotowe obiekty statusu ----
    // ----
    public static final SignatureTOStatus NONE = new SignatureTOStatus(INT_NONE);
    public static final SignatureTOStatus OK = new SignatureTOStatus(INT_OK);
    public static final SignatureTOStatus ERROR = new SignatureTOStatus(INT_ERROR);
    public static final SignatureTOStatus SKIP = new SignatureTOStatus(INT_SKIP);

    /**
     * Private, so the class itself creates only the four constants below; the switch chooses both
     * colour forms from the id.
     */
    private SignatureTOStatus(int type) {
        this.type = type;
        switch (type) {
            case INT_NONE:
                this.color = Color.blue;
                this.htmlColor = "blue";
                break;
            case INT_OK:
                this.color = Color.green;
                // OK uses a hex HTML colour rather than a colour name, so its HTML shade is not
                // taken from the AWT green.
                this.htmlColor = "#32CD32";
                break;
            case INT_ERROR:
                this.color = Color.red;
                this.htmlColor = "red";
                break;
            case INT_SKIP:
                this.color = Color.gray;
                this.htmlColor = "gray";
                break;
        }
    }

    /**
     * Zwraca status dla numerycznego identyfikatora statusu.
     * 
     * @param type
     *            numeryczny identyfikator statusu
     * @return status obiektu podpisywanego
     */
    public static SignatureTOStatus valueOf(int type) {
        SignatureTOStatus result = null;

        // Returns the shared constant, not a new object, e.g. valueOf(-1) gives ERROR and
        // valueOf(3) throws IllegalArgumentException.
        switch (type) {
            case INT_NONE:
                result = NONE;
                break;
            case INT_OK:
                result = OK;
                break;
            case INT_ERROR:
                result = ERROR;
                break;
            case INT_SKIP:
                result = SKIP;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }
        return result;
    }

    @Override
    public String getLabel() {
        String result = null;

        // The label is looked up on every call, keyed by the constant's name, so it follows the
        // current resource strings.
        switch (type) {
            case INT_NONE:
                result = ResourceManager.getString(SignatureTOStatus.class, "NONE"); //NON-NLS
                break;
            case INT_OK:
                result = ResourceManager.getString(SignatureTOStatus.class, "OK"); //NON-NLS
                break;
            case INT_ERROR:
                result = ResourceManager.getString(SignatureTOStatus.class, "ERROR"); //NON-NLS
                break;
            case INT_SKIP:
                result = ResourceManager.getString(SignatureTOStatus.class, "SKIP"); //NON-NLS
                break;
        }

        return result;
    }

    /**
     * Sprawdza czy obiekty statusów są takie same.
     * 
     * @param value
     *            wartość statusu, do którego porównuję aktualny
     * @return <code>true</code> - statusy są takie same
     *         <code>false</code> - statusy są różne
     */
    public boolean equals(SignatureTOStatus value) {
        // This overloads rather than overrides Object.equals, so it is used only where the
        // argument's static type is SignatureTOStatus; collections still call Object.equals. A
        // null argument throws NullPointerException.
        if (this.type == value.intValue()) {
            return true;
        } else {
            return false;
        }
    }
}
