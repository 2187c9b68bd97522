package com.fenrevia.image.jpegXL.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

/**
 * JPEG XL metadata class Contains any metadata read from the original image
 */
public class JpegxlMetadata extends Metadata {

    /**
     * Tags metadata read from a JPEG XL source with the JPEGXL_IMAGE format.
     */
    public JpegxlMetadata() {
        type = ImageFormat.JPEGXL_IMAGE;
    }

}
