/*
 * Orders File objects by a cached string key. A type prefix puts drive roots and entries that are
 * neither file nor directory first, then directories, then files, followed by either the plain
 * name or the extension and base name. getValue builds each key once per absolute path and keeps
 * it for the comparator's lifetime, and keys are compared with the comparator made in the
 * constructor.
 */
package pl.com.galmelix.szafir.util.temp;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;

public class SZAFIRFileComparator implements Comparator {

	public static final int MODE_NAME = 0;
	public static final int MODE_EXT = 1;

	private int mode = MODE_NAME;

	private boolean useSystemDisplayName = false;
	private FileSystemView fileSystemView = null;
	private Comparator comparator = null;
	private Map<String, String> cache = new TreeMap<String, String>();

	public SZAFIRFileComparator() {
		this(MODE_NAME, false);
	}

	public SZAFIRFileComparator(int mode) {
		this(mode, false);
	}

	public SZAFIRFileComparator(int mode, boolean useSystemDisplayName) {
		this.mode = mode;
		this.useSystemDisplayName = useSystemDisplayName;
		this.comparator = new SZAFIRPolishStringComparator();
		this.fileSystemView = new JFileChooser().getFileSystemView();
	}

	@Override
	public int compare(Object o1, Object o2) {
		final File f1 = (File) o1;
		final File f2 = (File) o2;
		return compare(f1, f2);
	}

	private int compare(File f1, File f2) {
		int result = 0;
		final String v1 = getValue(f1);
		final String v2 = getValue(f2);

		if (comparator != null) {
			result = comparator.compare(v1, v2);
		} else {
			result = v1.compareTo(v2);
		}

		return result;
	}

	private String getValue(File f) {
		final String key = f.getAbsolutePath();
		String result = cache.get(key);

		if (result == null) {
			String fileName;
			if (useSystemDisplayName) {
				// zawsze używamy nazwy zwróconej przez getSystemDisplayName
				fileName = fileSystemView.getSystemDisplayName(f);
				if (fileName == null) {
					fileName = f.getName();
				}
			} else {
				fileName = f.getName();
				if (fileName.startsWith("::{")) {
					// dla nazw zaczynających się od ::{ pobieramy nazwę wyświetlaną w systemie
					fileName = fileSystemView.getSystemDisplayName(f);
				}
			}

			// A matching root keeps the 0| prefix, so roots come before directories (1|) and files
			// (2|).
			if (OSHelper.isWindows() && StringUtil.isEmpty(f.getName())) {
				// dla katalogu głównego dysku (np. C:\) klucz opiera się na ścieżce,
				// tak aby dyski sortowały się według litery dysku
				final String path = f.getAbsolutePath();
				if (!StringUtil.isEmpty(path) && path.length() == 3 && path.endsWith(":\\") && Character.isLetter(path.charAt(0))) {
					result = "0|" + path;
				}
			}

			if (result == null) {
				if (f.isDirectory()) {
					result = "1|";
				} else if (f.isFile()) {
					result = "2|";
				} else {
					// to nie jest ani katalog, ani plik
					result = "0|";
				}
			}

			// Extension mode splits at the last dot: report.tar.gz gives name report.tar and
			// extension gz, and a name without a dot gets an empty extension. The extension,
			// passed through StringUtil.fillRight with width 100 and a space, precedes the name,
			// so a.txt becomes 2| then txt then | then a.
			if (mode == MODE_EXT) {
				final String name;
				final String ext;
				if (fileName.indexOf(".") >= 0) {
					final int x = fileName.lastIndexOf(".");
					name = fileName.substring(0, x);
					ext = fileName.substring(x + 1);
				} else {
					name = fileName;
					ext = "";
				}
				result += StringUtil.fillRight(ext, 100, ' ');
				result += "|";
				result += name;
			} else {
				// Name mode appends the raw file name even when a display name was looked up
				// above.
				result += f.getName();
			}
			cache.put(key, result);
		}

		return result;
	}

}
