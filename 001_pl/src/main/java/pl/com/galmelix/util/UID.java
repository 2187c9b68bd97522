package pl.com.galmelix.util;

import java.util.UUID;

/**
 * Unique identifiers, usable as file and folder names.
 */
public final class UID {

	private UID() {
	}

	/** A new random identifier (32 hex digits). */
	public static String generate() {
		// The UUID's four hyphens are removed, leaving only hex digits for file and folder names.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
