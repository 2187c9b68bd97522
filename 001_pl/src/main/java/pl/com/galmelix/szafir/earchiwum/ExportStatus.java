/*
 * Enum-like status of an exported file, with four shared constants that each hold an integer code
 * and a localized label. valueOf maps a code back to its constant, and equals(ExportStatus)
 * compares by code.
 */
package pl.com.galmelix.szafir.earchiwum;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class ExportStatus {

    private static final int INT_NONE = 0;
    private static final int INT_PROCESSED = 1;
    private static final int INT_EXPORTED = 2;
    private static final int INT_EXPORT_ERROR = -1;

    public static final ExportStatus NONE = new ExportStatus(INT_NONE);
    public static final ExportStatus PROCESSED = new ExportStatus(INT_PROCESSED);
    public static final ExportStatus EXPORTED = new ExportStatus(INT_EXPORTED);
    public static final ExportStatus EXPORT_ERROR = new ExportStatus(INT_EXPORT_ERROR);

    protected int type = -1;
    protected String label = null;

    /**
     * The constructor is public, so extra instances can exist; compare them with
     * equals(ExportStatus) rather than ==.
     */
    public ExportStatus(int type) {
        this.type = type;
        // A code outside the four known values keeps a null label, so toString returns null for
        // it.
        switch (type) {
            case INT_NONE:
                this.label = ResourceManager.getString(ExportStatus.class, "NONE");
                break;
            case INT_PROCESSED:
                this.label = ResourceManager.getString(ExportStatus.class, "PROCESSED");
                break;
            case INT_EXPORTED:
                this.label = ResourceManager.getString(ExportStatus.class, "EXPORTED");
                break;
            case INT_EXPORT_ERROR:
                this.label = ResourceManager.getString(ExportStatus.class, "EXPORT_ERROR");
                break;
        }
    }

    public String getLabel() {
        return label;
    }

    public int intValue() {
        return type;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    /**
     * Returns the shared constants and never a new instance, e.g. valueOf(2) is EXPORTED, while
     * valueOf(5) throws IllegalArgumentException.
     */
    public static ExportStatus valueOf(int type) {
        ExportStatus result = null;
        switch (type) {
            case INT_NONE:
                result = NONE;
                break;
            case INT_PROCESSED:
                result = PROCESSED;
                break;
            case INT_EXPORTED:
                result = EXPORTED;
                break;
            case INT_EXPORT_ERROR:
                result = EXPORT_ERROR;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }
        return result;
    }

    /**
     * Because the parameter type is ExportStatus, this overloads rather than overrides
     * equals(Object), so collections and Object-typed calls still compare by identity; a null
     * argument throws NullPointerException.
     */
    public boolean equals(ExportStatus value) {
        if (type == value.intValue()) {
            return true;
        }
        return false;
    }

}
