/*
 * Status of one object in a decryption task, kept as four shared constants. Each constant is tied
 * to an integer code, a Swing color and an HTML color string. valueOf turns a stored code back
 * into its constant, and getLabel reads localized text for it through ResourceManager. equals
 * compares codes, so a status rebuilt from its code matches the constant.
 */
package pl.com.galmelix.szafir.tasks;

import java.awt.Color;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class DecryptionTOStatus extends AbstractStatus {

    /**
     * Codes run from -1 to 2; valueOf throws IllegalArgumentException for any other code.
     */
    private static final int INT_NONE = 0;
    private static final int INT_OK = 1;
    private static final int INT_ERROR = -1;
    private static final int INT_SKIP = 2;

    public static final DecryptionTOStatus NONE =
            new DecryptionTOStatus(INT_NONE);
    public static final DecryptionTOStatus OK =
            new DecryptionTOStatus(INT_OK);
    public static final DecryptionTOStatus ERROR =
            new DecryptionTOStatus(INT_ERROR);
    public static final DecryptionTOStatus SKIP =
            new DecryptionTOStatus(INT_SKIP);

    private DecryptionTOStatus(int type) {
        this.type = type;
        // type, color and htmlColor are inherited from AbstractStatus. Each code gets both a Color
        // for Swing painting and a matching HTML value for marked-up text, with OK using the hex
        // form #32CD32.
        switch (type) {
            case INT_ERROR:
                color = Color.RED;
                htmlColor = "red";
                break;
            case INT_NONE:
                color = Color.BLUE;
                htmlColor = "blue";
                break;
            case INT_OK:
                color = Color.GREEN;
                htmlColor = "#32CD32"; // lime green
                break;
            case INT_SKIP:
                color = Color.GRAY;
                htmlColor = "gray";
                break;
        }
    }

    public static DecryptionTOStatus valueOf(int type) {
        DecryptionTOStatus result = null;
        switch (type) {
            case INT_ERROR:
                result = ERROR;
                break;
            case INT_NONE:
                result = NONE;
                break;
            case INT_OK:
                result = OK;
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
        // The key is "DecryptionTOStatus." plus the name, e.g. "DecryptionTOStatus.SKIP". It is
        // resolved for the default locale, with the Polish bundle as fallback when the value is
        // empty.
        switch (type) {
            case INT_ERROR:
                result = ResourceManager.getString(DecryptionTOStatus.class, "ERROR");
                break;
            case INT_NONE:
                result = ResourceManager.getString(DecryptionTOStatus.class, "NONE");
                break;
            case INT_OK:
                result = ResourceManager.getString(DecryptionTOStatus.class, "OK");
                break;
            case INT_SKIP:
                result = ResourceManager.getString(DecryptionTOStatus.class, "SKIP");
                break;
        }
        return result;
    }

    public boolean equals(DecryptionTOStatus value) {
        if (type == value.intValue()) {
            return true;
        } else {
            return false;
        }
    }
    
}
