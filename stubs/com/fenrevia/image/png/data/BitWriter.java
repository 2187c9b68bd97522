package com.fenrevia.image.png.data;

/*
 * Stand-in for the JDeli image library's BitWriter (outside code, not served by any registry):
 * writes bits MSB-first to a stream; end() flushes the last byte, zero-padded.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class BitWriter {

    private final OutputStream out;
    private int current;
    private int count;

    public BitWriter(final OutputStream out) {
        this.out = out;
    }

    public void writeBits(final int value, final int bits) {
        for (int i = bits - 1; i >= 0; i--) {
            current = (current << 1) | ((value >> i) & 1);
            if (++count == 8) {
                put();
            }
        }
    }

    public void end() {
        if (count > 0) {
            current <<= 8 - count;
            put();
        }
    }

    private void put() {
        try {
            out.write(current);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        current = 0;
        count = 0;
    }
}
