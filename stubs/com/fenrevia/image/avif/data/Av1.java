package com.fenrevia.image.avif.data;

/*
 * Stand-in for the JDeli image library's AV1 decoder context (Av1) (outside code, not served by any registry):
 * the decoder state the AV1 header parsing reads and fills.
 */
class Av1 {

    static class Data {
        byte[] data;
    }

    static class Ref {
        Thread.Picture p;
    }

    static class Context {
        Sequence.Header seq_hdr;
        Frame.Header frame_hdr;
        Ref[] refs = new Ref[8];
        Tile.Group[] tile;
        int n_tile_data;
    }
}
