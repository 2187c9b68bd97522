/*
 * Builds a PDFBox document with one page per image, each page sized to the image in points and
 * holding the image losslessly; the options passed to the constructor are ignored.
 */
package com.fenrevia.image.pdf;

/*
 * Stand-in for the JDeli image library's PdfEncoder (outside code, not served by any registry):
 * writes images as PDF pages, one page an image, through PDFBox.
 */
import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.encoder.options.EncoderOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class PdfEncoder extends JDeliImage implements Encoder {

    public PdfEncoder() {
    }

    public PdfEncoder(final EncoderOptions options) {
    }

    private static void addPage(final PDDocument doc, final BufferedImage image) throws IOException {
        final PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
        doc.addPage(page);
        final PDImageXObject xobject = LosslessFactory.createFromImage(doc, image);
        try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
            content.drawImage(xobject, 0, 0, image.getWidth(), image.getHeight());
        }
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            addPage(doc, image);
            doc.save(outputStream);
        }
    }

    /** Writes every frame of the image file (e.g. a multi-page TIFF) as one page each. */
    public void write(final File inputFile, final File outputFile) throws IOException {
        try (PDDocument doc = new PDDocument(); ImageInputStream in = ImageIO.createImageInputStream(inputFile)) {
            final ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                addPage(doc, reader.read(i));
            }
            reader.dispose();
            doc.save(outputFile);
        }
    }
}
