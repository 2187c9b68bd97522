package com.fenrevia.image.gif.options;

/*
 * Stand-in for the JDeli image library's GifEncoderOptions (outside code, not served by any registry):
 * the settings of the GIF encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class GifEncoderOptions extends EncoderOptions {

    public GifEncoderOptions() {
        super(OutputFormat.GIF);
    }
}
