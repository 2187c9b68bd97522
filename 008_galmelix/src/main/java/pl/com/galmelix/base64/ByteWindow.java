/*
 * Holds one decoded chunk for Base64InputStream. position is the next byte to read and limit is
 * the last valid index, or -1 before anything is loaded. The stream fills data and sets both
 * through the static accessors.
 */
package pl.com.galmelix.base64;

class ByteWindow {
	private int position;
	private int limit;
	private byte[] data;
	final Base64InputStream owner;

	public ByteWindow(Base64InputStream owner, int i) {
		this.owner = owner;
		data = null;
		position = 0;
		limit = -1;
		data = new byte[i];
	}

	public int available() {
		return (Base64Reader.flag == 0 && limit < 0) ? 0 : (limit - position + 1);
	}

	/**
	 * Returns the stored signed byte, or -1 when exhausted. A stored 0xFF byte also yields -1, so
	 * callers test available() first.
	 */
	public int readByte() {
		int result = -1;
		if (Base64Reader.flag == 0 && position <= limit) {
			result = data[position];
			position++;
		}
		return result;
	}

	static byte[] getData(ByteWindow window) {
		return window.data;
	}

	static void setPosition(ByteWindow window, int position) {
		window.position = position;
	}

	static void setLimit(ByteWindow window, int limit) {
		window.limit = limit;
	}

}
