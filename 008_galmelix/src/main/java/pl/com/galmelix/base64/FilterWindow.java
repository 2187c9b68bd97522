package pl.com.galmelix.base64;

/**
 * The window of characters a {@link Base64FilterReader} has read from its source and not yet
 * filtered: those between the read position and the limit (inclusive).
 */
class FilterWindow {
	private int position;
	private int limit;
	private char[] data;
	final Base64FilterReader owner;

	public FilterWindow(Base64FilterReader owner, int size) {
		this.owner = owner;
		data = null;
		position = 0;
		// A limit of -1 marks an empty window.
		limit = -1;
		data = new char[size];
	}

	public int available() {
		// The limit is inclusive: position 2 and limit 5 give 4 characters.
		return (Base64Reader.flag == 0 && limit < 0) ? 0 : (limit - position + 1);
	}

	public int readChar() {
		int result = -1;
		// This returns -1 past the limit, and also whenever Base64Reader.flag is nonzero.
		if (Base64Reader.flag == 0 && position <= limit) {
			result = data[position];
			position++;
		}
		return result;
	}

	static char[] getData(FilterWindow window) {
		return window.data;
	}

	static void setPosition(FilterWindow window, int position) {
		window.position = position;
	}

	static void setLimit(FilterWindow window, int limit) {
		window.limit = limit;
	}
}
