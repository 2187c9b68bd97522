/*
 * Lists four possible sources for a time value as fixed serializable constants, each with a number
 * and a localized label. toString returns the label, so printing a constant shows its text.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class TimeSource implements Serializable
{
	private static final int INT_TIMESTAMP = 0;
	private static final int INT_SYSTEM_TIME = 1;
	private static final int INT_USER_TIME = 2;
	private static final int INT_SIGNING_TIME = 3;

	public static final TimeSource TIMESTAMP = new TimeSource(INT_TIMESTAMP);

	public static final TimeSource SYSTEM_TIME = new TimeSource(INT_SYSTEM_TIME);

	public static final TimeSource USER_TIME = new TimeSource(INT_USER_TIME);

	public static final TimeSource SIGNING_TIME = new TimeSource(INT_SIGNING_TIME);

	/**
	 * -1 is only the field's default; every constructed instance is given one of the four codes.
	 */
	private int type = -1;

	private TimeSource(int type)
	{
		this.type = type;
	}

	public String getLabel()
	{
		String result = null;

		switch (type)
		{
			case INT_TIMESTAMP    : result = ResourceManager.getString(TimeSource.class, "TIMESTAMP"); break;
			case INT_SYSTEM_TIME  : result = ResourceManager.getString(TimeSource.class, "SYSTEM_TIME"); break;
			case INT_USER_TIME    : result = ResourceManager.getString(TimeSource.class, "USER_TIME"); break;
			case INT_SIGNING_TIME : result = ResourceManager.getString(TimeSource.class, "SIGNING_TIME"); break;
			default:
		}

		return result;
	}

	public int intValue()
	{
		return type;
	}

	/**
	 * Maps 0 to 3 onto the constants and throws for any other number. Because this is an instance
	 * method, it is called on an existing constant.
	 */
	public TimeSource valueOf(int type)
	{
		TimeSource result = null;

		switch (type)
		{
			case INT_TIMESTAMP    : result = TimeSource.TIMESTAMP; break;
			case INT_SYSTEM_TIME  : result = TimeSource.SYSTEM_TIME; break;
			case INT_USER_TIME    : result = TimeSource.USER_TIME; break;
			case INT_SIGNING_TIME : result = TimeSource.SIGNING_TIME; break;
			default : throw new IllegalArgumentException("Argument 'type' is incorrect");
		}

		return result;
	}

	/**
	 * Compares by number as an overload of equals, not an override of Object.equals; a null
	 * argument throws NullPointerException.
	 */
	public boolean equals(TimeSource value)
	{
		if (type==value.intValue())
			return true;
		else
			return false;
	}

	public String toString()
	{
		return getLabel();
	}

}
