package com.fenrevia.image.jpegXL.data;

/*
 * Stand-in for the JDeli image library's JPEG XL bit reader (BitXL) (outside code, not served by any registry):
 * reads JPEG XL fields LSB-first from a stream.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class BitXL {

    private final InputStream in;
    private int current;
    private int available;

    public BitXL(final InputStream in) {
        this.in = in;
    }

    /** Reads n bits, least significant first. */
    public int u(final int n) throws IOException {
        int value = 0;
        for (int i = 0; i < n; i++) {
            if (available == 0) {
                current = in.read();
                if (current < 0) {
                    throw new EOFException();
                }
                available = 8;
            }
            value |= (current & 1) << i;
            current >>= 1;
            available--;
        }
        return value;
    }

    public boolean bool() throws IOException {
        return u(1) == 1;
    }

    /** A U32 field: a 2-bit selector picks one of four (constant, extra bits) pairs. */
    public int u32(final int c0, final int u0, final int c1, final int u1, final int c2, final int u2, final int c3, final int u3) throws IOException {
        switch (u(2)) {
            case 0:
                return c0 + u(u0);
            case 1:
                return c1 + u(u1);
            case 2:
                return c2 + u(u2);
            default:
                return c3 + u(u3);
        }
    }
}
