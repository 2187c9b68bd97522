/*
 * Defines the four task states as fixed constants. Each constant has a number, a Swing color, an
 * HTML color string and a localized label looked up by the constant's name. The private
 * constructor means no other instances exist; valueOf maps a number back to its constant.
 */
package pl.com.galmelix.szafir.tasks;

import java.awt.Color;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class TaskStatus extends AbstractStatus
{
	private final static int INT_READY = 0;
	private final static int INT_EXECUTE_CORRECTLY = 1;
	private final static int INT_EXECUTE_INCORRECTLY = -1;
	private final static int INT_EXECUTE_INTERRUPTED = -2;

	public final static TaskStatus READY = new TaskStatus(INT_READY);
	public final static TaskStatus EXECUTE_CORRECTLY = new TaskStatus(INT_EXECUTE_CORRECTLY);
	public final static TaskStatus EXECUTE_INCORRECTLY = new TaskStatus(INT_EXECUTE_INCORRECTLY);
	public final static TaskStatus EXECUTE_INTERRUPTED = new TaskStatus(INT_EXECUTE_INTERRUPTED);

	private TaskStatus(int type)
	{
		this.type = type;

		switch (type)
		{
			case INT_READY             : color = Color.BLUE;
										 htmlColor = "blue";
										 break;
			case INT_EXECUTE_CORRECTLY : color = Color.GREEN;
										 htmlColor = "#32CD32";
										 break;
			case INT_EXECUTE_INCORRECTLY: color = Color.RED;
										 htmlColor = "red";
										 break;
			case INT_EXECUTE_INTERRUPTED: color = Color.GRAY;
										 htmlColor = "gray";
										 break;
		}
	}

	/**
	 * Inverse of the numeric codes: 0 gives READY, 1 gives EXECUTE_CORRECTLY, -1 gives
	 * EXECUTE_INCORRECTLY and -2 gives EXECUTE_INTERRUPTED; any other number throws.
	 */
	public static TaskStatus valueOf(int type)
	{
		TaskStatus result = null;

		switch (type)
		{
			case INT_READY             : result = READY;
										 break;
			case INT_EXECUTE_CORRECTLY : result = EXECUTE_CORRECTLY;
										 break;
			case INT_EXECUTE_INCORRECTLY: result = EXECUTE_INCORRECTLY;
										 break;
			case INT_EXECUTE_INTERRUPTED: result = EXECUTE_INTERRUPTED;
										 break;
			default : throw new IllegalArgumentException("Argument 'type' is incorrect");
		}

		return result;
	}

	public String getLabel()
	{
		String result = null;
		
		switch (type)
		{
			case INT_READY             : result = ResourceManager.getString(TaskStatus.class, "READY"); break;
			case INT_EXECUTE_CORRECTLY : result = ResourceManager.getString(TaskStatus.class, "EXECUTE_CORRECTLY"); break;
			case INT_EXECUTE_INCORRECTLY: result = ResourceManager.getString(TaskStatus.class, "EXECUTE_INCORRECTLY"); break;
			case INT_EXECUTE_INTERRUPTED: result = ResourceManager.getString(TaskStatus.class, "EXECUTE_INTERRUPTED"); break;
		}

		return result;
	}

	/**
	 * Compares by number. This is an overload, not an override of Object.equals, so it is chosen
	 * only when the argument's static type is TaskStatus; a null argument throws
	 * NullPointerException.
	 */
	public boolean equals(TaskStatus value)
	{
		if (type==value.intValue())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
