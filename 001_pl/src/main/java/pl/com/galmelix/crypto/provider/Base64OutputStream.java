package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes bytes as Base64 text, in lines of at most {@code maxChar} characters (one line when 0).
 * The text of what was written goes out, padded, on {@link #flush()} and {@link #close()}.
 */
public class Base64OutputStream extends FilterOutputStream {
    private final Base64.Encoder encoder;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public Base64OutputStream(OutputStream out) {
        this(out, 0);
    }

    public Base64OutputStream(OutputStream out, int maxChar) {
        super(out);
        // getMimeEncoder rounds maxChar down to a multiple of 4. For example, 76 gives lines of
        // 76, 10 gives lines of 8, and 1 to 3 give one line. No separator follows the last line; a
        // negative maxChar also gives one line.
        encoder = maxChar > 0 ? Base64.getMimeEncoder(maxChar, new byte[] {'\n'}) : Base64.getEncoder();
    }

    @Override
    public void write(int b) throws IOException {
        // Nothing reaches out before flush or close; everything written is held in memory until
        // then.
        pending.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        pending.write(b, off, len);
    }

    /**
     * close is inherited: FilterOutputStream.close flushes first, so pending bytes are encoded
     * before out is closed.
     */
    @Override
    public void flush() throws IOException {
        if (pending.size() > 0) {
            // Each flush encodes its pending bytes on their own, padding included. Writing byte 0,
            // flushing, then byte 0 again and flushing gives "AA==AA==", not "AAA=".
            out.write(encoder.encode(pending.toByteArray()));
            pending.reset();
        }
        out.flush();
    }
}
