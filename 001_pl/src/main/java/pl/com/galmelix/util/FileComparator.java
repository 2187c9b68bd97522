package pl.com.galmelix.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name (mode {@link #MODE_NAME}) or by the time of their last change
 * ({@link #MODE_DATE}); names compare with the string comparator given, by default as plain text.
 */
public class FileComparator implements Comparator<File> {

	public static final int MODE_NAME = 0;
	public static final int MODE_DATE = 1;

	private final int mode;
	private final Comparator<String> comparator;

	public FileComparator(int mode) {
		this(mode, null);
	}

	public FileComparator(int mode, Comparator<String> comparator) {
		this.mode = mode;
		this.comparator = comparator;
	}

	public int compare(File f1, File f2) {
		// Any mode other than MODE_DATE orders by name.
		if (mode == MODE_DATE) {
			// A missing file has a modification time of 0 and so comes first.
			return Long.compare(f1.lastModified(), f2.lastModified());
		}
		return comparator != null ? comparator.compare(f1.getName(), f2.getName())
				: f1.getName().compareTo(f2.getName());
	}
}
