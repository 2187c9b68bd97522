/*
 * Keeps one shared map from URI to CacheEntry and hands out streams over the cached bytes. Callers
 * get the single instance from getInstance, store data from a byte array, stream or file under a
 * URI, and later open a stream by an equal URI. Storing again under an equal URI replaces the
 * earlier entry. Whether an entry keeps its bytes in memory or in a temporary file is decided
 * inside CacheEntry against MAX_ENTRY_SIZE. The static block fills the strings table used by
 * openStream and main when the class is initialized.
 */
package pl.com.galmelix.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of resources identified by {@link URI}.
 */
public class ResourceCache {
    /**
     * Maximum size of a single cache entry. Cache entries larger than this size will be stored on disk (in a
     * temporary file) instead of in memory.
     */
    public static final long MAX_ENTRY_SIZE = 10 * 1024 * 1024; // 10 MB
    /**
     * Maximum total size of the cache.
     */
    public static final long MAX_CACHE_SIZE = 100 * 1024 * 1024; // 100 MB

    /**
     * Single-instance of this class.
     */
    private static ResourceCache instance;

    /**
     * Map of the cache entries, accessible by the URI of the cached resource.
     */
    private ConcurrentHashMap<URI, CacheEntry> entries;

    private ResourceCache() {
        entries = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    private void register(CacheEntry entry) {
        // ConcurrentHashMap.put overwrites any entry whose URI is equal, and it rejects a null key
        // with NullPointerException, so an entry built with a null URI can't be registered.
        entries.put(entry.getUri(), entry);
    }

    public void store(URI uri, byte[] data) throws IOException {
        register(new CacheEntry(uri, data));
    }

    public void store(URI uri, InputStream inputStream) throws IOException {
        register(new CacheEntry(uri, inputStream));
    }

    public void store(URI uri, File file) throws IOException {
        register(new CacheEntry(uri, file));
    }

    /**
     * Lookup uses URI equality. An unknown URI raises FileNotFoundException with strings[0] in
     * front of the URI text; a known one lets the entry choose between its in-memory array and its
     * file.
     */
    public InputStream openStream(URI uri) throws FileNotFoundException {
        CacheEntry entry = entries.get(uri);
        if (entry == null) {
            throw new FileNotFoundException(strings[0] + uri.toString());
        }
        return entry.openStream();
    }

    /**
     * Stores a byte array and a file under two file URIs, opens and closes a stream for a third,
     * then prints two URI resolutions, the resulting path and whether that path is absolute.
     */
    public static void main(String[] args) throws IOException, URISyntaxException {

        ResourceCache.getInstance().store(new File(strings[7]).toURI(), strings[3].getBytes());

        ResourceCache.getInstance().store(new File(strings[8]).toURI(), new File(strings[5]));

        ResourceCache.getInstance().openStream(new File(strings[4]).toURI()).close();

        URI uri = new File(strings[9]).toURI().resolve(strings[2]);
        System.out.println(uri);

        // The five-argument constructor takes scheme, authority, path, query and fragment. Only
        // path and query are set, so the relative URI is resolved against the previous result.
        uri = uri.resolve(new URI(null, null, strings[6], strings[1], null));
        System.out.println(uri);

        System.out.println(uri.getPath());
        // getPath gives the decoded path with no scheme, so File sees a plain path string.
        File file = new File(uri.getPath());
        System.out.println(file.isAbsolute());
    }

    private static final String[] strings;

    static {
        // Decodes two packed string tables; each chunk is prefixed by its length.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int index = -1;
        int key = 23;
        boolean lastPart = false;
        // Each pass takes one chunk whose length is the char just before it, XORs every char with
        // key ^ mask, where mask cycles through seven values, and interns the result into the next
        // table slot.
        while (packedLength > 0) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            // When the first table runs out, the loop switches once to the second table with its
            // own first chunk length and key; lastPart makes the second exhaustion end the loop.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
            } else if (!lastPart) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0010';
                index = -1;
                key = 78;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

}
