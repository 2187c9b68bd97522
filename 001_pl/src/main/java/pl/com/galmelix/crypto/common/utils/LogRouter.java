/*
 * Sends each log line to up to two static ILogger slots, skipping null ones, so logging with
 * neither set does nothing.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class LogRouter
{
	private static ILogger primaryLogger = null, secondaryLogger = null;

	public static void setPrimaryLogger(ILogger l)
	{
		primaryLogger = l;
	}

	public static void setSecondaryLogger(ILogger l)
	{
		secondaryLogger = l;
	}

	public static void log(String str)
	{
		if (primaryLogger != null)
			primaryLogger.write(str);
		if (secondaryLogger != null)
			secondaryLogger.write(str);
	}
}
