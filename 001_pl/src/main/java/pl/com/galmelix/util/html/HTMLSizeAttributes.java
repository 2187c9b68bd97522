package pl.com.galmelix.util.html;

/**
 * The width of a table cell, in pixels.
 */
public class HTMLSizeAttributes {

	private final int width;

	public HTMLSizeAttributes(int width) {
		this.width = width;
	}

	String toAttributes() {
		// 120 gives " width='120'", with the leading space separating it from the tag name.
		return " width='" + width + "'";
	}
}
