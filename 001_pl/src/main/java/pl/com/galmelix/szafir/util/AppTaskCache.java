package pl.com.galmelix.szafir.util;

import pl.com.galmelix.files.ExpiringCache;

/**
 * Klasa odpowiedzialna za cache'owanie obrazow PDF uzywanych przy podpisach graficznych
 * 
 */
public class AppTaskCache extends ExpiringCache {

	/** Maksymalna ilosc obrazkow przechowywanych w cache'u */
	private final static int MAX_SIZE = 100;

	/** Czas po ktorym zawartosc cache'a traci waznosc */
	private final static long TIMEOUT = 16 * 60 * 1000;

	private static AppTaskCache instance = null;

	private AppTaskCache() {
		super(MAX_SIZE, TIMEOUT);
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two cache instances.
	 */
	public synchronized static AppTaskCache getInstance() {
		if (instance == null) {
			instance = new AppTaskCache();
		}
		return instance;
	}
}
