package com.fenrevia.image.jpeg.options;

/*
 * Stand-in for the JDeli image library's JpegEncoderOptions (outside code, not served by any registry):
 * the settings of the JPEG encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class JpegEncoderOptions extends EncoderOptions {

    public JpegEncoderOptions() {
        super(OutputFormat.JPEG);
    }

    /** Quality from 0 to 100; -1 leaves the writer's default. */
    private int quality = -1;

    public int getQuality() {
        return quality;
    }

    public void setQuality(final int quality) {
        this.quality = quality;
    }
}
