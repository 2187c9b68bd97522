package com.fenrevia.image.jpeg2000.options;

/*
 * Stand-in for the JDeli image library's Jpeg2000EncoderOptions (outside code, not served by any registry):
 * the settings of the JPEG2000 encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class Jpeg2000EncoderOptions extends EncoderOptions {

    public Jpeg2000EncoderOptions() {
        super(OutputFormat.JPEG2000);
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
