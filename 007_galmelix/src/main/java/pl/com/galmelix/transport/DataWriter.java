/*
 * Sends bytes, files or streams either to a local file or, for http and https URIs, as the body of
 * a POST request. Every overload ends in writeStream or writeToFile(File, InputStream), which both
 * copy through DataReader.copy, and the overloads without a proxy pass null. Any IOException, and
 * any HTTP status of 300 or more, surfaces as a TransportException with code 2999. Streams handed
 * in by the caller are left open, while streams opened here from files are closed.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Writes data to files and to http(s) URLs (sent by POST, through the proxy settings given).
 */
public class DataWriter {

	/** Error code of a failed write. */
	private static final int WRITE_ERROR = 2999;

	public static void writeData(String fileName, byte[] data) throws TransportException {
		writeToFile(new File(fileName), data);
	}

	public static void writeData(URI uri, byte[] data) throws TransportException {
		writeData(uri, null, data);
	}

	public static void writeData(URI uri, Proxy proxy, byte[] data) throws TransportException {
		writeStream(uri, proxy, new ByteArrayInputStream(data));
	}

	public static void writeData(URI uri, File file) throws TransportException {
		writeData(uri, null, file);
	}

	public static void writeData(URI uri, Proxy proxy, File file) throws TransportException {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				writeStream(uri, proxy, in);
			} finally {
				// Closed here because this method opened the stream; writeStream itself never
				// closes the stream it is given.
				in.close();
			}
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), WRITE_ERROR, e);
		}
	}

	public static void writeStream(URI uri, InputStream in) throws TransportException {
		writeStream(uri, null, in);
	}

	/** Writes the rest of a stream to a file (URI without a scheme or file:) or posts it to an http(s) URL. */
	public static void writeStream(URI uri, Proxy proxy, InputStream in) throws TransportException {
		String scheme = uri.getScheme();
		if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			writeToFile(DataReader.toFile(uri), in);
			return;
		}
		HttpURLConnection connection = null;
		try {
			connection = DataReader.openConnection(uri, proxy);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			// Chunked mode sends the body in 8192-byte chunks instead of buffering all of it to
			// learn a Content-Length, so a large file need not fit in memory.
			connection.setChunkedStreamingMode(8192);
			OutputStream out = connection.getOutputStream();
			try {
				DataReader.copy(in, out);
			} finally {
				// Closing the output ends the request body, which must happen before
				// getResponseCode reads the reply.
				out.close();
			}
			int status = connection.getResponseCode();
			DebugLog.log("POST " + uri + " -> " + status);
			// Redirects count as failures too: a 302 throws with its status, its message and the
			// URI.
			if (status >= 300) {
				throw new TransportException("HTTP " + status + " " + connection.getResponseMessage() + ": " + uri, WRITE_ERROR);
			}
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), WRITE_ERROR, e);
		} finally {
			if (connection != null) {
				// Runs on success and on every failure, once a connection was opened.
				connection.disconnect();
			}
		}
	}

	public static void writeToFile(File file, byte[] data) throws TransportException {
		writeToFile(file, new ByteArrayInputStream(data));
	}

	public static void writeToFile(File file, File source) throws TransportException {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(source));
			try {
				writeToFile(file, in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), WRITE_ERROR, e);
		}
	}

	/** Writes the rest of a stream to a file, replacing it; the stream stays open. */
	public static void writeToFile(File file, InputStream in) throws TransportException {
		try {
			// FileOutputStream replaces any existing content of the file before the copy starts.
			OutputStream out = new FileOutputStream(file);
			try {
				DataReader.copy(in, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), WRITE_ERROR, e);
		}
	}
}
