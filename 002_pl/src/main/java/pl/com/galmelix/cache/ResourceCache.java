/*
 * Keeps one process-wide map from URI to CachedResource, so content registered from a byte array,
 * a stream or a file can be reopened later as an InputStream under the same URI. getInstance
 * creates the single instance on first use; each put overload wraps its source in a CachedResource
 * and registers it, and open looks the URI up and hands back the entry's own stream. main
 * registers two entries, opens one, then prints the results of resolving relative references
 * against a file URI. The labels and paths it uses come from the strings table, which a static
 * initializer fills when the class loads.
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
 * Simple cache for resources.
 * 
 * Currently, entries can be registered from a file, byte array or from
 * arbitrary stream.
 */
public class ResourceCache {
    public static final long SMALL_SIZE_LIMIT = 10 * 1024 * 1024;
    public static final long LARGE_SIZE_LIMIT = 100 * 1024 * 1024;

    /**
     * Created on the first getInstance call and read or written only inside that synchronized
     * method, so two first calls cannot create two caches.
     */
    private static ResourceCache instance;
    /**
     * A concurrent map, so register and open may run on different threads without an extra lock; a
     * later put for an equal URI replaces the earlier entry.
     */
    private ConcurrentHashMap<URI, CachedResource> entries = new ConcurrentHashMap<URI, CachedResource>();

    private ResourceCache() {
    }

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    private void register(CachedResource entry) {
        // The key is whatever the entry reports from getUri, not the argument of put itself.
        entries.put(entry.getUri(), entry);
    }

    public void put(URI uri, byte[] content) throws IOException {
        register(new CachedResource(uri, content));
    }

    public void put(URI uri, InputStream stream) throws IOException {
        register(new CachedResource(uri, stream));
    }

    public void put(URI uri, File file) throws IOException {
        register(new CachedResource(uri, file));
    }

    /**
     * A miss throws FileNotFoundException, an IOException, instead of returning null, so callers
     * handle it like a missing file; a null uri fails in ConcurrentHashMap.get with a
     * NullPointerException.
     */
    public InputStream open(URI uri) throws FileNotFoundException {
        CachedResource entry = entries.get(uri);
        if (entry == null) {
            throw new FileNotFoundException(strings[3] + uri.toString());
        }
        return entry.openStream();
    }

    public static void main(String[] args) throws IOException, URISyntaxException {
        ResourceCache cache = getInstance();
        cache.put(new File(strings[0]).toURI(), strings[4].getBytes());
        cache.put(new File(strings[8]).toURI(), new File(strings[7]));

        // This succeeds only if the URI built from strings[1] equals one of the two URIs
        // registered above; otherwise open throws.
        InputStream stream = cache.open(new File(strings[1]).toURI());
        stream.close();

        URI baseUri = new File(strings[2]).toURI();
        // File.toURI ends the URI with a slash only when the path is an existing directory;
        // without that slash, resolve replaces the last path segment instead of appending to it.
        URI uri = baseUri.resolve(strings[6]);
        System.out.println(uri);
        // With a null scheme and authority, the five-argument URI constructor builds a relative
        // reference from a path and a query, quoting illegal characters, which is then resolved
        // against uri.
        URI uri2 = uri.resolve(new URI(null, null, strings[5], strings[9], null));
        System.out.println(uri2);
        System.out.println(uri2.getPath());
        System.out.println(new File(uri2.getPath()).isAbsolute());
    }

    /**
     * Filled once by the static initializer below; open and main read it only by fixed index.
     */
    private static final String[] strings;

    // Strings are stored as length-prefixed segments, each XOR-ed with a key and a rotating table
    static {
        // Ten slots are filled in order. Each pass takes segmentLength characters, and the
        // character right after a segment gives the next segment's length. When the first block is
        // used up, a second block with its own starting length and key is read, and lastBlock
        // stops the loop after it.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 15;
        // Starting at -1 makes the first position++ land on 0; for later segments the same
        // increment skips the length character.
        int position = -1;
        int key = 14;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                // XOR with key ^ mask, where mask cycles through seven values by index mod 7;
                // applying the same XOR again gives back the original character.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Example: after a first segment of 15, position becomes 15; the character there is
            // the next length L, and the next pass reads positions 16 to 15 + L.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block, with a new starting length and key.
            packed = "";
            packedLength = packed.length();
            segmentLength = 16;
            position = -1;
            key = 36;
            lastBlock = true;
        }
        strings = decoded;
    }

}
