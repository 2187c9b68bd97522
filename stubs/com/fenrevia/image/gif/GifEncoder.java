package com.fenrevia.image.gif;

/*
 * Stand-in for the JDeli image library's GifEncoder (outside code, not served by any registry):
 * writes GIF through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class GifEncoder extends ImageIOCodec {

    private final EncoderOptions options;

    public GifEncoder(final EncoderOptions options) {
        super("gif");
        this.options = options;
    }
}
