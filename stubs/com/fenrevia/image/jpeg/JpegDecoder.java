package com.fenrevia.image.jpeg;

/*
 * Stand-in for the JDeli image library's JpegDecoder (outside code, not served by any registry):
 * reads JPEG through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;

public class JpegDecoder extends ImageIOCodec {

    public JpegDecoder() {
        super("jpeg");
    }
}
