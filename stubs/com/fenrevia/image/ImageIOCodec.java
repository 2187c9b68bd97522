package com.fenrevia.image;

/*
 * Stand-in for the JDeli image library's codecs (outside code, not served by any registry):
 * the shared hand-on to the JDK's javax.imageio (and jai-imageio for JPEG 2000)
 * used by the per-format decoder and encoder stand-ins.
 */
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public abstract class ImageIOCodec extends JDeliImage implements Decoder, Encoder {

    private final String formatName;

    protected ImageIOCodec(final String formatName) {
        this.formatName = formatName;
    }

    private <T> T withReader(final byte[] data, final ReaderCall<T> call) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new IOException("No " + formatName + " reader for this data");
            }
            final ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                return call.apply(reader);
            } finally {
                reader.dispose();
            }
        }
    }

    private interface ReaderCall<T> {
        T apply(ImageReader reader) throws IOException;
    }

    @Override
    public BufferedImage read(final byte[] data) throws Exception {
        return withReader(data, r -> r.read(0));
    }

    @Override
    public BufferedImage read(final File file) throws Exception {
        return read(Files.readAllBytes(file.toPath()));
    }

    @Override
    public Rectangle readDimension(final byte[] data) throws Exception {
        return withReader(data, r -> new Rectangle(r.getWidth(0), r.getHeight(0)));
    }

    @Override
    public Rectangle readDimension(final File file) throws Exception {
        return readDimension(Files.readAllBytes(file.toPath()));
    }

    @Override
    public int getImageCount(final byte[] data) throws Exception {
        return withReader(data, r -> r.getNumImages(true));
    }

    @Override
    public BufferedImage readImageAt(final int index, final byte[] data) throws Exception {
        return withReader(data, r -> r.read(index));
    }

    /** Image types the format's writer takes; others are redrawn as RGB first. */
    protected BufferedImage prepare(final BufferedImage image) {
        return image;
    }

    /** Writer parameters from the encoder options; null for the writer's defaults. */
    protected void configure(final ImageWriteParam param) {
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws Exception {
        final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(formatName);
        if (!writers.hasNext()) {
            throw new IOException("The format " + formatName + " is not supported here for writing");
        }
        final ImageWriter writer = writers.next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(outputStream)) {
            writer.setOutput(out);
            final ImageWriteParam param = writer.getDefaultWriteParam();
            configure(param);
            writer.write(null, new IIOImage(prepare(image), null, null), param);
        } finally {
            writer.dispose();
        }
    }

    /** Redraws an image as TYPE_INT_RGB (for writers that take no alpha). */
    protected static BufferedImage toRgb(final BufferedImage image) {
        if (image.getType() == BufferedImage.TYPE_INT_RGB) {
            return image;
        }
        final BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
        return rgb;
    }
}
