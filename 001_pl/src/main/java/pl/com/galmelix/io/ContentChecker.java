package pl.com.galmelix.io;

/**
 * The obfuscator's guard table that {@link LineReader} reads. (The S/MIME parsing the obfuscated
 * code called under this name is pki's {@link pl.com.galmelix.smime.SmimeMessage}.)
 */
public class ContentChecker {

	private static String[] flags;

	/**
	 * No instances are made; the class only holds the static table.
	 */
	private ContentChecker() {
	}

	/**
	 * Returns the stored array itself, not a copy, so a change made through it is seen by every
	 * caller.
	 */
	public static String[] getFlags() {
		return flags;
	}
}
