package pl.com.galmelix.transport;

/**
 * Switch for the debug log of the transport layer: when enabled, DataReader and DataWriter write
 * each connection they make (method, URL, response status) to the standard error stream.
 */
public class DebugLog {

	/**
	 * Volatile, so a switch made on one thread is seen by connections made on others; off by
	 * default.
	 */
	private static volatile boolean enabled = false;

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	static void log(String message) {
		if (enabled) {
			System.err.println("[transport] " + message);
		}
	}
}
