/*
 * Builds small PDFs with PDFBox in a temporary folder and opens them in a PDFGfxViewer laid out in
 * an unshown 360 by 300 frame, then inspects its PDFGfxDecoder. The first test paints the decoder
 * into an image and checks that a filled square lands where the scaling predicts and is gone on
 * the blank second page. The second test feeds press, drag and release events in EDIT mode and
 * checks the symbol area that results, in page units. The two helpers open the viewer and render
 * what the decoder shows.
 */
package pl.com.galmelix.szafir.util.viewer.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxDecoder.GfxMode;
import pl.com.galmelix.util.RectangleWrapper;

/** The PDF viewer the signature-placement panel shows: a document opened, its page fitted to the view's width. */
class PDFGfxViewerTest {

    @TempDir
    Path dir;

    @Test
    void showsAPdfPageFittedToTheViewAndTurnsThePage() throws Exception {
        // two pages of 200 x 100 units; page 1 black from (20, 20) to (60, 60), counted from its lower left
        File pdf = dir.resolve("doc.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            // PDRectangle(200, 100) makes the page 200 units wide and 100 tall.
            PDPage page = new PDPage(new PDRectangle(200, 100));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.setNonStrokingColor(Color.BLACK);
                // addRect takes the lower-left corner, then width and height, so the square covers
                // 20 to 60 on both axes.
                content.addRect(20, 20, 40, 40);
                content.fill();
            }
            doc.addPage(new PDPage(new PDRectangle(200, 100)));
            doc.save(pdf);
        }
        // laid out in a window as the placement panel is, not shown
        JFrame frame = new JFrame();
        PDFGfxViewer viewer = open(pdf, frame);

        PDFGfxDecoder decoder = viewer.getPDFDecoder();
        float scaling = decoder.getScaling();
        // A 200-unit page fitted to a 360-pixel view must be scaled up, and its width must not
        // exceed the view.
        assertTrue(scaling > 1 && decoder.getPDFWidth() <= 360, "scaling " + scaling);
        // the middle of the square, (40, 40) on the page, below the 10-pixel inset
        int x = 10 + Math.round(40 * scaling);
        // PDF y grows upwards while image y grows downwards, so the square's centre at page y 40
        // lies 100 - 40 = 60 units from the top; with a scaling of 1.7 that gives x = 10 + 68 = 78
        // and y = 10 + 102 = 112.
        int y = 10 + Math.round(60 * scaling);
        assertEquals(Color.BLACK.getRGB(), shown(decoder).getRGB(x, y));

        viewer.setPageNumber(2);
        assertEquals(2, decoder.getPageNumber());
        // Page 2 has no content, so the same pixel is now white.
        assertEquals(Color.WHITE.getRGB(), shown(decoder).getRGB(x, y));
        viewer.close();
        frame.dispose();
    }

    @Test
    void dragOnAFreshEditorDrawsTheSymbolArea() throws Exception {
        File pdf = dir.resolve("page.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(new PDRectangle(400, 300)));
            doc.save(pdf);
        }
        JFrame frame = new JFrame();
        PDFGfxViewer viewer = open(pdf, frame);
        // In EDIT mode the decoder treats a mouse drag as drawing the symbol area.
        viewer.setGfxMode(GfxMode.EDIT);

        // no symbol yet: the user drags a 250 x 100 pixel rectangle on the page
        PDFGfxDecoder decoder = viewer.getPDFDecoder();
        // The events go straight to the decoder through dispatchEvent, so no shown window is
        // needed; pressing at (20, 20) and releasing at (270, 120) spans 250 by 100 pixels.
        decoder.dispatchEvent(new MouseEvent(decoder, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, 20, 1, false, MouseEvent.BUTTON1));
        decoder.dispatchEvent(new MouseEvent(decoder, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 270, 120, 0, false, MouseEvent.NOBUTTON));
        decoder.dispatchEvent(new MouseEvent(decoder, MouseEvent.MOUSE_RELEASED, 0, 0, 270, 120, 1, false, MouseEvent.BUTTON1));

        RectangleWrapper area = viewer.getGfxInfoResult().getGfxArea();
        assertNotNull(area);
        // Dividing by the scaling turns pixels into page units, with 1 unit of tolerance for
        // rounding; at a scaling of 0.9 the width would be about 277.8 units.
        assertEquals(250 / decoder.getScaling(), area.getWidth(), 1);
        assertEquals(100 / decoder.getScaling(), area.getHeight(), 1);
        viewer.close();
        frame.dispose();
    }

    private static PDFGfxViewer open(File pdf, JFrame frame) throws Exception {
        PDFGfxViewer viewer = new PDFGfxViewer(false);
        // The preferred size followed by pack gives the viewer its 360 by 300 size before open, so
        // the page has a width to be fitted to.
        viewer.setPreferredSize(new Dimension(360, 300));
        frame.add(viewer);
        frame.pack();
        viewer.open(pdf);
        // The frame is laid out again after open has filled the viewer.
        frame.validate();
        return viewer;
    }

    private static BufferedImage shown(PDFGfxDecoder decoder) {
        // The image takes the decoder's current size, and TYPE_INT_RGB has no alpha, so getRGB
        // compares directly with opaque colours.
        BufferedImage image = new BufferedImage(decoder.getWidth(), decoder.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        decoder.paint(g);
        // Graphics obtained from createGraphics are released here once painting is done.
        g.dispose();
        return image;
    }
}
