package com.fenrevia.image.webp.options;

/*
 * Stand-in for the JDeli image library's WebpMetadata (outside code, not served by any registry):
 * metadata read from a WEBP_IMAGE source.
 */
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

public class WebpMetadata extends Metadata {

    public WebpMetadata() {
        type = ImageFormat.WEBP_IMAGE;
    }
}
