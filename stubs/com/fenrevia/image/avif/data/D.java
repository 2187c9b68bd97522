package com.fenrevia.image.avif.data;

/*
 * Stand-in for the JDeli image library's bit helpers (D) (outside code, not served by any registry):
 * count-leading-zeros and integer log2 used by the AV1 entropy decoder.
 */
class D {

    static int clz(final int value) {
        return Integer.numberOfLeadingZeros(value);
    }

    static int ulog2(final int value) {
        return 31 - Integer.numberOfLeadingZeros(value);
    }
}
