/*
 * Holds one cached key, its value and the millisecond time it was stored, together with the
 * ExpiringCache that created it.
 */
package pl.com.galmelix.files;

import java.io.Serializable;

class CacheEntry implements Serializable {

    public Object key = null;
    public Object value = null;
    public long timestamp = 0L;
    private static final long serialVersionUID = -5943973600217735632L;
    final ExpiringCache owner;

    public CacheEntry(ExpiringCache owner, Object key, Object value, long timestamp) {
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }
}
