package com.fenrevia.image.png.options;

/*
 * Stand-in for the JDeli image library's PngEncoderOptions (outside code, not served by any registry):
 * the settings of the PNG encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class PngEncoderOptions extends EncoderOptions {

    public PngEncoderOptions() {
        super(OutputFormat.PNG);
    }

    private PngCompressionFormat compressionFormat;

    public PngCompressionFormat getCompressionFormat() {
        return compressionFormat;
    }

    public void setCompressionFormat(final PngCompressionFormat compressionFormat) {
        this.compressionFormat = compressionFormat;
    }
}
