package com.fenrevia.image;

/*
 * Stand-in for the JDeli image library's Encoder (outside code, not served by any registry):
 * what JDeli asks of an encoder.
 */
import java.awt.image.BufferedImage;
import java.io.OutputStream;

public interface Encoder {

    void write(BufferedImage image, OutputStream outputStream) throws Exception;
}
