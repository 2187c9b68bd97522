package pl.com.galmelix.xml.model;

/**
 * The certificates a signature group may sign with.
 */
public class KeyCertList {

    private final java.util.List<KeyCertEntry> entries = new java.util.ArrayList<KeyCertEntry>();

    public java.util.List<KeyCertEntry> getEntries() {
        return entries;
    }
}
