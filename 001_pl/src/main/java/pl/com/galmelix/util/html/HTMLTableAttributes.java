package pl.com.galmelix.util.html;

/**
 * The width, height and border of a table. An unset value is left out of the attributes.
 */
public class HTMLTableAttributes {

	private String width;
	private String height;
	/**
	 * -1 means no border attribute; 0 still writes border='0'.
	 */
	private int border = -1;

	public HTMLTableAttributes() {
	}

	public HTMLTableAttributes(int border) {
		this.border = border;
	}

	public HTMLTableAttributes(String width, String height) {
		this.width = width;
		this.height = height;
	}

	public void setBorder(int border) {
		this.border = border;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Border 1 and width "100%" give " border='1' width='100%'". Attributes that are not set are
	 * left out.
	 */
	String toAttributes() {
		StringBuilder result = new StringBuilder();
		if (border >= 0) {
			result.append(" border='").append(border).append("'");
		}
		if (width != null) {
			result.append(" width='").append(width).append("'");
		}
		if (height != null) {
			result.append(" height='").append(height).append("'");
		}
		return result.toString();
	}
}
