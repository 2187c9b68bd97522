/*
 * Holds one process-wide boolean, off at start, behind static accessors.
 */
package pl.com.galmelix.digitalsignature.util;

public class StateFlag
{
	private static boolean enabled = false;

	public static boolean isEnabled()
	{
		return (enabled);
	}

	public static void setEnabled(boolean enabled)
	{
		StateFlag.enabled = enabled;
	}
}
