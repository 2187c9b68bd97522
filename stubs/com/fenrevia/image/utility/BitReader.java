package com.fenrevia.image.utility;

/*
 * Stand-in for the JDeli image library's BitReader (outside code, not served by any registry):
 * reads bits MSB-first from a byte array.
 */
public class BitReader {

    private final byte[] data;
    private int bitPos;

    public BitReader(final byte[] data) {
        this.data = data;
    }

    /** Moves to the start of byte bytePos. */
    public void moovBoundary(final int bytePos) {
        bitPos = bytePos * 8;
    }

    public int readBits(final int count) {
        int value = 0;
        for (int i = 0; i < count; i++, bitPos++) {
            value = (value << 1) | ((data[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
        }
        return value;
    }
}
