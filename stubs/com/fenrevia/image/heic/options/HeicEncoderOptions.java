package com.fenrevia.image.heic.options;

/*
 * Stand-in for the JDeli image library's HeicEncoderOptions (outside code, not served by any registry):
 * the settings of the HEIC encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class HeicEncoderOptions extends EncoderOptions {

    public HeicEncoderOptions() {
        super(OutputFormat.HEIC);
    }
}
