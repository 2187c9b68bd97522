/*
 * Four shared status instances for a timestamping task object, each pairing an int code with a
 * Swing color and an HTML color string set in the private constructor. valueOf turns a stored code
 * back into its shared instance, and getLabel reads the localized text whose key is the constant's
 * name.
 */
package pl.com.galmelix.szafir.tasks;

import java.awt.Color;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Status obiektu zadania znakowania czasem.
 * 
 */
public class TimestampingTOStatus extends AbstractStatus {

	private static final int INT_NONE = 0;
	private static final int INT_OK = 1;
	private static final int INT_ERROR = -1;
	private static final int INT_SKIP = 2;

	private TimestampingTOStatus(int type) {
		this.type = type;

		switch (this.type) {
		case INT_NONE: {
			this.color = Color.BLUE;
			this.htmlColor = "blue";
			break;
		}
		case INT_OK: {
			this.color = Color.GREEN;
			this.htmlColor = "#32CD32";
			break;
		}
		case INT_ERROR: {
			this.color = Color.RED;
			this.htmlColor = "red";
			break;
		}
		case INT_SKIP: {
			this.color = Color.GRAY;
			this.htmlColor = "gray";
			break;
		}
		}
	}

	public static final TimestampingTOStatus NONE = new TimestampingTOStatus(INT_NONE);
	public static final TimestampingTOStatus OK = new TimestampingTOStatus(INT_OK);
	public static final TimestampingTOStatus ERROR = new TimestampingTOStatus(INT_ERROR);
	public static final TimestampingTOStatus SKIP = new TimestampingTOStatus(INT_SKIP);

	/**
	 * Returns the shared instance rather than a new one, e.g. valueOf(-1) gives ERROR; any other
	 * code, such as 3, throws IllegalArgumentException.
	 */
	public static TimestampingTOStatus valueOf(int type) {
		TimestampingTOStatus result = null;

		switch (type) {
		case INT_NONE: {
			result = TimestampingTOStatus.NONE;
			break;
		}
		case INT_OK: {
			result = TimestampingTOStatus.OK;
			break;
		}
		case INT_ERROR: {
			result = TimestampingTOStatus.ERROR;
			break;
		}
		case INT_SKIP: {
			result = TimestampingTOStatus.SKIP;
			break;
		}
		default: {
			throw new IllegalArgumentException("Argument 'type' is incorrect");
		}
		}

		return result;
	}

	@Override
	public String getLabel() {
		String result = null;

		// The private constructor only receives the four codes, so one case always matches and the
		// result is not left null.
		switch (this.type) {
		case INT_NONE: {
			result = ResourceManager.getString(TimestampingTOStatus.class, "NONE");
			break;
		}
		case INT_OK: {
			result = ResourceManager.getString(TimestampingTOStatus.class, "OK");
			break;
		}
		case INT_ERROR: {
			result = ResourceManager.getString(TimestampingTOStatus.class, "ERROR");
			break;
		}
		case INT_SKIP: {
			result = ResourceManager.getString(TimestampingTOStatus.class, "SKIP");
			break;
		}
		}

		return result;
	}

	/**
	 * This overloads rather than overrides Object.equals and compares only the int codes; a null
	 * argument throws NullPointerException.
	 */
	public boolean equals(TimestampingTOStatus value) {
		if (this.type == value.intValue())
			return true;
		else
			return false;
	}
}
