package com.fenrevia.image.tiff.options;

/*
 * Stand-in for the JDeli image library's TiffMetadata (outside code, not served by any registry):
 * metadata read from a TIFF_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class TiffMetadata extends Metadata {

    public TiffMetadata() {
        type = ImageFormat.TIFF_IMAGE;
    }
}
