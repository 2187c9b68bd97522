/*
 * Keeps a size-bounded map of keys to CacheEntry records, each stamped with the time it was
 * stored. Every public method except size is synchronized, so each map change happens under the
 * cache's lock. Entries can carry an optional time to live. Expired entries are dropped lazily:
 * get removes the one it reads, and evict runs after a put pushes the map past maxSize. Because
 * the map is a TreeMap with natural ordering, keys must be mutually Comparable.
 */
package pl.com.galmelix.files;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galmelix.util.ParameterValidator;

public class ExpiringCache implements Serializable {

    private static final String[] LABELS;
    private Map pages;
    private long timeToLive;
    private int maxSize;
    private static final long serialVersionUID = -2225101435025197722L;

    static {
        // Decodes the obfuscated string constants
        String[] strings = new String[3];
        String[] encoded = new String[] {"", "", ""};
        // Each char of every entry is XORed with a key chosen by its position modulo 5. The
        // interned results fill LABELS in the same order, and the validator calls pass them as the
        // names of maxSize, value and key.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 59;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 32;
                        break;
                    default:
                        key = 83;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
        LABELS = strings;
    }

    public ExpiringCache(int maxSize) {
        // A time to live of -1, or any value of 0 or less, turns expiry off, because get and evict
        // both check timeToLive > 0 first.
        this(maxSize, -1L);
    }

    public ExpiringCache(int maxSize, long timeToLive) {
        this.pages = new TreeMap();
        this.timeToLive = -1;
        this.maxSize = -1;
        // Only maxSize is range-checked, to between 1 and Integer.MAX_VALUE; timeToLive is stored
        // as given.
        ParameterValidator.assertRange(LABELS[0], maxSize, 1, Integer.MAX_VALUE);
        this.maxSize = maxSize;
        this.timeToLive = timeToLive;
    }

    public synchronized void put(Object key, Object value) {
        ParameterValidator.assertNotNull(LABELS[2], key);
        ParameterValidator.assertNotNull(LABELS[1], value);
        // Putting an existing key replaces its entry and resets its timestamp. The map size then
        // stays the same, so no eviction follows.
        this.pages.put(key, new CacheEntry(this, key, value, System.currentTimeMillis()));
        // A single put can exceed the limit by at most one. Evict then removes any expired entries
        // and, if the map is still too large, one more.
        if (!(this.pages.size() <= this.maxSize)) {
            this.evict();
        }
    }

    public synchronized Object get(Object key) {
        CacheEntry entry = (CacheEntry) this.pages.get(key);
        if (entry == null) {
            return null;
        } else {
            if (this.timeToLive > 0L) {
                // Example: an entry stored at 1000 with a time to live of 500 is still live at
                // 1499. At 1500 it is removed and get returns null, exactly as if it were absent.
                if (entry.timestamp + this.timeToLive <= System.currentTimeMillis()) {
                    this.pages.remove(entry.key);
                    return null;
                }
            }

            return entry.value;
        }
    }

    public synchronized void remove(Object key) {
        this.pages.remove(key);
    }

    public int size() {
        return this.pages.size();
    }

    public synchronized void clear() {
        this.pages.clear();
    }

    // Drops expired entries, then the oldest remaining one while over capacity.
    private void evict() {
        long oldestTime = 0L;
        Object oldestKey = null;
        // Expired keys are gathered first and removed after the loop. Removing them from the
        // TreeMap during the values() iteration would break the iterator.
        ArrayList deleteList = new ArrayList();
        Iterator it = this.pages.values().iterator();

        while (it.hasNext()) {
            CacheEntry entry = (CacheEntry) it.next();
            if (this.timeToLive > 0L) {
                long now = System.currentTimeMillis();
                if (entry.timestamp + this.timeToLive < now) {
                    deleteList.add(entry.key);
                    continue;
                }
            }

            // An oldestTime of 0 means no candidate has been seen yet, so the first live entry
            // seeds it. With equal timestamps, the strict < keeps whichever comes first in key
            // order.
            if (oldestTime > 0L) {
                if (entry.timestamp < oldestTime) {
                    oldestTime = entry.timestamp;
                    oldestKey = entry.key;
                }
                continue;
            }

            oldestTime = entry.timestamp;
            oldestKey = entry.key;
        }

        for (int i = 0; i < deleteList.size(); ++i) {
            this.pages.remove(deleteList.get(i));
        }

        // Example: with maxSize 2 and no expiry, putting a, b, c gives size 3. The entry with the
        // earliest timestamp, a, is removed, leaving 2.
        if (this.pages.size() > this.maxSize) {
            this.pages.remove(oldestKey);
        }

    }
}
