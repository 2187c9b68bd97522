package pl.com.galmelix.util.html;

/**
 * The colour of a {@code <font>} element.
 */
public class HTMLFontAttributes {

	private final String color;

	public HTMLFontAttributes(String color) {
		this.color = color;
	}

	String toAttributes() {
		// With a null colour the tag has no attribute. The colour is inserted unescaped between
		// single quotes.
		return color == null ? "" : " color='" + color + "'";
	}
}
