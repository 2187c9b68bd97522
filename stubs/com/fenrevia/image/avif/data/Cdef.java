package com.fenrevia.image.avif.data;

/*
 * Stand-in for the JDeli image library's AV1 CDF tables (Cdef) (outside code, not served by any registry):
 * the per-tile probability tables; no AV1 tile decoding happens here.
 */
class Cdef {

    static class Context {
    }
}
