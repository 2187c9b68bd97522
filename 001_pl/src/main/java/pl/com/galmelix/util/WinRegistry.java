package pl.com.galmelix.util;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Reads and writes string values of the Windows registry (through JNA's {@link Advapi32Util}).
 * Only for Windows: callers check {@link OSHelper#isWindows()} first. A root key is given by its
 * handle value, e.g. {@code 0x80000001} (-2147483647) for HKEY_CURRENT_USER or {@code 0x80000002}
 * (-2147483646) for HKEY_LOCAL_MACHINE.
 */
public final class WinRegistry {

	private WinRegistry() {
	}

	/** The string value, or null when the key or the value does not exist. */
	public static String readString(int hkey, String key, String valueName) {
		// The int handle is wrapped as a root key, for example 0x80000001 for HKEY_CURRENT_USER.
		WinReg.HKEY root = new WinReg.HKEY(hkey);
		// The existence is checked first, so a missing key or value gives null rather than an
		// exception from JNA.
		if (!Advapi32Util.registryValueExists(root, key, valueName)) {
			return null;
		}
		return Advapi32Util.registryGetStringValue(root, key, valueName);
	}

	/** Creates the key (with the keys above it) unless it exists. */
	public static void createKey(int hkey, String key) {
		WinReg.HKEY root = new WinReg.HKEY(hkey);
		// The key is created only when it is missing, so calling this twice is harmless.
		if (!Advapi32Util.registryKeyExists(root, key)) {
			Advapi32Util.registryCreateKey(root, key);
		}
	}

	/** Sets the string value in the (existing) key. */
	public static void writeStringValue(int hkey, String key, String valueName, String value) {
		// Call createKey first when the key may not exist yet.
		Advapi32Util.registrySetStringValue(new WinReg.HKEY(hkey), key, valueName, value);
	}
}
