package pl.com.galmelix.util.html;

/**
 * The horizontal alignment of a table cell ({@code left}, {@code center}, {@code right}).
 */
public class HTMLAlignAttributes {

	@SuppressWarnings("unused")
	private final String align;

	/**
	 * The value is kept as given and is not checked.
	 */
	public HTMLAlignAttributes(String align) {
		this.align = align;
	}
}
