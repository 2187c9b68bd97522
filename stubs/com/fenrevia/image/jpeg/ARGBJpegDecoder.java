package com.fenrevia.image.jpeg;

/*
 * Stand-in for the JDeli image library's ARGBJpegDecoder (outside code, not served by any registry):
 * reads a 4-component (CMYK) JPEG as ARGB: the raster comes from
 * javax.imageio, each CMYK sample is turned into RGB.
 */
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ARGBJpegDecoder {

    public static BufferedImage read(final byte[] data) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            final Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
            final ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                final Raster raster = reader.readRaster(0, null);
                if (raster.getNumBands() != 4) {
                    return reader.read(0);
                }
                final int w = raster.getWidth();
                final int h = raster.getHeight();
                final BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                final int[] px = new int[4];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        raster.getPixel(x, y, px);
                        final int k = px[3];
                        final int r = (255 - px[0]) * (255 - k) / 255;
                        final int g = (255 - px[1]) * (255 - k) / 255;
                        final int b = (255 - px[2]) * (255 - k) / 255;
                        out.setRGB(x, y, 0xff000000 | (r << 16) | (g << 8) | b);
                    }
                }
                return out;
            } finally {
                reader.dispose();
            }
        }
    }
}
