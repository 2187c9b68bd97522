/*
 * Groups OCSPRevocationInfo entries per CACert, in lists created the first time a CACert is asked
 * for. entriesFor and add are synchronized on the index, so the create-if-absent step and the
 * append cannot interleave between threads; keys depend on how CACert defines equals and hashCode.
 */
package pl.com.galmelix.keystore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class EntryIndex {

    private ConcurrentHashMap<CACert, List<OCSPRevocationInfo>> entries = new ConcurrentHashMap<CACert, List<OCSPRevocationInfo>>();

    /**
     * Returns the stored ArrayList itself, not a copy, so changes through it show up in the index.
     */
    public synchronized List<OCSPRevocationInfo> entriesFor(CACert attributes) {
        if (!entries.containsKey(attributes)) {
            entries.put(attributes, new ArrayList<OCSPRevocationInfo>());
        }
        return entries.get(attributes);
    }

    public synchronized void add(CACert attributes, OCSPRevocationInfo entry) {
        entriesFor(attributes).add(entry);
    }

    public void clear() {
        // Not synchronized; lists handed out earlier stay usable by their holders but are no
        // longer reachable through the index.
        entries.clear();
    }

}
