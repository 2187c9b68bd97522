package pl.com.galmelix.core;

/**
 * The obfuscator's guard counter that this library's classes read and count up.
 */
public class Tally {

	public static int count;

	/**
	 * The class is never instantiated; only the static counter is used.
	 */
	private Tally() {
	}
}
