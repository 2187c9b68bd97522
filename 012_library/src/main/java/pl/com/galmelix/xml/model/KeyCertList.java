package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates a signature group may sign with.
 */
public class KeyCertList {

    private final List<KeyCertEntry> entries = new ArrayList<KeyCertEntry>();

    /**
     * Returns the list itself, not a copy, so adding to it changes this key list.
     */
    public List<KeyCertEntry> getEntries() {
        return entries;
    }
}
