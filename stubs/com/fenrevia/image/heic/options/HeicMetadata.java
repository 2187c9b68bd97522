package com.fenrevia.image.heic.options;

/*
 * Stand-in for the JDeli image library's HeicMetadata (outside code, not served by any registry):
 * metadata read from a HEIC_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class HeicMetadata extends Metadata {

    public HeicMetadata() {
        type = ImageFormat.HEIC_IMAGE;
    }
}
