package com.fenrevia.image.png;

/*
 * Stand-in for the JDeli image library's PngDecoder (outside code, not served by any registry):
 * reads PNG through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;

public class PngDecoder extends ImageIOCodec {

    public PngDecoder() {
        super("png");
    }
}
