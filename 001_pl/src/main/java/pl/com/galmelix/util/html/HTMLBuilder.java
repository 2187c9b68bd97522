package pl.com.galmelix.util.html;

/**
 * Builds the HTML that labels and text panes show: text (with attributes), tables, line breaks
 * and spaces. {@link #toHTMLString()} gives the text wrapped in {@code <html>}, as Swing
 * components need it; {@link #toString()} gives it bare.
 */
public class HTMLBuilder {

	private final StringBuilder html = new StringBuilder();

	/** Adds text; '<' and '>' are escaped, entities such as {@code &nbsp;} pass through. */
	public void addText(String text) {
		// Only '<' and '>' are escaped, so entities and any '&' pass through as written. Null adds
		// nothing.
		html.append(escape(text));
	}

	/** Adds text shown with the given attributes. */
	public void addText(String text, HTMLTextAttributes attributes) {
		// The text is escaped before it is wrapped, so the attribute tags remain markup.
		html.append(attributes == null ? escape(text) : attributes.wrap(escape(text)));
	}

	/** Adds text that already holds markup, unescaped. */
	public void addHTMLText(String text) {
		// Nothing is escaped here, so the caller must supply well-formed markup.
		html.append(text);
	}

	/** Adds text that already holds markup, unescaped, shown with the given attributes. */
	public void addHTMLText(String text, HTMLTextAttributes attributes) {
		html.append(attributes == null ? text : attributes.wrap(text));
	}

	/** Adds markup as it is. */
	public void addHTML(String markup) {
		html.append(markup);
	}

	/** Adds the object's text as it is. */
	public HTMLBuilder append(Object value) {
		// Unlike the add methods, this returns the builder for chaining. Null appears as "null".
		html.append(value);
		return this;
	}

	public void addBR() {
		html.append("<br>");
	}

	/**
	 * A count of zero or less adds nothing. The same holds for addNBSP.
	 */
	public void addBR(int count) {
		for (int i = 0; i < count; i++) {
			addBR();
		}
	}

	public void addNBSP() {
		html.append("&nbsp;");
	}

	public void addNBSP(int count) {
		for (int i = 0; i < count; i++) {
			addNBSP();
		}
	}

	public void openBold() {
		html.append("<b>");
	}

	public void closeBold() {
		html.append("</b>");
	}

	public void openFONT(HTMLFontAttributes attributes) {
		// The attribute string starts with a space, or is empty, so it can follow the tag name
		// directly.
		html.append("<font").append(attributes == null ? "" : attributes.toAttributes()).append(">");
	}

	public void closeFONT() {
		html.append("</font>");
	}

	public void openTABLE() {
		openTABLE(null);
	}

	public void openTABLE(HTMLTableAttributes attributes) {
		html.append("<table").append(attributes == null ? "" : attributes.toAttributes()).append(">");
	}

	public void closeTABLE() {
		html.append("</table>");
	}

	public void openTR() {
		html.append("<tr>");
	}

	public void closeTR() {
		html.append("</tr>");
	}

	public void openTD() {
		html.append("<td>");
	}

	public void openTD(HTMLSizeAttributes attributes) {
		html.append("<td").append(attributes == null ? "" : attributes.toAttributes()).append(">");
	}

	public void closeTD() {
		html.append("</td>");
	}

	/** Adds a whole cell holding the text. */
	public void addTD(String text) {
		openTD();
		addText(text);
		closeTD();
	}

	/** Adds a whole cell holding the text shown with the attributes. */
	public void addTD(String text, HTMLTextAttributes attributes) {
		openTD();
		addText(text, attributes);
		closeTD();
	}

	/** Adds a whole cell of the given width holding the text. */
	public void addTD(String text, HTMLSizeAttributes attributes) {
		openTD(attributes);
		addText(text);
		closeTD();
	}

	/** The built text wrapped in {@code <html>...</html>}. */
	public String toHTMLString() {
		// Swing components render text as HTML only when it starts with <html>.
		return "<html>" + html + "</html>";
	}

	/** The built text without the {@code <html>} wrapper. */
	public String toString() {
		return html.toString();
	}

	/**
	 * Null becomes empty text.
	 */
	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				result.append("&lt;");
			} else if (c == '>') {
				result.append("&gt;");
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
