package com.fenrevia.image.tiff.options;

/*
 * Stand-in for the JDeli image library's TiffEncoderOptions (outside code, not served by any registry):
 * the settings of the TIFF encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class TiffEncoderOptions extends EncoderOptions {

    public TiffEncoderOptions() {
        super(OutputFormat.TIFF);
    }

    private TiffCompressionFormat compressionFormat;

    public TiffCompressionFormat getCompressionFormat() {
        return compressionFormat;
    }

    public void setCompressionFormat(final TiffCompressionFormat compressionFormat) {
        this.compressionFormat = compressionFormat;
    }
}
