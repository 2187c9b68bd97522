/*
 * Status of one object in an encryption task, kept as four shared constants that mirror the
 * decryption statuses. Each constant pairs an integer code with a Swing color and an HTML color
 * string. valueOf rebuilds the constant from a stored code, and getLabel reads localized text
 * through ResourceManager. equals compares codes, so a status restored from its code matches the
 * constant.
 */
package pl.com.galmelix.szafir.tasks;

import java.awt.Color;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class EncryptionTOStatus extends AbstractStatus {

    /**
     * Codes run from -1 to 2; valueOf throws IllegalArgumentException for any code outside these
     * four.
     */
    private static final int INT_NONE = 0;
    private static final int INT_OK = 1;
    private static final int INT_ERROR = -1;
    private static final int INT_SKIP = 2;

    public static final EncryptionTOStatus NONE =
            new EncryptionTOStatus(INT_NONE);
    public static final EncryptionTOStatus OK =
            new EncryptionTOStatus(INT_OK);
    public static final EncryptionTOStatus ERROR =
            new EncryptionTOStatus(INT_ERROR);
    public static final EncryptionTOStatus SKIP =
            new EncryptionTOStatus(INT_SKIP);

    private EncryptionTOStatus(int type) {
        this.type = type;
        // type, color and htmlColor are inherited from AbstractStatus. ERROR is red, NONE blue, OK
        // green with the hex form #32CD32 for HTML, and SKIP gray.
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

    public static EncryptionTOStatus valueOf(int type) {
        EncryptionTOStatus result = null;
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
        // The key is "EncryptionTOStatus." plus the name, e.g. "EncryptionTOStatus.ERROR". It is
        // resolved for the default locale, and the Polish bundle is used when that value is empty.
        switch (type) {
            case INT_ERROR:
                result = ResourceManager.getString(EncryptionTOStatus.class, "ERROR");
                break;
            case INT_NONE:
                result = ResourceManager.getString(EncryptionTOStatus.class, "NONE");
                break;
            case INT_OK:
                result = ResourceManager.getString(EncryptionTOStatus.class, "OK");
                break;
            case INT_SKIP:
                result = ResourceManager.getString(EncryptionTOStatus.class, "SKIP");
                break;
        }
        return result;
    }

    public boolean equals(EncryptionTOStatus value) {
        if (type == value.intValue()) {
            return true;
        } else {
            return false;
        }
    }
    
}
