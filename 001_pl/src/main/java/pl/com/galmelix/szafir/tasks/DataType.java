/*
 * Fixed set of data kinds a task can handle, each a shared constant that holds an integer code and
 * a resource key for its label. The constructor maps the code to a key, and getLabel turns that
 * key into localized text through ResourceManager. valueOf maps a code back to its constant, and
 * equals compares codes only. XAdES_SIG and XAdES_FILE share one label key but keep distinct
 * codes.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class DataType implements Serializable {

    /**
     * Codes run from 0 to 6; valueOf accepts exactly these, and the constructor assigns a key to
     * each.
     */
    private static final int INT_FILES = 0;
    private static final int INT_DIRECTORY = 1;
    private static final int INT_XML = 2;
    private static final int INT_XAdES_SIG = 3;
    private static final int INT_PKCS7_FILE = 4;
    private static final int INT_XAdES_FILE = 5;
    private static final int INT_PDF_FILE = 6;

    public static final DataType FILES = new DataType(INT_FILES);
    public static final DataType DIRECTORY = new DataType(INT_DIRECTORY);
    public static final DataType XML = new DataType(INT_XML);
    public static final DataType XAdES_SIG = new DataType(INT_XAdES_SIG);
    public static final DataType PKCS7_FILE = new DataType(INT_PKCS7_FILE);
    public static final DataType XAdES_FILE = new DataType(INT_XAdES_FILE);
    public static final DataType PDF_FILE = new DataType(INT_PDF_FILE);

    /**
     * Both fields are set only in the private constructor, so each constant keeps its code and key
     * for its whole life.
     */
    private int type = -1;
    private String label = null;

    /**
     * Konstruktor prywatny. Tworzenie nowych obiektów klasy tylko poprzez
     * gotowe obiekty z klasy (np. FILES)
     *
     * @param type typ danych
     */
    private DataType(int type) {
        this.type = type;
        switch (type) {
            case INT_FILES:
                label = "FILES";
                break;
            case INT_DIRECTORY:
                label = "DIRECTORY";
                break;
            case INT_XML:
                label = "XML";
                break;
            case INT_XAdES_SIG:
            // Both XAdES codes fall through to the same key, so they show the same label text
            // while equals still tells them apart by code.
            case INT_XAdES_FILE:
                label = "XAdES";
                break;
            case INT_PKCS7_FILE:
                label = "PKCS7";
                break;
            case INT_PDF_FILE:
                label = "PDF";
                break;
        }
    }

    public String getLabel() {
        // Looks up the key "DataType." plus the label, e.g. "DataType.PKCS7", in the program
        // bundle for the default locale, and falls back to the Polish bundle when that value is
        // empty.
        return ResourceManager.getString(DataType.class, label);
    }

    public int intValue() {
        return type;
    }

    public DataType valueOf(int type) {
        DataType result = null;
        switch (type) {
            case INT_FILES:
                result = FILES;
                break;
            case INT_DIRECTORY:
                result = DIRECTORY;
                break;
            case INT_XML:
                result = XML;
                break;
            case INT_XAdES_SIG:
                result = XAdES_SIG;
                break;
            case INT_PKCS7_FILE:
                result = PKCS7_FILE;
                break;
            case INT_XAdES_FILE:
                result = XAdES_FILE;
                break;
            case INT_PDF_FILE:
                result = PDF_FILE;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }
        return result;
    }

    public boolean equals(DataType value) {
        if (type == value.intValue()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
