/*
 * Defines the four fixed statuses a decompression task object can have, each with an AWT color, an
 * HTML color string and a localized label. The private constructor keeps the four constants as the
 * only instances. valueOf maps an integer code back to the shared constant, and equals compares by
 * code.
 */
package pl.com.galmelix.szafir.tasks.extra;

import java.awt.Color;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractStatus;

public class DecompressionTOStatus extends AbstractStatus {

    /**
     * Codes stored in the inherited type field. The constructor, valueOf and getLabel each switch
     * on them, so a new status needs a case in all three.
     */
    private static final int INT_NONE = 0;
    private static final int INT_OK = 1;
    private static final int INT_ERROR = -1;
    private static final int INT_SKIP = 2;

    public static final DecompressionTOStatus NONE = new DecompressionTOStatus(INT_NONE);
    public static final DecompressionTOStatus OK = new DecompressionTOStatus(INT_OK);
    public static final DecompressionTOStatus ERROR = new DecompressionTOStatus(INT_ERROR);
    public static final DecompressionTOStatus SKIP = new DecompressionTOStatus(INT_SKIP);

    /**
     * For a code outside the four cases, color and htmlColor are left unset.
     */
    private DecompressionTOStatus(int type) {
        this.type = type;

        switch (type) {
            case INT_NONE:
                this.color = Color.BLUE;
                this.htmlColor = "blue";
                break;
            case INT_OK:
                this.color = Color.GREEN;
                this.htmlColor = "#32CD32"; // lime green
                break;
            case INT_ERROR:
                this.color = Color.RED;
                this.htmlColor = "red";
                break;
            case INT_SKIP:
                this.color = Color.GRAY;
                this.htmlColor = "gray";
                break;
        }
    }

    /**
     * Returns the shared constant, so for example 2 gives SKIP. Any code other than -1, 0, 1 or 2
     * throws IllegalArgumentException.
     */
    public static DecompressionTOStatus valueOf(int type) {
        DecompressionTOStatus result = null;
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
        switch (type) {
            case INT_NONE:
                result = ResourceManager.getString(DecompressionTOStatus.class, "NONE");
                break;
            case INT_OK:
                result = ResourceManager.getString(DecompressionTOStatus.class, "OK");
                break;
            case INT_ERROR:
                result = ResourceManager.getString(DecompressionTOStatus.class, "ERROR");
                break;
            case INT_SKIP:
                result = ResourceManager.getString(DecompressionTOStatus.class, "SKIP");
                break;
        }
        return result;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is DecompressionTOStatus. It compares codes, and a null argument throws
     * NullPointerException.
     */
    public boolean equals(DecompressionTOStatus value) {
        if (this.type == value.intValue()) {
            return true;
        }
        return false;
    }
}
