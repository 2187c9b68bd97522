/*
 * Defines six shared status instances, each holding an int id, a Swing color and an HTML color set
 * by the private constructor. valueOf maps an id back to the same instance, so equal ids give the
 * same object. getLabel reads the display text from resources on every call, keyed by the
 * constant's name.
 */
package pl.com.galmelix.szafir.tasks;

import java.awt.Color;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Status weryfikacji podpisu obiektu zadania weryfikacji (VerificationTaskObjectSignature).
 */
public class VerificationTOSStatus extends AbstractStatus {

    /**
     * The values do not follow declaration order (SKIP is 2, INCOMPLETELY_VERIFIED is 3), and only
     * the two failure statuses are negative. valueOf accepts exactly these six values.
     */
    private static final int INT_NONE = 0;
    private static final int INT_CORRECTLY_VERIFIED = 1;
    private static final int INT_NEGATIVELY_VERIFIED = -1;
    private static final int INT_INCOMPLETELY_VERIFIED = 3;
    private static final int INT_SKIP = 2;
    private static final int INT_ERROR = -2;

    public static final VerificationTOSStatus NONE = new VerificationTOSStatus(INT_NONE);
    public static final VerificationTOSStatus CORRECTLY_VERIFIED = new VerificationTOSStatus(INT_CORRECTLY_VERIFIED);
    public static final VerificationTOSStatus NEGATIVELY_VERIFIED = new VerificationTOSStatus(INT_NEGATIVELY_VERIFIED);
    public static final VerificationTOSStatus INCOMPLETELY_VERIFIED = new VerificationTOSStatus(INT_INCOMPLETELY_VERIFIED);
    public static final VerificationTOSStatus SKIP = new VerificationTOSStatus(INT_SKIP);
    public static final VerificationTOSStatus ERROR = new VerificationTOSStatus(INT_ERROR);

    /**
     * The switch has no default case, and the private constructor is used only with the six ids
     * above. A new id needs a case here, in valueOf and in getLabel; otherwise its colors and
     * label stay null.
     */
    private VerificationTOSStatus(int type) {
        this.type = type;
        switch (type) {
            case INT_NONE:
                this.color = Color.blue;
                this.htmlColor = "blue";
                break;
            case INT_CORRECTLY_VERIFIED:
                this.color = Color.green;
                this.htmlColor = "#32CD32";
                break;
            case INT_NEGATIVELY_VERIFIED:
                this.color = Color.red;
                this.htmlColor = "red";
                break;
            case INT_INCOMPLETELY_VERIFIED:
                this.color = Color.orange;
                this.htmlColor = "orange";
                break;
            case INT_SKIP:
                this.color = Color.gray;
                this.htmlColor = "gray";
                break;
            // ERROR uses the same red as NEGATIVELY_VERIFIED, so only the id or the label tells
            // them apart.
            case INT_ERROR:
                this.color = Color.red;
                this.htmlColor = "red";
                break;
        }
    }

    /**
     * Status dla numerycznego identyfikatora; nieznany identyfikator - IllegalArgumentException.
     */
    public static VerificationTOSStatus valueOf(int type) {
        switch (type) {
            case INT_NONE:
                return NONE;
            case INT_CORRECTLY_VERIFIED:
                return CORRECTLY_VERIFIED;
            case INT_NEGATIVELY_VERIFIED:
                return NEGATIVELY_VERIFIED;
            case INT_INCOMPLETELY_VERIFIED:
                return INCOMPLETELY_VERIFIED;
            case INT_SKIP:
                return SKIP;
            case INT_ERROR:
                return ERROR;
            default:
                // Any other id, such as 4, throws.
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }
    }

    @Override
    public String getLabel() {
        // Each key is the constant's name. Because the lookup runs on every call, the text follows
        // whatever the resources return at that moment.
        String result = null;
        switch (type) {
            case INT_NONE:
                result = ResourceManager.getString(VerificationTOSStatus.class, "NONE");
                break;
            case INT_CORRECTLY_VERIFIED:
                result = ResourceManager.getString(VerificationTOSStatus.class, "CORRECTLY_VERIFIED");
                break;
            case INT_NEGATIVELY_VERIFIED:
                result = ResourceManager.getString(VerificationTOSStatus.class, "NEGATIVELY_VERIFIED");
                break;
            case INT_INCOMPLETELY_VERIFIED:
                result = ResourceManager.getString(VerificationTOSStatus.class, "INCOMPLETELY_VERIFIED");
                break;
            case INT_SKIP:
                result = ResourceManager.getString(VerificationTOSStatus.class, "SKIP");
                break;
            case INT_ERROR:
                result = ResourceManager.getString(VerificationTOSStatus.class, "ERROR");
                break;
        }
        return result;
    }

    /**
     * Porównuje statusy po identyfikatorze.
     */
    public boolean equals(VerificationTOSStatus value) {
        return this.type == value.intValue();
    }
}
