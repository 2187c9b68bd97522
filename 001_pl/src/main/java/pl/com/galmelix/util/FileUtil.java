package pl.com.galmelix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * File helpers: reading and writing whole files, copying, deleting, listing, and working with
 * file name extensions.
 */
public final class FileUtil {

	private static final int BUFFER_SIZE = 8192;

	private FileUtil() {
	}

	// ------------------------------------------------------------------ reading

	/** All bytes of the file. */
	public static byte[] loadFile(File file) throws IOException {
		ParameterValidator.assertNotNull("file", file);
		// The stream is closed by loadFile(InputStream).
		return loadFile(new FileInputStream(file));
	}

	/** All bytes of the file at the path. */
	public static byte[] loadFile(String path) throws IOException {
		// An empty path is rejected before any File is made.
		ParameterValidator.assertNotEmpty("path", path);
		return loadFile(new File(path));
	}

	/** All bytes left in the stream; the stream is closed afterwards. */
	public static byte[] loadFile(InputStream in) throws IOException {
		ParameterValidator.assertNotNull("in", in);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// The whole content is held in memory.
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The file's text in the platform's default encoding. */
	public static String loadTextFile(File file) throws IOException {
		return loadTextFile(file, null);
	}

	/** The file's text in the given encoding (null: the platform's default). */
	public static String loadTextFile(File file, String encoding) throws IOException {
		return toText(loadFile(file), encoding);
	}

	/** The text of the file at the path in the platform's default encoding. */
	public static String loadTextFile(String path) throws IOException {
		return loadTextFile(path, null);
	}

	/** The text of the file at the path in the given encoding (null: the platform's default). */
	public static String loadTextFile(String path, String encoding) throws IOException {
		return toText(loadFile(path), encoding);
	}

	/** The stream's text in the given encoding (null: the platform's default); closes the stream. */
	public static String loadTextFile(InputStream in, String encoding) throws IOException {
		return toText(loadFile(in), encoding);
	}

	private static String toText(byte[] bytes, String encoding) throws UnsupportedEncodingException {
		// A null encoding means the platform's default; an unknown encoding name throws
		// UnsupportedEncodingException.
		return encoding == null ? new String(bytes) : new String(bytes, encoding);
	}

	// ------------------------------------------------------------------ writing

	/** Writes the bytes into the file, replacing what it held. */
	public static void saveFile(File file, byte[] content) throws IOException {
		ParameterValidator.assertNotNull("file", file);
		ParameterValidator.assertNotNull("content", content);
		// The file is created or cut to zero length here; its folder must already exist.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	/** Writes the bytes into the file at the path, replacing what it held. */
	public static void saveFile(String path, byte[] content) throws IOException {
		ParameterValidator.assertNotEmpty("path", path);
		saveFile(new File(path), content);
	}

	/** Writes the text into the file at the path in the given encoding (null: default). */
	public static void saveTextFile(String path, String text, String encoding) throws IOException {
		saveTextFile(new File(path), text, encoding);
	}

	/** Writes the text into the file in the given encoding (null: the platform's default). */
	public static void saveTextFile(File file, String text, String encoding) throws IOException {
		ParameterValidator.assertNotNull("text", text);
		// With a null encoding the platform's default encoding is used, as when reading.
		saveFile(file, encoding == null ? text.getBytes() : text.getBytes(encoding));
	}

	// ------------------------------------------------------------------ copying, deleting, listing

	/** Copies the stream's bytes into the other stream; neither is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		// Reads until the end of the stream, so a stream that never ends never returns.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/** Copies the file's content into {@code target}, replacing what it held. */
	public static void copy(File source, File target) throws IOException {
		ParameterValidator.assertNotNull("source", source);
		ParameterValidator.assertNotNull("target", target);
		// Opening the target for writing empties it, so copying a file onto itself, even by
		// another path, would wipe the source before it is read.
		if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
			return;
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// The copy keeps the source's modification time.
		target.setLastModified(source.lastModified());
	}

	/** Deletes the file, or the directory with all it holds. */
	public static boolean delete(File file) {
		return delete(file, false);
	}

	/** Deletes the file at the path, or the directory with all it holds. */
	public static boolean delete(String path) {
		return delete(new File(path));
	}

	/**
	 * Deletes the file, or the directory with all it holds.
	 *
	 * @param contentOnly true keeps a directory itself and deletes only what it holds
	 * @return true when everything asked for is gone
	 */
	public static boolean delete(File file, boolean contentOnly) {
		if (file == null || !file.exists()) {
			// Nothing to delete counts as success.
			return true;
		}
		boolean result = true;
		if (file.isDirectory()) {
			// listFiles gives null when the folder can't be read; that is treated as empty, and
			// deleting a folder that still holds files then fails.
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				// &= keeps going after a failure, so as much as possible is removed, and any
				// single failure makes the result false.
				result &= delete(children[i], false);
			}
			if (contentOnly) {
				return result;
			}
		}
		// delete() comes first so it runs even after a child failed; with result first, && would
		// skip it.
		return file.delete() && result;
	}

	/**
	 * The files (not directories) directly in the folder, sorted by name; null when the folder
	 * can't be listed.
	 *
	 * @param includeHidden false leaves hidden files out
	 */
	public static File[] getFiles(File folder, final boolean includeHidden) {
		if (folder == null) {
			return null;
		}
		File[] result = folder.listFiles(new FileFilter() {
			public boolean accept(File f) {
				// includeHidden is final so the anonymous filter can read it.
				return f.isFile() && (includeHidden || !f.isHidden());
			}
		});
		if (result != null) {
			// Files sort by path through File.compareTo, which ignores case on Windows and
			// respects it elsewhere.
			Arrays.sort(result);
		}
		return result;
	}

	// ------------------------------------------------------------------ names and paths

	/** The extension of the file's name, lower case, without the dot; null when there is none. */
	public static String getExtension(File file) {
		return file == null ? null : getExtension(file.getName());
	}

	/** The extension of the name, lower case, without the dot; null when there is none. */
	public static String getExtension(String name) {
		if (name == null) {
			return null;
		}
		// Both '/' and '\' count as separators, so "dir\a.TXT" gives "txt".
		String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		int dot = fileName.lastIndexOf('.');
		// "a.tar.gz" gives "gz", ".profile" gives "profile", and "name." gives an empty string,
		// not null.
		if (dot < 0) {
			return null;
		}
		return fileName.substring(dot + 1).toLowerCase();
	}
}
