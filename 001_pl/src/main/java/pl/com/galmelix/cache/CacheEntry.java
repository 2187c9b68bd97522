package pl.com.galmelix.cache;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * A cached entry in {@link ResourceCache}.
 */
public class CacheEntry {

    /**
     * Original URI of the cached resource.
     */
    private URI uri;
    /**
     * Cached data stored in memory.
     */
    private byte[] data;
    /**
     * Cached data stored in a file on disk.
     */
    private File file;
    /**
     * Length of the cached data.
     */
    private int length = -1;

    /**
     * Construct a new instance of this class and load cached data from an in-memory byte array.
     *
     * @param uri  a URI of the cached resource.
     * @param data cached data.
     * @throws IOException if an I/O error occurs.
     */
    public CacheEntry(URI uri, byte[] data) throws IOException {
        setUri(uri);
        length = data.length;
        if (data.length > ResourceCache.MAX_ENTRY_SIZE) {
            loadFromStream(new ByteArrayInputStream(data));
        } else {
            this.data = data;
        }
    }

    /**
     * Construct a new instance of this class and load cached data from an input stream.
     *
     * @param uri         a URI of the cached resource.
     * @param inputStream an input stream from which cached data will be loaded.
     * @throws IOException if an I/O error occurs.
     */
    public CacheEntry(URI uri, InputStream inputStream) throws IOException {
        setUri(uri);
        if (inputStream.available() > ResourceCache.MAX_ENTRY_SIZE) {
            loadFromStream(inputStream);
        } else {
            data = StreamUtils.readAllBytes(inputStream);
            length = data.length;
        }
    }

    /**
     * Construct a new instance of this class and load cached data from a file.
     *
     * @param uri  a URI of the cached resource.
     * @param file a file from which cached data will be loaded.
     * @throws IOException if an I/O error occurs.
     */
    public CacheEntry(URI uri, File file) throws IOException {
        setUri(uri);
        this.file = file;
        length = StreamUtils.availableBytes(file);
    }

    /**
     * Move the cached data held in memory to a temporary file.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void reload() throws IOException {
        if (data != null) {
            loadFromStream(new ByteArrayInputStream(data));
            data = null;
        }
    }

    private void loadFromStream(InputStream inputStream) throws IOException {
        file = StreamUtils.copyToTempFile(strings[1], strings[0], inputStream);
        if (length < 0) {
            length = StreamUtils.availableBytes(file);
        }
    }

    public int getLength() {
        return length;
    }

    /**
     * Return length of the cached data stored in memory.
     *
     * @return length of the cached data stored in memory.
     */
    public int getStoredLength() {
        if (data == null) {
            return 0;
        } else {
            return length;
        }
    }

    /**
     * Open an input stream to read the cached data.
     *
     * @return an input stream to read the cached data.
     */
    public InputStream openStream() {
        try {
            if (data != null) {
                return new ByteArrayInputStream(data);
            } else {
                return new BufferedInputStream(new FileInputStream(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public URI getUri() {
        return uri;
    }

    private void setUri(URI uri) {
        this.uri = uri;
    }

    private static final String[] strings;

    static {
        // Decodes the packed string table; each chunk is prefixed by its length.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int index = -1;
        while (packedLength > 0) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (13 ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }
        strings = decoded;
    }

}
