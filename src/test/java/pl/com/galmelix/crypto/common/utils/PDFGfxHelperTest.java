/*
 * Passes the same 16-bit TYPE_CUSTOM image to PDFGfxHelper.scaleImage. Fitting 40x20 into 20x20
 * must give 20x10, the same result ImageUtil gives.
 */
package pl.com.galmelix.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class PDFGfxHelperTest {

    @Test
    void anImageOfCustomTypeIsScaled() throws IOException {
        BufferedImage scaled = PDFGfxHelper.scaleImage(ImageUtilTest.readSixteenBitPng(), new Dimension(20, 20));
        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
    }
}
