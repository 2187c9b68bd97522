/*
 * Carries technical settings with built-in defaults: update descriptor addresses, e-archive limits
 * and timeout, proxy and debug flags, and start page download names. Each field starts at its
 * constant. The getters for addresses, sizes and timeout return the constant again when the field
 * is null or not positive, so a loaded value of null, zero or below never reaches callers.
 */
package pl.com.galmelix.szafir.config;

public class TechConfig {

	// --------------------------------------------------------------------
	
	private static final String[] UPDATE_URL =  {
				"https://www.esign-portal.example/download/descriptor_2.xml",
				"http://www.esign-portal.example/download/descriptor_2.xml"
	};
	
	/**
	 * Sizes are in bytes: 8*1024*1024 = 8388608 and 512*1024 = 524288. The timeout 30*1000 = 30000
	 * is in milliseconds.
	 */
	private static final long EA_MAX_DATA_FILE = 8*1024*1024; //8 MB
	private static final long EA_PACKAGE_SIZE = 512*1024; //512 kB
	private static final int EA_TIMEOUT = 30*1000; //30 s
	
	private static final String START_PAGE_ZIP_URL = "http://www.vendor.example/app/startpage/";
	private static final String START_PAGE_VERSION_FILE = "szafir_start_page.version";
	private static final String START_PAGE_ZIP_FILE = "szafir_start_page.zip";
	
	// --------------------------------------------------------------------
	
	private boolean debugMode = false;
	private String[] updateURL = UPDATE_URL;
	private long eArchMaxDataFile = EA_MAX_DATA_FILE;
	private long eArchPackageSize = EA_PACKAGE_SIZE;
	private int eArchTimeout = EA_TIMEOUT;
	private boolean eArchProxyEnabled = false;
	private String startPageZipURL = null;
	
	// --------------------------------------------------------------------
	
	TechConfig() {
	}
	
	/**
	 * debugMode and eArchProxyEnabled have no fallback; a field left unset reads as false.
	 */
	public boolean isDebugMode() {
		return debugMode;
	}
	
	/**
	 * Null falls back to UPDATE_URL, but an empty array is returned as it is.
	 */
	public String[] getUpdateURL() {
		if (updateURL != null) {
			return updateURL;
		}
		return UPDATE_URL;
	}
	
	public long getEArchMaxDataFile() {
		if (eArchMaxDataFile > 0) {
			return eArchMaxDataFile;
		}
		return EA_MAX_DATA_FILE;
	}

	public long getEArchPackageSize() {
		if (eArchPackageSize > 0) {
			return eArchPackageSize;
		}
		return EA_PACKAGE_SIZE;
	}
	
	public int getEArchTimeout() {
		if (eArchTimeout > 0) {
			return eArchTimeout;
		}
		return EA_TIMEOUT;
	}
	
	public boolean isEArchProxyEnabled() {
		return eArchProxyEnabled;
	}
	
	
	public String getStartPageURL() {
		if (startPageZipURL != null) {
			return startPageZipURL;
		}
		return START_PAGE_ZIP_URL;
	}

	/**
	 * The version and zip file names are constants with no backing field, so a loaded
	 * configuration cannot change them.
	 */
	public String getStartPageVersionFILE() {
		return START_PAGE_VERSION_FILE;
	}
	
	public String getStartPageZipFILE() {
		return START_PAGE_ZIP_FILE;
	}
	
	// --------------------------------------------------------------------
	
}
