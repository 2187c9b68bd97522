package com.fenrevia.image.process;

/*
 * Stand-in for the JDeli image library's ImageProcessingOps (outside code, not served by any registry):
 * the processing operations applied to an image on conversion;
 * JDeli only applies them, and none are offered here, so applying hands the image back as it is.
 */
import java.awt.image.BufferedImage;

public class ImageProcessingOps {

    public BufferedImage apply(final BufferedImage image) {
        return image;
    }
}
