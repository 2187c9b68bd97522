package pl.com.galmelix.util;

import java.util.Locale;

/**
 * Tells which operating system the program runs on, from the {@code os.name} system property.
 */
public final class OSHelper {

	private OSHelper() {
	}

	/** The {@code os.name} system property, or null when it is not set. */
	public static String getOS() {
		return System.getProperty("os.name");
	}

	private static String os() {
		String os = getOS();
		// An English locale keeps the lower-casing fixed: under a Turkish locale "WINDOWS" would
		// turn into a dotless form and fail the checks. A missing property makes every check
		// false.
		return os == null ? "" : os.toLowerCase(Locale.ENGLISH);
	}

	public static boolean isWindows() {
		return os().startsWith("windows");
	}

	public static boolean isMac() {
		return os().startsWith("mac");
	}

	/** Linux and the other Unix-like systems (Solaris has its own check). */
	public static boolean isUnix() {
		String os = os();
		// "nix" matches Unix, "nux" Linux, "aix" AIX and "bsd" the BSDs; Mac names contain none of
		// these, so isMac and isUnix don't overlap.
		return os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("bsd");
	}

	public static boolean isSolaris() {
		String os = os();
		return os.contains("sunos") || os.contains("solaris");
	}
}
