package com.fenrevia.image.tiff;

/*
 * Stand-in for the JDeli image library's TiffDecoder (outside code, not served by any registry):
 * reads TIFF through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;

public class TiffDecoder extends ImageIOCodec {

    public TiffDecoder() {
        super("tiff");
    }
}
