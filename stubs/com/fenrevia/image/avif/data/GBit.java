package com.fenrevia.image.avif.data;

/*
 * Stand-in for the JDeli image library's AV1 bit reader (GBit) (outside code, not served by any registry):
 * reads AV1 header bits MSB-first; state holds the unread bits of the current byte.
 */
class GBit {

    final byte[] data;
    int ptr;
    int ptr_end;
    long state;
    int bits_left;
    boolean error;

    GBit(final byte[] data) {
        this.data = data;
        this.ptr_end = data.length;
    }

    int get_bit() {
        if (bits_left == 0) {
            if (ptr >= ptr_end) {
                error = true;
                return 0;
            }
            state = (data[ptr++] & 0xffL) << 56;
            bits_left = 8;
        }
        final int bit = (int) (state >>> 63);
        state <<= 1;
        bits_left--;
        return bit;
    }

    int get_bits(final int n) {
        long value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 1) | get_bit();
        }
        return (int) value;
    }

    /** Unsigned exp-Golomb-like variable length code: n zero bits, a one, then n bits. */
    int get_vlc() {
        int n = 0;
        while (get_bit() == 0) {
            if (++n == 32) {
                return -1;
            }
        }
        return n == 0 ? 0 : (int) ((1L << n) - 1 + get_bits(n));
    }

    long get_uleb128() {
        long value = 0;
        int more;
        int shift = 0;
        do {
            final int b = get_bits(8);
            more = b & 0x80;
            value |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while (more != 0 && shift < 56);
        return value;
    }

    void bytealign_get_bits() {
        state = 0;
        bits_left = 0;
    }
}
