package pl.com.galmelix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads the classes of cryptographic providers named by a configuration: a jar (or zip) or a
 * folder of classes, whose classes are all named and loadable; a text file naming one class per
 * line ('#' starts a comment), loaded from the program's class path; or a single class name.
 */
public class ProviderClassLoader extends URLClassLoader {

	private final List<String> classNames = new ArrayList<String>();

	public ProviderClassLoader() {
		// Parent is the loader of this class, so provider classes resolve the library's own
		// classes; each jar or folder configuration adds its URL later.
		super(new URL[0], ProviderClassLoader.class.getClassLoader());
	}

	/** Reads the configuration at the location (see the class description). */
	public void loadConfiguration(String location) throws IOException {
		ParameterValidator.assertNotEmpty("location", location);
		File file = new File(location);
		// The folder test comes first; a file counts as an archive by its extension only.
		if (file.isDirectory()) {
			addURL(file.toURI().toURL());
			listFolder(file, "");
		} else if (file.isFile() && isArchive(file)) {
			addURL(file.toURI().toURL());
			ZipFile zip = new ZipFile(file);
			try {
				for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
					String name = entries.nextElement().getName();
					// Entries with '$' are skipped, so nested and anonymous classes are never
					// listed, only top-level ones.
					if (name.endsWith(".class") && name.indexOf('$') < 0) {
						// 6 is the length of ".class": "org/x/P.class" becomes "org.x.P". Names
						// are not deduplicated across configurations.
						classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
					}
				}
			} finally {
				zip.close();
			}
		} else if (file.isFile()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Text from '#' on is cut before trimming, so a whole-line comment becomes
					// empty and is skipped.
					int comment = line.indexOf('#');
					if (comment >= 0) {
						line = line.substring(0, comment);
					}
					line = line.trim();
					if (line.length() > 0) {
						classNames.add(line);
					}
				}
			} finally {
				reader.close();
			}
		} else {
			// Neither folder nor file: the location itself is taken as a class name, unchecked
			// here.
			classNames.add(location.trim());
		}
	}

	/** The names of the classes the configurations read so far name. */
	public String[] getClassNames() {
		return classNames.toArray(new String[classNames.size()]);
	}

	private void listFolder(File folder, String prefix) {
		File[] children = folder.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			String name = children[i].getName();
			if (children[i].isDirectory()) {
				// The prefix grows by one package per folder level, e.g. "a.b." under a/b.
				listFolder(children[i], prefix + name + ".");
			} else if (name.endsWith(".class") && name.indexOf('$') < 0) {
				classNames.add(prefix + name.substring(0, name.length() - 6));
			}
		}
	}

	private static boolean isArchive(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".jar") || name.endsWith(".zip");
	}
}
