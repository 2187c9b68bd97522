package com.fenrevia.image.bmp;

/*
 * Stand-in for the JDeli image library's BmpDecoder (outside code, not served by any registry):
 * reads BMP through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;

public class BmpDecoder extends ImageIOCodec {

    public BmpDecoder() {
        super("bmp");
    }
}
