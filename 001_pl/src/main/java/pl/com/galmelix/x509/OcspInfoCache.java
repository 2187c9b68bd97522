/*
 * Keeps OCSP revocation answers in memory by caller id and certificate serial, serving one only
 * while its next-update time is ahead and it was produced within the last 120 seconds. Each store
 * may trigger a sweep dropping entries that fail either test.
 */
package pl.com.galmelix.x509;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class OcspInfoCache 
{
	private ConcurrentHashMap<String, OCSPRevocationInfo> cache = new ConcurrentHashMap<String, OCSPRevocationInfo>();

	/**
	 * Example: id "ca1" and serial 42 give "ca1_42".
	 */
	public String keyFor(String id, Certificate cert) {
		return id + "_" +  cert.getInfo().getSerialNumber().toString();
	}
	
	public void store(final String key, final OCSPRevocationInfo i)
	{
		// Entries without a next-update time are skipped, since getFresh and the sweep read it
		// without a null check.
		if (i.getMinNextUpdate() == null)
			return;
		
		cache.put(key, i);
		evictExpired();
	}
	
	public OCSPRevocationInfo getFresh(final String key)
	{
		OCSPRevocationInfo info = cache.get(key);
		
		Date now = new Date();
		Date staleThreshold = getStaleThreshold();
		
		// Boundaries count as stale: a next-update equal to now, or a produced time equal to the
		// threshold, gives null.
		if (info == null)
			return null;
		else if (info.getMinNextUpdate().toDate().after(now) == false)
			return null;
		else if (info.getProducedAt().toDate().after(staleThreshold) == false)
			return null;
			
		return info;
	}
	
	private synchronized void evictExpired()
	{
		// Sweeps only at 101 entries or more; removing by key and value spares an entry another
		// thread replaced meanwhile.
		if (cache.size() <= 100)
			return;
		
		Date now = new Date();
		Date staleThreshold = getStaleThreshold();
		
		for (Map.Entry<String, OCSPRevocationInfo> entry : cache.entrySet()) {
			OCSPRevocationInfo info = entry.getValue();
			if ((info.getMinNextUpdate().toDate().before(now)) || (info.getProducedAt().toDate().before(staleThreshold))) {
				cache.remove(entry.getKey(), entry.getValue());
			}
		}
	}
	
	private Date getStaleThreshold() 
	{
		Calendar calStale = Calendar.getInstance();
		// Example: at 12:00:00 the threshold is 11:58:00, so an answer produced at 11:59:30 is
		// fresh.
		calStale.add(Calendar.SECOND, -120);
		Date staleThreshold = calStale.getTime();
		return staleThreshold;
	}
}
