package pl.com.galmelix.keystore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.EntryAttributes;
import pl.com.galmelix.localstore.StoreEntry;

public class EntryIndex {

    private ConcurrentHashMap<EntryAttributes, List<StoreEntry>> entries = new ConcurrentHashMap<EntryAttributes, List<StoreEntry>>();

    public synchronized List<StoreEntry> entriesFor(EntryAttributes attributes) {
        if (!entries.containsKey(attributes)) {
            entries.put(attributes, new ArrayList<StoreEntry>());
        }
        return entries.get(attributes);
    }

    public void add(EntryAttributes attributes, StoreEntry entry) {
        entriesFor(attributes).add(entry);
    }

    public void clear() {
        entries.clear();
    }

}
