/*
 * Exercises the ResourceCache singleton. Entries are stored under a URI, from a byte array or from
 * an InputStream, and openStream on the same URI returns those exact bytes. A URI never stored
 * makes openStream throw FileNotFoundException instead of returning null. Both tests share one
 * singleton, so each uses its own URI.
 */
package pl.com.galmelix.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ResourceCacheTest {

    @Test
    void storesAnEntryAndReadsItBackAndMissesAnUnknownOne() throws Exception {
        byte[] data = "cached resource".getBytes(StandardCharsets.UTF_8);
        URI uri = URI.create("http://127.0.0.1/crl/test.crl");
        ResourceCache.getInstance().store(uri, data);
        // The stream is closed by try-with-resources after its bytes are read.
        try (InputStream in = ResourceCache.getInstance().openStream(uri)) {
            assertArrayEquals(data, in.readAllBytes());
        }
        // The miss is a URI with no stored entry.
        assertThrows(FileNotFoundException.class,
                () -> ResourceCache.getInstance().openStream(URI.create("http://127.0.0.1/unknown")));
    }

    @Test
    void storesAnEntryFromAStreamAndReadsItBack() throws Exception {
        byte[] data = "streamed resource".getBytes(StandardCharsets.UTF_8);
        URI uri = URI.create("http://127.0.0.1/crl/stream.crl");
        // Here store takes an InputStream instead of a byte array; the bytes read back must be the
        // same.
        ResourceCache.getInstance().store(uri, new ByteArrayInputStream(data));
        try (InputStream in = ResourceCache.getInstance().openStream(uri)) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
