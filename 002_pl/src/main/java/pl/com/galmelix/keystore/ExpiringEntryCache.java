/*
 * Caches OCSPRevocationInfo entries under a key built from a label and a certificate serial
 * number. get returns an entry only while its minimum next update is still in the future and it
 * was produced within the last 120 seconds. put skips entries without a next-update time, and once
 * the map holds more than 100 entries it sweeps out stale ones.
 */
package pl.com.galmelix.keystore;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class ExpiringEntryCache {

    private ConcurrentHashMap<String, OCSPRevocationInfo> entries = new ConcurrentHashMap<String, OCSPRevocationInfo>();

    public String keyFor(String label, Certificate signature) {
        // Example: label ca and serial 42 give the key ca_42.
        String key = label + "_" + signature.getInfo().getSerialNumber().toString();
        return key;
    }

    public void put(String key, OCSPRevocationInfo entry) {
        GeneralizedTime signature = entry.getMinNextUpdate();
        // Because entries without a next-update time are never stored, get and evictExpired can
        // call toDate on it with no null check.
        if (signature == null) {
            return;
        }
        entries.put(key, entry);
        evictExpired();
    }

    public OCSPRevocationInfo get(String key) {
        OCSPRevocationInfo entry = entries.get(key);

        Date now = new Date();
        Date limit = expiryThreshold();
        // Example: an entry produced three minutes ago is older than the 120-second limit, so null
        // is returned even if its next update is later; the stale entry stays in the map until a
        // sweep removes it.
        if (entry == null || !entry.getMinNextUpdate().toDate().after(now) || !entry.getProducedAt().toDate().after(limit)) {
            entry = null;
        }

        return entry;
    }

    /**
     * Runs only when the map holds more than 100 entries; synchronized so that only one sweep runs
     * at a time. It uses before(now), while get uses not-after(now), so an entry whose time equals
     * now is refused by get but kept by the sweep.
     */
    private synchronized void evictExpired() {
        if (entries.size() > 100) {
            Date now = new Date();
            Date limit = expiryThreshold();
            Iterator<Map.Entry<String, OCSPRevocationInfo>> iter = entries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, OCSPRevocationInfo> mapEntry = iter.next();
                OCSPRevocationInfo entry = mapEntry.getValue();

                // Drop entries that have expired or are older than the threshold
                if (entry.getMinNextUpdate().toDate().before(now) || entry.getProducedAt().toDate().before(limit)) {
                    // The two-argument remove deletes the key only if it still maps to this entry,
                    // so an entry put by another thread in the meantime is kept.
                    entries.remove(mapEntry.getKey(), entry);
                }
            }
        }
    }

    private Date expiryThreshold() {
        // The cut-off is 120 seconds before the current time, measured with the default calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -120);
        Date limit = calendar.getTime();
        return limit;
    }

}
