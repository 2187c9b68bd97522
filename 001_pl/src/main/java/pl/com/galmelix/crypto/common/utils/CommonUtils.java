package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Small helpers of the engine: byte buffers, hex and Base64, URIs of files, temporary files. */
public final class CommonUtils {
    /** Above this size a file is worked on through a temporary file, not in memory. */
    public static final long BIG_FILE_SIZE = 5L * 1024 * 1024;

    /**
     * Guarded by its own monitor, since getTemporaryFile and cleanTemp may run on different
     * threads.
     */
    private static final List<File> temporaryFiles = new ArrayList<File>();

    private CommonUtils() {
    }

    /**
     * A null on either side gives false, even when both are null.
     */
    public static boolean compareBuffers(byte[] first, byte[] second) {
        if (first == null || second == null) {
            return false;
        }
        return Arrays.equals(first, second);
    }

    public static String binToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Two digits per byte, high nibble first. Masking drops the sign, so byte -1 gives
            // "FF" and {0x0A, 0x05} gives "0A05".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }

    public static byte[] hexToBin(String hex) {
        // Whitespace is removed first, so "0a ff" gives {0x0A, (byte) 0xFF}. With an odd count the
        // last digit is dropped, and a non-hex pair throws NumberFormatException.
        String s = hex.replaceAll("\\s", "");
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    public static String binToB64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static boolean isURIFile(URI uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isBigFile(URI uri) {
        // Only file URIs can be big, and only above 5,242,880 bytes (5 MiB). A file that does not
        // exist has length 0, so it is not big.
        return isURIFile(uri) && new File(uri).length() > BIG_FILE_SIZE;
    }

    /** The last segment of the URI's path, still encoded as in the URI. */
    public static String getURIFileNameFromURI(URI uri) {
        // An opaque URI has no path, so its scheme-specific part is cut instead.
        String path = uri.getRawPath() != null ? uri.getRawPath() : uri.getRawSchemeSpecificPart();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name the URI ends in, decoded. */
    public static String getFileNameFromURI(URI uri) {
        String path = uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The folder the URI stands in: with {@code trailingSlash} ending in '/', with
     * {@code dropFragment} without the query and fragment of the URI.
     */
    public static URI getURIParent(URI uri, boolean trailingSlash, boolean dropFragment) {
        URI base = dropFragment ? URI.create(uri.getScheme() + ":" + uri.getRawSchemeSpecificPart()) : uri;
        // A path ending in '/' names a folder, so its parent is "..". file:/a/b/ gives file:/a/,
        // and file:/a/b.txt gives file:/a/.
        URI parent = base.getRawPath() != null && base.getRawPath().endsWith("/") ? base.resolve("..") : base.resolve(".");
        String s = parent.toString();
        // The trailing slash is removed unless the whole result is one character long.
        if (!trailingSlash && s.endsWith("/") && s.length() > 1) {
            s = s.substring(0, s.length() - 1);
        }
        return URI.create(s);
    }

    /** A URI as a user reads it: the local path of a file, else the URI itself. */
    public static String uriToDisplay(URI uri) {
        if (uri == null) {
            return null;
        }
        return isURIFile(uri) ? new File(uri).getPath() : uri.toString();
    }

    /** The path with the separators of this system. */
    public static String prepareFilePath(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** A new temporary file, deleted by {@link #cleanTemp()} or when the program ends. */
    public static File getTemporaryFile() throws IOException {
        File file = File.createTempFile("crypto", ".tmp");
        // Kept as a fallback for files that cleanTemp never reaches.
        file.deleteOnExit();
        synchronized (temporaryFiles) {
            temporaryFiles.add(file);
        }
        return file;
    }

    public static void cleanTemp() {
        synchronized (temporaryFiles) {
            for (File f : temporaryFiles) {
                // A failed delete is ignored, and the list is cleared all the same.
                f.delete();
            }
            temporaryFiles.clear();
        }
    }

    /**
     * The name of the file packed in an archive the program compressed (a ZIP holding one file),
     * or null when the file is no such archive.
     */
    public static String getKirZipEntryName(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            if (!entries.hasMoreElements()) {
                return null;
            }
            ZipEntry entry = entries.nextElement();
            // A second entry or a directory entry gives null, as does a file that is not a
            // readable ZIP.
            return entries.hasMoreElements() || entry.isDirectory() ? null : entry.getName();
        } catch (IOException e) {
            return null;
        }
    }
}
