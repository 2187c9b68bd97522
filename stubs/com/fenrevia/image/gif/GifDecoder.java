package com.fenrevia.image.gif;

/*
 * Stand-in for the JDeli image library's GifDecoder (outside code, not served by any registry):
 * reads GIF through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;

public class GifDecoder extends ImageIOCodec {

    public GifDecoder() {
        super("gif");
    }
}
