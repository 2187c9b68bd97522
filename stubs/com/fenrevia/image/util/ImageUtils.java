package com.fenrevia.image.util;

/*
 * Stand-in for the JDeli image library's ImageUtils (outside code, not served by any registry):
 * gives a sub-image its own raster so encoders can read its data buffer from 0.
 */
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class ImageUtils {

    public static BufferedImage fixSubBufferedImage(final BufferedImage image) {
        final WritableRaster raster = image.getRaster();
        if (raster.getParent() == null && raster.getSampleModelTranslateX() == 0 && raster.getSampleModelTranslateY() == 0) {
            return image;
        }
        final BufferedImage copy = new BufferedImage(image.getColorModel(), image.getColorModel().createCompatibleWritableRaster(image.getWidth(), image.getHeight()),
                image.isAlphaPremultiplied(), null);
        copy.setData(image.getData());
        return copy;
    }
}
