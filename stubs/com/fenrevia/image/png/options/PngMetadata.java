package com.fenrevia.image.png.options;

/*
 * Stand-in for the JDeli image library's PngMetadata (outside code, not served by any registry):
 * metadata read from a PNG_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class PngMetadata extends Metadata {

    public PngMetadata() {
        type = ImageFormat.PNG_IMAGE;
    }
}
