package pl.com.galmelix.keystore;

import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.cert.Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import pl.com.galmelix.localstore.StoreEntry;

public class ExpiringEntryCache {

    private ConcurrentHashMap<String, StoreEntry> entries = new ConcurrentHashMap<String, StoreEntry>();

    public String keyFor(String label, Certificate signature) {
        String key = label + "_" + signature.getInfo().getSerialNumber().toString();
        return key;
    }

    public void put(String key, StoreEntry entry) {
        GeneralizedTime signature = entry.getExpiry();
        if (signature == null) {
            return;
        }
        entries.put(key, entry);
        evictExpired();
    }

    public StoreEntry get(String key) {
        StoreEntry entry = entries.get(key);

        Date now = new Date();
        Date limit = expiryThreshold();
        if (entry == null || !entry.getExpiry().toDate().after(now) || !entry.getCreated().toDate().after(limit)) {
            entry = null;
        }

        return entry;
    }

    private synchronized void evictExpired() {
        if (entries.size() > 100) {
            Date now = new Date();
            Date limit = expiryThreshold();
            Iterator<Map.Entry<String, StoreEntry>> iter = entries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, StoreEntry> mapEntry = iter.next();
                StoreEntry entry = mapEntry.getValue();

                // Drop entries that have expired or are older than the threshold
                if (entry.getExpiry().toDate().before(now) || entry.getCreated().toDate().before(limit)) {
                    entries.remove(mapEntry.getKey(), entry);
                }
            }
        }
    }

    private Date expiryThreshold() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -120);
        Date limit = calendar.getTime();
        return limit;
    }

}
