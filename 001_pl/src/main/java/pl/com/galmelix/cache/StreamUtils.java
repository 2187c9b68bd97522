/*
 * Helpers that copy a stream into memory or into a temporary file and measure a file's size. Both
 * copying methods read in 1024-byte chunks until read returns -1. They close the input stream
 * afterwards whether the copy succeeded or failed, so a caller can't reuse a stream it passes in.
 */
package pl.com.galmelix.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static byte[] readAllBytes(final InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            // A failure to close is only printed, so it never replaces the returned bytes or an
            // exception already in flight.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File copyToTempFile(String prefix, String suffix, final byte[] bytes) throws IOException {
        return copyToTempFile(prefix, suffix, new ByteArrayInputStream(bytes));
    }

    public static File copyToTempFile(String prefix, String suffix, final InputStream inputStream) throws IOException {
        File tempFile = File.createTempFile(prefix, suffix);
        // The temporary file stays on disk until the JVM exits normally, not when the entry is
        // dropped.
        tempFile.deleteOnExit();
        try (OutputStream fileOutputStream = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFile;
    }

    public static int availableBytes(File file) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // For a freshly opened FileInputStream this is the number of bytes left to read, which
            // is the file length, returned as an int.
            return fileInputStream.available();
        }
    }
}
