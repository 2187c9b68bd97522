package pl.com.galmelix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells a file's type from its first bytes: {@code document.pdf}, {@code document.xml},
 * {@code document.rtf}, {@code document.html}, {@code document.text}, {@code image.png},
 * {@code image.jpeg}, {@code image.gif}, {@code image.bmp}, {@code image.tiff},
 * {@code archive.zip}; other content is {@code unknown}. Extra resolvers (subclasses answering
 * {@link #getFileType(File)} for types of their own) may be added; they are asked first when the
 * caller allows it and they are enabled.
 */
public class FileTypeResolver {

	public static final String UNKNOWN = "unknown";

	/**
	 * Only the first 4096 bytes are read, and the type is decided from them alone.
	 */
	private static final int HEADER_SIZE = 4096;

	/**
	 * Added resolvers are asked in the order they were added.
	 */
	private final List<FileTypeResolver> resolvers = new ArrayList<FileTypeResolver>();

	private boolean extraFileTypeResolverEnabled = true;

	/** Adds a resolver asked before this one's own checks (see {@link #getFileType(File, boolean)}). */
	public void addResolver(FileTypeResolver resolver) {
		ParameterValidator.assertNotNull("resolver", resolver);
		resolvers.add(resolver);
	}

	public boolean isExtraFileTypeResolverEnabled() {
		return extraFileTypeResolverEnabled;
	}

	public void setExtraFileTypeResolverEnabled(boolean extraFileTypeResolverEnabled) {
		this.extraFileTypeResolverEnabled = extraFileTypeResolverEnabled;
	}

	/** The file's type from its content only; null when it is not a readable file. */
	public String getFileType(File file) {
		// A directory or a missing file gives null rather than UNKNOWN.
		if (file == null || !file.isFile()) {
			return null;
		}
		byte[] header;
		try {
			header = readHeader(file);
		} catch (IOException ex) {
			// A read error also gives null.
			return null;
		}
		return getFileType(header);
	}

	/**
	 * The file's type.
	 *
	 * @param useExtraResolvers true asks the added resolvers first (while they are enabled); the
	 *        first type one of them gives wins
	 */
	public String getFileType(File file, boolean useExtraResolvers) {
		if (useExtraResolvers && extraFileTypeResolverEnabled) {
			for (FileTypeResolver resolver : resolvers) {
				// The one-argument call uses the other resolver's own checks only and never asks
				// its added resolvers, so nesting resolvers cannot loop.
				String type = resolver.getFileType(file);
				// A null or unknown answer passes the question on to the next resolver.
				if (type != null && !UNKNOWN.equals(type)) {
					return type;
				}
			}
		}
		return getFileType(file);
	}

	/** True when the file is a readable file whose content is XML. */
	public static boolean isXML(File file) {
		// A fresh instance has no added resolvers, so only the built-in checks apply.
		return "document.xml".equals(new FileTypeResolver().getFileType(file));
	}

	/** The type of content starting with the given bytes. */
	public static String getFileType(byte[] header) {
		// The binary signatures are tested before the text check, because their files hold control
		// bytes and would otherwise come out unknown.
		if (startsWith(header, "%PDF")) {
			return "document.pdf";
		}
		if (startsWith(header, "{\\rtf")) {
			return "document.rtf";
		}
		if (startsWith(header, new byte[] {(byte) 0x89, 'P', 'N', 'G'})) {
			return "image.png";
		}
		if (startsWith(header, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF})) {
			return "image.jpeg";
		}
		if (startsWith(header, "GIF87a") || startsWith(header, "GIF89a")) {
			return "image.gif";
		}
		// A "BM" header shorter than 14 bytes falls through to the text checks.
		if (startsWith(header, "BM") && header.length >= 14) {
			return "image.bmp";
		}
		if (startsWith(header, "II*\0") || startsWith(header, "MM\0*")) {
			return "image.tiff";
		}
		if (startsWith(header, new byte[] {'P', 'K', 3, 4}) || startsWith(header, new byte[] {'P', 'K', 5, 6})) {
			return "archive.zip";
		}
		// Any other control byte among the bytes read makes the content unknown. An empty file
		// passes and becomes document.text.
		if (!isText(header)) {
			return UNKNOWN;
		}
		// ISO-8859-1 maps every byte to exactly one char, so the UTF-8 byte order mark appears as
		// the three chars checked next.
		String text = new String(header, 0, header.length, StandardCharsets.ISO_8859_1);
		int start = text.startsWith("\u00EF\u00BB\u00BF") ? 3 : 0;
		while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
			start++;
		}
		// Lower case makes "<!DOCTYPE HTML" match too; any other text starting with '<' counts as
		// XML.
		String head = text.substring(start).toLowerCase();
		if (head.startsWith("<!doctype html") || head.startsWith("<html")) {
			return "document.html";
		}
		if (head.startsWith("<")) {
			return "document.xml";
		}
		return "document.text";
	}

	private static byte[] readHeader(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[HEADER_SIZE];
			int length = 0;
			int count;
			// read may return fewer bytes than asked, so reading goes on until the buffer is full
			// or the file ends.
			while (length < buffer.length && (count = in.read(buffer, length, buffer.length - length)) > 0) {
				length += count;
			}
			// The result holds only the bytes read, so a short file gives a short header;
			// startsWith checks the length first.
			byte[] result = new byte[length];
			System.arraycopy(buffer, 0, result, 0, length);
			return result;
		} finally {
			in.close();
		}
	}

	private static boolean startsWith(byte[] data, String prefix) {
		return startsWith(data, prefix.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static boolean startsWith(byte[] data, byte[] prefix) {
		if (data.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (data[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/** No control characters other than tab, line feed, form feed and carriage return. */
	private static boolean isText(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xFF;
			if (b < 0x20 && b != '\t' && b != '\n' && b != '\r' && b != '\f' && b != 0x1A) {
				return false;
			}
		}
		return true;
	}
}
