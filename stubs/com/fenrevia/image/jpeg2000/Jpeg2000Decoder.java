package com.fenrevia.image.jpeg2000;

/*
 * Stand-in for the JDeli image library's Jpeg2000Decoder (outside code, not served by any registry):
 * reads JPEG2000 through javax.imageio (jai-imageio).
 */
import com.fenrevia.image.ImageIOCodec;

public class Jpeg2000Decoder extends ImageIOCodec {

    public Jpeg2000Decoder() {
        super("jpeg2000");
    }
}
