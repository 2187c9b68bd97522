package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Data to be processed: bytes held in memory, or a file or http(s) resource named by a URI
 * (the input side of OutputData).
 */
public class InputData {

	/** Size above which a file is processed from the disk rather than in memory. */
	private static final long BIG_FILE_SIZE = 5242880;

	/**
	 * Each constructor sets one of the two fields and leaves the other null; isURI tells which one
	 * holds the data.
	 */
	private URI uri = null;
	private byte[] data = null;

	public InputData(URI uri) {
		this.uri = uri;
	}

	public InputData(byte[] data) {
		this.data = data;
	}

	public boolean isURI() {
		return this.uri != null;
	}

	public URI getInputURI() {
		return this.uri;
	}

	public byte[] getData() {
		return this.data;
	}

	/** The last part of the URI's path, or null for data in memory. */
	public String getFileName() {
		// An opaque URI has no path, so it is treated like data in memory and gives no name.
		if (this.uri == null || this.uri.getPath() == null) {
			return null;
		}
		String path = this.uri.getPath();
		int slash = path.lastIndexOf('/');
		// "/dir/doc.pdf" gives "doc.pdf", a path without '/' is returned whole, and a path ending
		// in '/' gives an empty name.
		return slash >= 0 ? path.substring(slash + 1) : path;
	}

	/** Whether the data is a local file larger than the size kept in memory. */
	public boolean isBigFile() {
		if (this.uri == null) {
			return false;
		}
		String scheme = this.uri.getScheme();
		// Remote resources are never counted as big; only local files are measured.
		if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			return false;
		}
		// 5242880 bytes is 5 MiB; a file of exactly that size still counts as small.
		return DataReader.toFile(this.uri).length() > BIG_FILE_SIZE;
	}

	InputStream openStream() throws IOException {
		if (this.uri == null) {
			// The stream reads the held array itself, with no copy made.
			return new ByteArrayInputStream(this.data);
		}
		String scheme = this.uri.getScheme();
		if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			return DataReader.openConnection(this.uri, null).getInputStream();
		}
		return new BufferedInputStream(new FileInputStream(DataReader.toFile(this.uri)));
	}
}
