package com.fenrevia.image.gif.options;

/*
 * Stand-in for the JDeli image library's GifMetadata (outside code, not served by any registry):
 * metadata read from a GIF_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class GifMetadata extends Metadata {

    public GifMetadata() {
        type = ImageFormat.GIF_IMAGE;
    }
}
