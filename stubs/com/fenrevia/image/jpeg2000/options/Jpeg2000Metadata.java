package com.fenrevia.image.jpeg2000.options;

/*
 * Stand-in for the JDeli image library's Jpeg2000Metadata (outside code, not served by any registry):
 * metadata read from a JPEG2000_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class Jpeg2000Metadata extends Metadata {

    public Jpeg2000Metadata() {
        type = ImageFormat.JPEG2000_IMAGE;
    }
}
