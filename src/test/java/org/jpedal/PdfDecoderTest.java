package org.jpedal;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.jpedal.examples.images.ConvertPagesToImages;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfDecoderTest {

    @TempDir
    Path dir;

    /** A two-page PDF, 200 x 100 units; page 1 has a black square at (20..60, 20..60) from its lower left. */
    private File pdf() throws Exception {
        File file = dir.resolve("doc.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.setNonStrokingColor(Color.BLACK);
                content.addRect(20, 20, 40, 40);
                content.fill();
            }
            doc.addPage(new PDPage(new PDRectangle(200, 100)));
            doc.save(file);
        }
        return file;
    }

    @Test
    void rendersPageOneAtTheScalingInsideTheInset() throws Exception {
        PdfDecoder decoder = new PdfDecoder();
        decoder.openPdfFile(pdf().getPath());
        decoder.setInset(10, 10);
        decoder.setPageParameters(2f, 1);
        decoder.decodePage(1);

        assertEquals(2, decoder.getPageCount());
        assertEquals(200, decoder.getPdfPageData().getMediaBoxWidth(1));
        assertEquals(420, decoder.getPDFWidth());
        assertEquals(220, decoder.getPDFHeight());

        decoder.setSize(decoder.getPreferredSize());
        BufferedImage shown = new BufferedImage(420, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shown.createGraphics();
        decoder.paint(g);
        g.dispose();
        // square: x 20..60 -> 10 + 40..120; y (from the top) 100-60..100-20 -> 10 + 80..160
        assertEquals(Color.BLACK.getRGB(), shown.getRGB(10 + 80, 10 + 120));
        assertEquals(Color.WHITE.getRGB(), shown.getRGB(10 + 300, 10 + 120));
        decoder.closePdfFile();
        assertEquals(false, decoder.isOpen());
    }

    @Test
    void convertWritesEveryPageAsAnImageNamedInPageOrder() throws Exception {
        File out = dir.resolve("pages").toFile();
        ConvertPagesToImages.writeAllPagesAsImagesToDir(pdf().getPath(), out.getPath(), "jpg", 0.5f);
        String[] names = out.list();
        Arrays.sort(names);
        assertEquals("doc_page_1.jpg,doc_page_2.jpg", String.join(",", names));
        assertTrue(ImageIO.read(new File(out, names[0])).getWidth() == 100);
    }
}
