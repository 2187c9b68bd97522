package com.fenrevia.image.jpegXL.data;

/*
 * Stand-in for the JDeli image library's JPEG XL code stream decoder (StreamXL) (outside code, not served by any registry):
 * no served package decodes JPEG XL, so decoding says it is not supported here.
 */
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class StreamXL {

    public StreamXL(final InputStream in) {
    }

    public StreamXL decode() throws IOException {
        throw new IOException("JPEG XL decoding is not supported here");
    }

    public BufferedImage asBufferedImage() throws IOException {
        throw new IOException("JPEG XL decoding is not supported here");
    }
}
