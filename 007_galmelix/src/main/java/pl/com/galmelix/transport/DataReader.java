package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;

/**
 * Reads data from files and from http(s) URLs (through the proxy settings given).
 */
public class DataReader {

	private static final int BUFFER_SIZE = 8192;

	/** Error code of a failed read. */
	private static final int READ_ERROR = 1999;

	/**
	 * Opens a connection to an http(s) URI, through the proxy of its scheme when one is set and
	 * the host is not among the proxy's excluded hosts.
	 */
	public static HttpURLConnection openConnection(URI uri, Proxy proxy) throws IOException {
		URL url = uri.toURL();
		SingleProxy single = null;
		if (proxy != null) {
			// The https proxy serves https URIs; every other scheme uses the http proxy.
			single = "https".equalsIgnoreCase(uri.getScheme()) ? proxy.getHttpsProxy() : proxy.getHttpProxy();
		}
		HttpURLConnection connection;
		if (single != null && single.getHost() != null && single.getHost().trim().length() > 0
				&& !isExcluded(url.getHost(), single.getExcludedHosts())) {
			// A missing or blank port defaults to 80; a non-numeric one throws
			// NumberFormatException.
			int port = (single.getPort() == null || single.getPort().trim().length() == 0) ? 80
					: Integer.parseInt(single.getPort().trim());
			java.net.Proxy netProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(single.getHost().trim(), port));
			connection = (HttpURLConnection) url.openConnection(netProxy);
			// The credentials answer proxy challenges only; a challenge from the target host gets
			// null, so they are never sent to it. A null password is sent as empty.
			if (single.getUser() != null && single.getUser().length() > 0) {
				final String user = single.getUser();
				final char[] password = single.getPassword() == null ? new char[0] : single.getPassword().toCharArray();
				connection.setAuthenticator(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						if (getRequestorType() == RequestorType.PROXY) {
							return new PasswordAuthentication(user, password);
						}
						return null;
					}
				});
			}
		} else {
			// NO_PROXY connects directly, bypassing the default proxy selector as well.
			connection = (HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
		}
		return connection;
	}

	/** Whether host matches one of the '|'-separated patterns (a '*' stands for any text). */
	private static boolean isExcluded(String host, String excludedHosts) {
		if (excludedHosts == null || host == null) {
			return false;
		}
		// Patterns may be separated by '|', ',' or ';'.
		for (String pattern : excludedHosts.split("[|,;]")) {
			pattern = pattern.trim();
			if (pattern.length() == 0) {
				continue;
			}
			// Each '*' closes the literal quote, adds ".*" and reopens it: "*.example.org" matches
			// "a.example.org" but not "example.org", since matches() needs the whole host. Both
			// sides are lower-cased.
			String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
			if (host.toLowerCase().matches(regex)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isRemote(URI uri) {
		String scheme = uri.getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

	/** Reads a stream to its end; the stream is left open. */
	public static byte[] readData(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static byte[] readData(URI uri) throws TransportException {
		return readData(uri, null);
	}

	/** Reads a file (URI without a scheme or file:) or an http(s) resource. */
	public static byte[] readData(URI uri, Proxy proxy) throws TransportException {
		if (uri == null) {
			throw new TransportException("No URI to read from", READ_ERROR);
		}
		if (!isRemote(uri)) {
			// Any scheme other than http or https, and no scheme at all, is read as a local file.
			return readData(toFile(uri));
		}
		HttpURLConnection connection = null;
		try {
			connection = openConnection(uri, proxy);
			int status = connection.getResponseCode();
			DebugLog.log("GET " + uri + " -> " + status);
			// Only 4xx and 5xx statuses fail; the body of any lower status is returned.
			if (status >= 400) {
				throw new TransportException("HTTP " + status + " " + connection.getResponseMessage() + ": " + uri, READ_ERROR);
			}
			InputStream in = connection.getInputStream();
			try {
				return readData(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Every IOException, including one from getResponseCode, becomes READ_ERROR with its
			// cause kept.
			throw new TransportException(e.getMessage(), READ_ERROR, e);
		} finally {
			// Disconnects on success and on every failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static File toFile(URI uri) {
		if (uri.getScheme() == null || uri.getScheme().length() <= 1) {
			return new File(uri.getPath());
		}
		// File(URI) accepts only absolute file: URIs and throws IllegalArgumentException
		// otherwise.
		return new File(uri);
	}

	public static byte[] readData(File file) throws TransportException {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return readData(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), READ_ERROR, e);
		}
	}

	public static byte[] readFromFile(String fileName) throws TransportException {
		return readData(new File(fileName));
	}

	/** Opens the data of an InputData: its bytes, its file or its http(s) resource. */
	public static InputStream openStream(InputData input) throws TransportException {
		try {
			return input.openStream();
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), READ_ERROR, e);
		}
	}

	/** All the bytes of an InputData. */
	public static byte[] readBytes(InputData input) throws TransportException {
		// In-memory data comes back as it is; a URI is read without a proxy.
		if (!input.isURI()) {
			return input.getData();
		}
		return readData(input.getInputURI());
	}

	public static byte[] readAll(InputData input) throws TransportException {
		return readBytes(input);
	}

	public static byte[] readInput(InputData input) throws TransportException {
		return readBytes(input);
	}

	/**
	 * The digest of an InputData's bytes, read as a stream.
	 *
	 * @param provider the security provider to take the algorithm from; null for the first that has it
	 */
	public static byte[] computeDigest(InputData input, SupportedDigestAlgorithm algorithm, Provider provider)
			throws TransportException, NoSuchAlgorithmException {
		// The algorithm's toString must be a MessageDigest algorithm name.
		MessageDigest digest = provider == null ? MessageDigest.getInstance(algorithm.toString())
				: MessageDigest.getInstance(algorithm.toString(), provider);
		InputStream in = openStream(input);
		try {
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				// The data is digested in 8 KiB pieces and never held whole in memory.
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), READ_ERROR, e);
		}
		// Reached only when the whole stream was read and closed without error.
		return digest.digest();
	}

	public static byte[] hashData(InputData input, SupportedDigestAlgorithm algorithm, Provider provider)
			throws TransportException, NoSuchAlgorithmException {
		return computeDigest(input, algorithm, provider);
	}

	/**
	 * Posts an RFC 3161 time-stamp request (DER) to the time-stamp server of the settings, through their
	 * proxy, and returns the server's response (DER of a TimeStampResp).
	 */
	public static byte[] sendRequest(TimeStampingProperties properties, byte[] request)
			throws TransportException, MalformedURLException {
		String host = properties.getTimeStampHost();
		if (host == null || host.trim().length() == 0) {
			throw new MalformedURLException("No time-stamp server address in the settings");
		}
		// The setting must be a whole URL with its protocol; otherwise MalformedURLException
		// escapes unwrapped.
		URL url = new URL(host.trim());
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url.toURI(), properties.getProxyProperties());
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/timestamp-query");
			// Sends Content-Length up front, so exactly request.length bytes must be written.
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(request);
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			DebugLog.log("POST " + url + " -> " + status);
			// Unlike readData, any status from 300 up fails, so a redirect is an error here.
			if (status >= 300) {
				throw new TransportException("HTTP " + status + " " + connection.getResponseMessage() + ": " + url, READ_ERROR);
			}
			InputStream in = connection.getInputStream();
			try {
				return readData(in);
			} finally {
				in.close();
			}
		} catch (IOException | URISyntaxException e) {
			throw new TransportException(e.getMessage(), READ_ERROR, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads certificates from a URI: each block between a line holding {@code begin} and a line
	 * holding {@code end} is Base64-decoded into one entry (byte[]); data without such blocks is one
	 * DER certificate.
	 */
	public static List readCertificates(URI uri, String begin, String end) throws TransportException {
		byte[] data = readData(uri);
		List<byte[]> result = new ArrayList<byte[]>();
		String text = new String(data, StandardCharsets.ISO_8859_1);
		// A null or empty begin marker, or one that is not found, makes the whole data one DER
		// entry.
		int from = (begin == null || begin.length() == 0) ? -1 : text.indexOf(begin);
		if (from < 0) {
			result.add(data);
			return result;
		}
		while (from >= 0) {
			// A block's Base64 starts on the line after its begin marker and stops at the end
			// marker.
			int start = text.indexOf('\n', from);
			int stop = text.indexOf(end, start < 0 ? from : start);
			// A begin marker with no line break or no end marker after it ends the scan; blocks
			// already read are kept.
			if (start < 0 || stop < 0) {
				break;
			}
			// Malformed Base64 throws IllegalArgumentException, not TransportException.
			result.add(Base64.getMimeDecoder().decode(text.substring(start + 1, stop).trim()));
			// The next block is searched for after this end marker.
			from = text.indexOf(begin, stop + end.length());
		}
		return result;
	}

	/** Copies a stream to another; both stay open. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
