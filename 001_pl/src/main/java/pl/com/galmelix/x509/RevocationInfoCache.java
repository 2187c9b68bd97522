/*
 * Groups OCSP revocation answers by CA certificate in lists created empty on first request.
 */
package pl.com.galmelix.x509;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class RevocationInfoCache {

	private ConcurrentHashMap<CACert, List<OCSPRevocationInfo>> cache = new ConcurrentHashMap<CACert, List<OCSPRevocationInfo>>();

	/**
	 * Returns the stored list itself, so callers change the cached contents; synchronization stops
	 * two threads creating separate lists.
	 */
	public synchronized List<OCSPRevocationInfo> getOrCreateInfos(CACert c) {
		if (cache.containsKey(c) == false) {
			cache.put(c, new ArrayList<OCSPRevocationInfo>());
		}

		return cache.get(c);
	}

	public synchronized void addInfo(CACert c, OCSPRevocationInfo i) {
		getOrCreateInfos(c).add(i);
	}
	
	public void clear() {
		cache.clear();
	}

}
