package com.fenrevia.image.webp.options;

/*
 * Stand-in for the JDeli image library's WebpEncoderOptions (outside code, not served by any registry):
 * the settings of the WEBP encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class WebpEncoderOptions extends EncoderOptions {

    public WebpEncoderOptions() {
        super(OutputFormat.WEBP);
    }

    /** Quality from 0 to 100; -1 leaves the writer's default. */
    private int quality = -1;

    public int getQuality() {
        return quality;
    }

    public void setQuality(final int quality) {
        this.quality = quality;
    }

    private WebpCompressionFormat compressionFormat;

    public WebpCompressionFormat getCompressionFormat() {
        return compressionFormat;
    }

    public void setCompressionFormat(final WebpCompressionFormat compressionFormat) {
        this.compressionFormat = compressionFormat;
    }
}
