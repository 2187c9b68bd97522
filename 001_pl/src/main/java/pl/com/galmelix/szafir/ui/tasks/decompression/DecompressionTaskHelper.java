package pl.com.galmelix.szafir.ui.tasks.decompression;

import java.awt.Color;
import java.text.MessageFormat;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTOStatus;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.swing.SwingHelper;

/**
 * Wspiera wykorzystywanie obiektów roboczych w trakcie dekompresji plików.
 *
 */
public class DecompressionTaskHelper {
	/**
	 * Konstruktor prywatny. Klasa narzędziowa.
	 */
	private DecompressionTaskHelper() {
		// NOP
	}
	
	/**
	 * Tworzy opis bieżącego kroku zadania w postaci HTML.
	 * 
	 * @param taskObjectName nazwa obiektu zadania
	 * @param taskIterator iterator obiektów zadania
	 * @param background kolor tła
	 * 
	 * @return opis bieżącego kroku zadania
	 */
	public static String getStepDescription2(String taskObjectName,
			DecompressionTaskIterator taskIterator, Color background)
	{
		HTMLBuilder builder = new HTMLBuilder();
		// The first placeholder gets the 1-based position, so the first object reads as 1 of
		// getObjectCount(); calling this before next() has been called gives 0.
		String description = MessageFormat.format(
				ResourceManager.getString(DecompressionTaskHelper.class,
				"stepDescription.2"),
				(taskIterator.getObjectIndex() + 1), taskIterator
				.getObjectCount());
		// The body background is set to the given colour so the HTML pane blends with the panel
		// around it.
		builder.addHTML("<body bgcolor='" +
				SwingHelper.getHTMLColor(background) + "'>");
		builder.addText(description);
		builder.addText("  ");
		builder.openBold();
		builder.addText(taskObjectName);
		builder.closeBold();
		builder.addHTML("</body>");
		return builder.toHTMLString();
	}

	public static String getStatusDescription(DecompressionTOStatus status) {
		return getStatusDescription(status, (String) null);
	}

	/**
	 * @param status
	 * @param errorCause - opis przyczyny błędu. Wymagany, gdy status = 
	 * 	DecompressionTOStatus.ERROR.
	 */
	public static String getStatusDescription(DecompressionTOStatus status, String errorCause) {
		String result = null;
		// Only NONE, SKIP and ERROR are accepted here; OK needs the file and goes through the
		// ResourceIdentifier overload.
		if (DecompressionTOStatus.NONE.equals(status)) {
			result = ResourceManager.getString(
					"DECOMPRESSION_STATUS_DESCRIPTION.NONE");
		} else if (DecompressionTOStatus.SKIP.equals(status)) {
			result = ResourceManager.getString(
					"DECOMPRESSION_STATUS_DESCRIPTION.SKIP");
		} else if (DecompressionTOStatus.ERROR.equals(status)) {
			// An ERROR description without a cause is rejected before the message is formatted.
			ParameterValidator.assertNotEmpty("errorCause", errorCause);
			result = MessageFormat.format(
					ResourceManager.getString(
					"DECOMPRESSION_STATUS_DESCRIPTION.ERROR"),
					errorCause);
		} else {
			// Any other status, null included, throws rather than returning a null description.
			throw new IllegalArgumentException("Status is wrong");
		}
		return result;
	}

	/**
	 * 
	 * @param status
	 * @param file - nie może być null.
	 */
	public static String getStatusDescription(DecompressionTOStatus status,
			ResourceIdentifier file)
	{
		String result = null;
		// Only OK is accepted here; a null file then fails in toString().
		if (DecompressionTOStatus.OK.equals(status)) {
			result = MessageFormat.format(
					ResourceManager.getString(
					"DECOMPRESSION_STATUS_DESCRIPTION.OK"),
					file.toString());
		} else {
			throw new IllegalArgumentException("Status is wrong");
		}
		return result;
	}

}
