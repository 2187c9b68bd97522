package com.fenrevia.image.bmp.options;

/*
 * Stand-in for the JDeli image library's BmpEncoderOptions (outside code, not served by any registry):
 * the settings of the BMP encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class BmpEncoderOptions extends EncoderOptions {

    public BmpEncoderOptions() {
        super(OutputFormat.BMP);
    }
}
