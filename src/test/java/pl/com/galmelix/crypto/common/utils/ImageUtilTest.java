/*
 * Checks that ImageUtil.scaleToFit handles an image whose type is TYPE_CUSTOM. The helper
 * readSixteenBitPng builds such an image and is also used by PDFGfxHelperTest.
 */
package pl.com.galmelix.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageUtilTest {

    /** A 16-bit RGB PNG, which ImageIO reads as an image of type TYPE_CUSTOM. */
    static BufferedImage readSixteenBitPng() throws IOException {
        // The color model is sRGB, with no alpha, opaque, and 16-bit unsigned short components.
        // None of BufferedImage's predefined types has this layout.
        ColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        // The raster is 40x20; its pixels are left at zero.
        BufferedImage image = new BufferedImage(model, model.createCompatibleWritableRaster(40, 20), false, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image goes through PNG and ImageIO.read, so the test scales the image ImageIO itself
        // builds. The type assertion checks that it really is TYPE_CUSTOM.
        ImageIO.write(image, "png", png);
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        assertEquals(BufferedImage.TYPE_CUSTOM, read.getType());
        return read;
    }

    @Test
    void anImageOfCustomTypeIsScaled() throws IOException {
        // Fitting 40x20 into 20x20 scales by min(20/40, 20/20) = 0.5, which gives 20x10 and keeps
        // the 2:1 ratio.
        BufferedImage scaled = ImageUtil.scaleToFit(readSixteenBitPng(), new Dimension(20, 20));
        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
    }
}
