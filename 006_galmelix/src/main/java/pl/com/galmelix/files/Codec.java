package pl.com.galmelix.files;

/**
 * The obfuscator's guard flags that this library's classes read and toggle. (The text helpers
 * the obfuscated code called under this name are {@link pl.com.galmelix.util.StringUtil}'s.)
 */
public class Codec {

	/**
	 * Plain static fields with no synchronization; both start false.
	 */
	public static boolean flag;

	public static boolean toggled;

	private Codec() {
	}
}
