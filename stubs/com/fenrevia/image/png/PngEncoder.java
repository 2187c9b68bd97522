package com.fenrevia.image.png;

/*
 * Stand-in for the JDeli image library's PngEncoder (outside code, not served by any registry):
 * writes PNG through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class PngEncoder extends ImageIOCodec {

    private final EncoderOptions options;

    public PngEncoder(final EncoderOptions options) {
        super("png");
        this.options = options;
    }
}
