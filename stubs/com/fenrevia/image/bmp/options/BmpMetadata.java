package com.fenrevia.image.bmp.options;

/*
 * Stand-in for the JDeli image library's BmpMetadata (outside code, not served by any registry):
 * metadata read from a BMP_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class BmpMetadata extends Metadata {

    public BmpMetadata() {
        type = ImageFormat.BMP_IMAGE;
    }
}
