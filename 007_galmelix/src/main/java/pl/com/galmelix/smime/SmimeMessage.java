package pl.com.galmelix.smime;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A signed S/MIME message (RFC 8551): either multipart/signed (RFC 1847: the signed MIME part and an
 * application/pkcs7-signature part) or application/pkcs7-mime with the signed data inside.
 */
public class SmimeMessage {

	private final byte[] signedData;
	private final byte[] hashedData;
	private final byte[] exportedData;
	private final String fileName;

	public SmimeMessage(byte[] message) throws SmimeException {
		if (message == null) {
			throw new SmimeException("No S/MIME message");
		}
		// The headers end at the first blank line; a message without one is rejected.
		int bodyStart = headerEnd(message, 0);
		if (bodyStart < 0) {
			throw new SmimeException("An S/MIME message needs headers");
		}
		Map<String, String> headers = parseHeaders(message, 0, bodyStart);
		String contentType = headers.containsKey("content-type") ? headers.get("content-type") : "";
		// Only the media type counts: "Multipart/Signed; boundary=x" gives "multipart/signed".
		String type = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);

		if (type.equals("multipart/signed")) {
			String boundary = parameter(contentType, "boundary");
			if (boundary == null) {
				throw new SmimeException("multipart/signed without a boundary");
			}
			// With boundary=abc the delimiter is "--abc"; the closing "--abc--" starts with it
			// too, so the searches below also find the final delimiter.
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int first = lineStartingWith(message, bodyStart, delimiter);
			if (first < 0) {
				throw new SmimeException("The signed part is missing");
			}
			// The signed part starts on the line after the first delimiter, whatever else that
			// line holds.
			int partStart = nextLine(message, first);
			int second = lineStartingWith(message, partStart, delimiter);
			if (second < 0) {
				throw new SmimeException("The signature part is missing");
			}
			// the line break before a delimiter belongs to the delimiter
			int partEnd = second;
			// LF is removed before CR, so both CRLF and bare LF line ends are taken off.
			if (partEnd > partStart && message[partEnd - 1] == '\n') {
				partEnd--;
			}
			if (partEnd > partStart && message[partEnd - 1] == '\r') {
				partEnd--;
			}
			// Kept byte for byte, with its headers and transfer encoding, since these are the
			// bytes the signature digests.
			this.hashedData = slice(message, partStart, partEnd);

			int sigStart = nextLine(message, second);
			int sigEnd = lineStartingWith(message, sigStart, delimiter);
			// Without a closing delimiter the signature part runs to the end of the message.
			if (sigEnd < 0) {
				sigEnd = message.length;
			}
			byte[] signaturePart = slice(message, sigStart, sigEnd);
			this.signedData = decodedBody(signaturePart);

			this.exportedData = decodedBody(hashedData);
			// A part without a blank line has no headers, so its file name is null.
			int partHeaderEnd = headerEnd(hashedData, 0);
			Map<String, String> partHeaders = partHeaderEnd < 0 ? new LinkedHashMap<String, String>()
					: parseHeaders(hashedData, 0, partHeaderEnd);
			this.fileName = fileName(partHeaders);
		} else if (type.equals("application/pkcs7-mime") || type.equals("application/x-pkcs7-mime")) {
			// The whole message is the entity: its headers give the transfer encoding and file
			// name, its body the SignedData.
			this.signedData = decodedBody(message);
			this.hashedData = null;
			this.exportedData = null;
			this.fileName = fileName(headers);
		} else {
			throw new SmimeException("Not a signed S/MIME message: " + type);
		}
	}

	/** The DER of the CMS SignedData (the signature). */
	public byte[] getSignedData() {
		return signedData;
	}

	/** The signed MIME part as it was signed (headers and body); null when the data is inside the signature. */
	public byte[] getHashedData() {
		return hashedData;
	}

	/** The content of the signed MIME part, its transfer encoding undone. */
	public byte[] getExportedData() {
		return exportedData;
	}

	/** The file name the signed part carries (Content-Disposition filename or Content-Type name), or null. */
	public String getFileName() {
		return fileName;
	}

	private static String fileName(Map<String, String> headers) {
		String name = headers.containsKey("content-disposition") ? parameter(headers.get("content-disposition"), "filename") : null;
		if (name == null && headers.containsKey("content-type")) {
			name = parameter(headers.get("content-type"), "name");
		}
		return name;
	}

	/** The body of a MIME entity (headers, blank line, body), its Content-Transfer-Encoding undone. */
	private static byte[] decodedBody(byte[] entity) throws SmimeException {
		// An entity without a blank line is returned unchanged, as if it had no headers.
		int start = headerEnd(entity, 0);
		if (start < 0) {
			return entity;
		}
		Map<String, String> headers = parseHeaders(entity, 0, start);
		byte[] body = slice(entity, start, entity.length);
		// A missing or other transfer encoding (7bit, 8bit, binary) leaves the body as it is.
		String encoding = headers.containsKey("content-transfer-encoding")
				? headers.get("content-transfer-encoding").trim().toLowerCase(Locale.ROOT) : "";
		if (encoding.equals("base64")) {
			try {
				// The MIME decoder ignores line breaks and other characters outside the Base64
				// alphabet.
				return Base64.getMimeDecoder().decode(body);
			} catch (IllegalArgumentException e) {
				throw new SmimeException("Bad base64 body: " + e.getMessage());
			}
		}
		if (encoding.equals("quoted-printable")) {
			return quotedPrintable(body);
		}
		return body;
	}

	private static byte[] quotedPrintable(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			// An "=" before CR, LF or CRLF is a soft line break: the "=" and the break are both
			// dropped.
			if (in[i] == '=' && i + 1 < in.length && (in[i + 1] == '\r' || in[i + 1] == '\n')) {
				i += (in[i + 1] == '\r' && i + 2 < in.length && in[i + 2] == '\n') ? 2 : 1; // soft line break
			} else if (in[i] == '=' && i + 2 < in.length) {
				// "=3D" gives the single byte 0x3D; an "=" within the last two bytes is copied as
				// it is.
				out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
				i += 2;
			} else {
				out.write(in[i]);
			}
		}
		return out.toByteArray();
	}

	/** The index just after the blank line ending the headers that start at from, or -1. */
	private static int headerEnd(byte[] data, int from) {
		// Finds "\n\n" or "\n\r\n"; for "A: b\r\n\r\nX" it returns 8, the index of X.
		for (int i = from; i < data.length; i++) {
			if (data[i] == '\n') {
				int j = i + 1;
				if (j < data.length && data[j] == '\r') {
					j++;
				}
				if (j < data.length && data[j] == '\n') {
					return j + 1;
				}
				// A line break that ends the data cannot be followed by a blank line.
				if (j >= data.length) {
					return -1;
				}
			}
		}
		return -1;
	}

	/** Header names (lower case) and their unfolded values. */
	private static Map<String, String> parseHeaders(byte[] data, int from, int to) {
		// Folded lines (a break followed by spaces or tabs) join into one line with a single
		// space.
		String text = new String(data, from, to - from, StandardCharsets.ISO_8859_1).replaceAll("\r?\n[ \t]+", " ");
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String line : text.split("\r?\n")) {
			int colon = line.indexOf(':');
			// Lines with nothing before the colon are dropped; a repeated header keeps its last
			// value.
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	/** A parameter of a header value (name=value or name="value"), or null. */
	private static String parameter(String header, String name) {
		// Splits on every ';'; the first parameter whose name matches, ignoring case, wins.
		for (String part : header.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String value = part.substring(eq + 1).trim();
				// Quotes are removed only when they both open and close the value.
				if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	/** The start of the first line at or after from that begins with prefix, or -1. */
	private static int lineStartingWith(byte[] data, int from, byte[] prefix) {
		int line = from;
		// nextLine returns data.length after the last line, which ends the loop.
		while (line >= 0 && line < data.length) {
			if (startsWith(data, line, prefix)) {
				return line;
			}
			line = nextLine(data, line);
		}
		return -1;
	}

	private static boolean startsWith(byte[] data, int at, byte[] prefix) {
		// A prefix that would run past the end of the data never matches.
		if (at + prefix.length > data.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (data[at + i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/** The start of the line after the one at from, or data.length. */
	private static int nextLine(byte[] data, int from) {
		for (int i = from; i < data.length; i++) {
			if (data[i] == '\n') {
				return i + 1;
			}
		}
		return data.length;
	}

	private static byte[] slice(byte[] data, int from, int to) {
		// An inverted range gives an empty array rather than an exception.
		byte[] out = new byte[Math.max(0, to - from)];
		System.arraycopy(data, from, out, 0, out.length);
		return out;
	}
}
