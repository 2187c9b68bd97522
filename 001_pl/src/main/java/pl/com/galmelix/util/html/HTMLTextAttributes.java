package pl.com.galmelix.util.html;

/**
 * How a piece of text is shown: colour, bold, italic.
 */
public class HTMLTextAttributes {

	private final String color;
	private final boolean bold;
	private final boolean italic;

	public HTMLTextAttributes(boolean bold) {
		this(null, bold, false);
	}

	public HTMLTextAttributes(boolean bold, boolean italic) {
		this(null, bold, italic);
	}

	public HTMLTextAttributes(String color) {
		this(color, false, false);
	}

	public HTMLTextAttributes(String color, boolean bold, boolean italic) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
	}

	/** The markup wrapped around the text: font colour outermost, then bold, then italic. */
	String wrap(String text) {
		StringBuilder result = new StringBuilder();
		// An empty colour counts as no colour, the same as null.
		if (color != null && color.length() > 0) {
			result.append("<font color='").append(color).append("'>");
		}
		if (bold) {
			result.append("<b>");
		}
		if (italic) {
			result.append("<i>");
		}
		result.append(text);
		if (italic) {
			result.append("</i>");
		}
		if (bold) {
			result.append("</b>");
		}
		if (color != null && color.length() > 0) {
			result.append("</font>");
		}
		return result.toString();
	}
}
