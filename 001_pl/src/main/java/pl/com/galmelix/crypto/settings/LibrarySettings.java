package pl.com.galmelix.crypto.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pl.com.galmelix.crypto.provider.Library;
import pl.com.galmelix.transport.TransportException;

/**
 * The list of PKCS#11 libraries the user added, kept in a properties file
 * ({@code pkcs11-libraries.properties} in the folder named by the system property
 * {@code pl.com.galmelix.crypto.settings.dir}, by default {@code .galmelix} in the user's home):
 * {@code library.N.name} and {@code library.N.location} for N = 0, 1, ...
 */
public final class LibrarySettings {
    public static final String DIRECTORY_PROPERTY = "pl.com.galmelix.crypto.settings.dir";
    private static final String FILE_NAME = "pkcs11-libraries.properties";

    private LibrarySettings() {
    }

    static File getFile() {
        String dir = System.getProperty(DIRECTORY_PROPERTY);
        File folder = dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".galmelix");
        return new File(folder, FILE_NAME);
    }

    /** The saved libraries, in the order they were added. */
    public static List<Library> loadLibraries() throws TransportException {
        List<Library> result = new ArrayList<Library>();
        File file = getFile();
        if (!file.isFile()) {
            return result;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 0, e);
        }
        for (int i = 0; properties.getProperty("library." + i + ".location") != null; i++) {
            result.add(new Library(properties.getProperty("library." + i + ".name"),
                    URI.create(properties.getProperty("library." + i + ".location"))));
        }
        return result;
    }

    public static List<Library> getLibraries() throws TransportException {
        return loadLibraries();
    }

    /** Replaces the saved list; false when the file can't be written. */
    public static boolean saveLibraries(List<Library> libraries) {
        Properties properties = new Properties();
        for (int i = 0; i < libraries.size(); i++) {
            Library library = libraries.get(i);
            properties.setProperty("library." + i + ".name", library.getName() == null ? "" : library.getName());
            properties.setProperty("library." + i + ".location", library.getLocation().toString());
        }
        File file = getFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A library is usable when its module is an existing file. */
    public static boolean isValidLibrary(Library library) {
        URI location = library.getLocation();
        return location != null && "file".equalsIgnoreCase(location.getScheme()) && new File(location).isFile();
    }

    /** The list holds a library of the same module file. */
    public static boolean containsLibrary(Library library, List<Library> libraries) {
        for (Library l : libraries) {
            if (l.getLocation().normalize().equals(library.getLocation().normalize())) {
                return true;
            }
        }
        return false;
    }

    /** The list with the library added, saved; the list unchanged (and not saved) when saving fails. */
    public static List<Library> addLibrary(Library library, List<Library> libraries) {
        List<Library> result = new ArrayList<Library>(libraries);
        result.add(library);
        return saveLibraries(result) ? result : new ArrayList<Library>(libraries);
    }
}
