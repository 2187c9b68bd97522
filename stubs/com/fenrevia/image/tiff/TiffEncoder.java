/*
 * Encodes TIFF through the javax.imageio writer, setting explicit compression only when the
 * options name a format; append reads all existing pages into memory, deletes the file and
 * rewrites them plus the new one as one sequence.
 */
package com.fenrevia.image.tiff;

/*
 * Stand-in for the JDeli image library's TiffEncoder (outside code, not served by any registry):
 * writes TIFF through javax.imageio; append adds a page to a TIFF file.
 */
import com.fenrevia.image.ImageIOCodec;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class TiffEncoder extends ImageIOCodec {

    private final TiffEncoderOptions options;

    public TiffEncoder() {
        this(new TiffEncoderOptions());
    }

    public TiffEncoder(final TiffEncoderOptions options) {
        super("tiff");
        this.options = options;
    }

    @Override
    protected void configure(final ImageWriteParam param) {
        if (options != null && options.getCompressionFormat() != null) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(options.getCompressionFormat().getImageioName());
        }
    }

    /** Adds the image as a new last page of the TIFF file at path (made if missing). */
    public void append(final BufferedImage image, final String path) throws IOException {
        final File file = new File(path);
        final List<BufferedImage> pages = new ArrayList<>();
        if (file.length() > 0) {
            try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
                final ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
                reader.setInput(in);
                for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                    pages.add(reader.read(i));
                }
                reader.dispose();
            }
        }
        pages.add(image);
        file.delete();
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            final ImageWriteParam param = writer.getDefaultWriteParam();
            configure(param);
            writer.prepareWriteSequence(null);
            for (BufferedImage page : pages) {
                writer.writeToSequence(new IIOImage(page, null, null), param);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }
}
