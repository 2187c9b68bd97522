package pl.com.galmelix.util.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Reads resources from the network.
 */
public class InternetHelper {

	/** Milliseconds allowed for connecting and for each read. */
	private static final int TIMEOUT = 10000;

	/**
	 * The resource's content as text, in the charset the server names (ISO-8859-1 when it names
	 * none).
	 */
	public String getText(URL url) throws IOException {
		ParameterValidator.assertNotNull("url", url);
		URLConnection connection = url.openConnection();
		// The read timeout applies to each read, not to the whole download.
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		String charset = "ISO-8859-1";
		// Asking for the content type connects to the server.
		String contentType = connection.getContentType();
		if (contentType != null) {
			int index = contentType.toLowerCase().indexOf("charset=");
			if (index >= 0) {
				// 8 is the length of "charset=". "text/html; charset=\"UTF-8\"; x=y" gives UTF-8.
				charset = contentType.substring(index + 8).replace("\"", "").trim();
				int end = charset.indexOf(';');
				if (end >= 0) {
					charset = charset.substring(0, end).trim();
				}
			}
		}
		// An unknown charset name makes the String constructor throw UnsupportedEncodingException.
		return new String(FileUtil.loadFile(connection.getInputStream()), charset);
	}
}
