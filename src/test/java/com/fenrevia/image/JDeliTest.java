/*
 * Checks JDeli's convert, read, write and readDimension, and ImageTypeFinder's format detection,
 * on small images built in memory. Each test writes its files under the JUnit temporary directory.
 */
package com.fenrevia.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JDeliTest {

    @TempDir
    Path dir;

    /**
     * Draws a 37 by 21 image with columns 0 to 19 red and 20 to 36 blue, so a pixel's colour shows
     * which side it came from, then saves it as in.png.
     */
    private File drawPng() throws IOException {
        BufferedImage image = new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 21);
        g.setColor(Color.BLUE);
        g.fillRect(20, 0, 17, 21);
        g.dispose();
        File png = dir.resolve("in.png").toFile();
        ImageIO.write(image, "png", png);
        return png;
    }

    @Test
    void convertsPngToJpegAndBmpAndTellsEachFormat() throws Exception {
        File png = drawPng();
        assertEquals(ImageFormat.PNG_IMAGE, ImageTypeFinder.getImageType(Files.readAllBytes(png.toPath())));
        // Converts the same PNG once for each extension; the file name alone picks the output
        // format.
        for (String ext : new String[] {"jpg", "bmp"}) {
            File out = dir.resolve("out." + ext).toFile();
            JDeli.convert(png, out);
            byte[] bytes = Files.readAllBytes(out.toPath());
            assertEquals(ext.equals("jpg") ? ImageFormat.JPEG_IMAGE : ImageFormat.BMP_IMAGE, ImageTypeFinder.getImageType(bytes));
            BufferedImage back = JDeli.read(out);
            assertEquals(37, back.getWidth());
            assertEquals(21, back.getHeight());
            // Both the decoded image and readDimension on the raw bytes must report the 37 by 21
            // size, with the rectangle anchored at 0,0.
            assertEquals(new Rectangle(0, 0, 37, 21), JDeli.readDimension(bytes));
        }
        // the two-colour image goes through BmpEncoder's indexed path: colours survive
        BufferedImage bmp = ImageIO.read(dir.resolve("out.bmp").toFile());
        // x 3 falls in the red band (below 20) and x 30 in the blue one.
        assertEquals(Color.RED.getRGB(), bmp.getRGB(3, 3));
        assertEquals(Color.BLUE.getRGB(), bmp.getRGB(30, 3));
    }

    @Test
    void rejectsAnOutputPathWithoutAKnownExtensionAndAnUnwritableFormat() throws Exception {
        File png = drawPng();
        assertThrows(IOException.class, () -> JDeli.convert(png, dir.resolve("out.xyz").toFile()));
        assertThrows(IOException.class, () -> JDeli.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jxl"));
    }

    @Test
    void readsTheDimensionFromAStreamThatArrivesInParts() throws Exception {
        byte[] bytes = Files.readAllBytes(drawPng().toPath());
        // The first part holds only 10 bytes, fewer than a PNG needs before its width and height,
        // so readDimension must keep reading into the second part.
        SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 10),
                new ByteArrayInputStream(bytes, 10, bytes.length - 10));
        assertEquals(new Rectangle(0, 0, 37, 21), JDeli.readDimension(in));
    }

    @Test
    void tellsAGifOfTwoFramesAsAnimated() {
        byte[] frame = {0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0};
        // Length 13 + 6 + 2 * 15 + 1 = 50: the two frame copies land at offsets 19 and 34, and the
        // last byte at 49.
        byte[] gif = new byte[13 + 6 + 2 * frame.length + 1];
        System.arraycopy("GIF89a".getBytes(), 0, gif, 0, 6);
        gif[6] = 1;
        gif[8] = 1;
        gif[10] = (byte) 0x80;
        System.arraycopy(frame, 0, gif, 19, frame.length);
        System.arraycopy(frame, 0, gif, 19 + frame.length, frame.length);
        gif[gif.length - 1] = 0x3B;
        assertEquals(ImageFormat.ANIMATED_GIF, ImageTypeFinder.getImageType(gif));
    }

    @Test
    void writesBlackAndRedOfAnIntBgrImageToBmp() throws Exception {
        // A new image starts all zero, so columns 0 to 3 stay black while the fill turns columns 4
        // to 7 red.
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_BGR);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(4, 0, 4, 4);
        g.dispose();
        File bmp = dir.resolve("bgr.bmp").toFile();
        Files.write(bmp.toPath(), JDeli.write(image, "bmp"));
        BufferedImage back = ImageIO.read(bmp);
        assertEquals(Color.BLACK.getRGB(), back.getRGB(1, 0));
        assertEquals(Color.RED.getRGB(), back.getRGB(6, 1));
    }
}
