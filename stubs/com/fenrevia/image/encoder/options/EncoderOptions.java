package com.fenrevia.image.encoder.options;

/*
 * Stand-in for the JDeli image library's EncoderOptions (outside code, not served by any registry):
 * the output format (and settings, in subclasses) of an encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;

public abstract class EncoderOptions {

    private final OutputFormat outputFormat;

    protected EncoderOptions(final OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public OutputFormat getOutputFormat() {
        return outputFormat;
    }
}
