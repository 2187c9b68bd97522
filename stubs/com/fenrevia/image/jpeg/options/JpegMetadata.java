package com.fenrevia.image.jpeg.options;

/*
 * Stand-in for the JDeli image library's JpegMetadata (outside code, not served by any registry):
 * metadata read from a JPEG_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class JpegMetadata extends Metadata {

    public JpegMetadata() {
        type = ImageFormat.JPEG_IMAGE;
    }
}
