/*
 * Stand-in for org.jpedal.PdfDecoder of JPedal (IDRsolutions' PDF viewer library, not served by
 * any registry): a Swing panel that opens a PDF and shows one decoded page of it at a scaling and rotation,
 * with an inset around the page. Opening, sizing and rendering are handed on to PDFBox
 * (org.apache.pdfbox:pdfbox). Only the members the project's viewers use.
 *
 * Layout as JPedal's: the panel's preferred size is the shown page (scaling x crop box, width and
 * height swapped on pages rotated by 90 or 270 degrees) plus the inset on each side; the page is
 * painted `inset` pixels from the top and, by default, centred in the panel's width.
 */
package org.jpedal;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jpedal.display.DPIFactory;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageData;
import org.jpedal.parser.DecoderOptions;

public class PdfDecoder extends JPanel {

    private static final long serialVersionUID = 1L;

    private transient PDDocument document;
    private transient PDFRenderer renderer;
    private PdfPageData pageData = new PdfPageData();
    private final DecoderOptions decoderOptions = new DecoderOptions();
    private final DPIFactory dpiFactory = new DPIFactory();

    private float scaling = 1f;
    private int pageNumber = 1;
    private int rotation = 0;
    private int lastPageDecoded = 0;
    private int insetW = 0;
    private int insetH = 0;
    private int displayMode = 1;
    private int currentPrintPage = 0;

    /** The last decoded page as rendered, and the page and scaling it was rendered at. */
    private transient BufferedImage pageImage;
    private int imagePage;
    private float imageScaling;
    private int imageRotation;

    public PdfDecoder() {
        super();
        setOpaque(true);
    }

    // ---- opening and closing ----------------------------------------------------------------

    public void openPdfFile(String fileName) throws PdfException {
        closePdfFile();
        try {
            open(Loader.loadPDF(new File(fileName)));
        } catch (IOException e) {
            throw new PdfException("Cannot open PDF file " + fileName + ": " + e.getMessage(), e);
        }
    }

    public void openPdfArray(byte[] data) throws PdfException {
        closePdfFile();
        try {
            open(Loader.loadPDF(data));
        } catch (IOException e) {
            throw new PdfException("Cannot open PDF data: " + e.getMessage(), e);
        }
    }

    private void open(PDDocument doc) {
        this.document = doc;
        this.renderer = new PDFRenderer(doc);
        this.pageData = new PdfPageData(doc);
        this.pageNumber = 1;
        this.lastPageDecoded = 0;
        this.pageImage = null;
    }

    public boolean isOpen() {
        return document != null;
    }

    public void closePdfFile() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                // nothing is left to release
            }
        }
        document = null;
        renderer = null;
        pageData = new PdfPageData();
        pageImage = null;
        lastPageDecoded = 0;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public PdfPageData getPdfPageData() {
        return pageData;
    }

    // ---- decoding and display ---------------------------------------------------------------

    /** Decodes (renders) the page, counted from 1, at the current scaling; it becomes the page shown. */
    public void decodePage(int page) throws Exception {
        if (document == null) {
            throw new PdfException("No PDF is open", null);
        }
        if (page < 1 || page > getPageCount()) {
            throw new PdfException("No page " + page + " in a document of " + getPageCount() + " pages", null);
        }
        pageNumber = page;
        render(page);
        lastPageDecoded = page;
        updateSize();
        repaint();
    }

    /** Sets the scaling (1 = one pixel per PDF unit) and the page number to show. */
    public void setPageParameters(float scaling, int pageNumber) {
        this.scaling = scaling;
        this.pageNumber = pageNumber;
        updateSize();
    }

    /** Sets the scaling, the page number and the rotation (degrees clockwise) the page is shown at. */
    public void setPageParameters(float scaling, int pageNumber, int rotation) {
        this.rotation = rotation;
        setPageParameters(scaling, pageNumber);
    }

    /** Renders the page shown again with the current parameters. */
    public void refreshPage() {
        if (document != null && pageNumber >= 1 && pageNumber <= getPageCount()) {
            try {
                render(pageNumber);
                lastPageDecoded = pageNumber;
            } catch (IOException e) {
                pageImage = null;
            }
            updateSize();
        }
        repaint();
    }

    /** The page rendered as an image at the current scaling, without the inset. */
    public BufferedImage getPageAsImage(int page) throws PdfException {
        if (document == null) {
            throw new PdfException("No PDF is open", null);
        }
        try {
            return renderer.renderImage(page - 1, scaling, ImageType.RGB);
        } catch (IOException e) {
            throw new PdfException("Cannot render page " + page + ": " + e.getMessage(), e);
        }
    }

    private void render(int page) throws IOException {
        pageImage = rotated(renderer.renderImage(page - 1, scaling, ImageType.RGB));
        imagePage = page;
        imageScaling = scaling;
        imageRotation = rotation;
    }

    /** The rendered page turned clockwise by the rotation set with the page parameters. */
    private BufferedImage rotated(BufferedImage image) {
        if (rotation % 360 == 0) {
            return image;
        }
        boolean quarter = rotation % 180 != 0;
        int width = quarter ? image.getHeight() : image.getWidth();
        int height = quarter ? image.getWidth() : image.getHeight();
        BufferedImage turnedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = turnedImage.createGraphics();
        g.rotate(Math.toRadians(rotation), width / 2.0, height / 2.0);
        g.drawImage(image, (width - image.getWidth()) / 2, (height - image.getHeight()) / 2, null);
        g.dispose();
        return turnedImage;
    }

    public float getScaling() {
        return scaling;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getlastPageDecoded() {
        return lastPageDecoded;
    }

    public void setInset(int width, int height) {
        this.insetW = width;
        this.insetH = height;
        updateSize();
    }

    public int getInsetW() {
        return insetW;
    }

    public int getInsetH() {
        return insetH;
    }

    /** Width of the shown page at the current scaling, with the inset on both sides. */
    public int getPDFWidth() {
        return shownPageWidth() + 2 * insetW;
    }

    /** Height of the shown page at the current scaling, with the inset on both sides. */
    public int getPDFHeight() {
        return shownPageHeight() + 2 * insetH;
    }

    private int shownPage() {
        return lastPageDecoded > 0 ? lastPageDecoded : pageNumber;
    }

    private boolean turned(int page) {
        int turn = (((pageData.getRotation(page) + rotation) % 360) + 360) % 360;
        return turn == 90 || turn == 270;
    }

    private int shownPageWidth() {
        int page = shownPage();
        if (page < 1 || page > pageData.getPageCount()) {
            return 0;
        }
        int width = turned(page) ? pageData.getCropBoxHeight(page) : pageData.getCropBoxWidth(page);
        return Math.round(width * scaling);
    }

    private int shownPageHeight() {
        int page = shownPage();
        if (page < 1 || page > pageData.getPageCount()) {
            return 0;
        }
        int height = turned(page) ? pageData.getCropBoxWidth(page) : pageData.getCropBoxHeight(page);
        return Math.round(height * scaling);
    }

    private void updateSize() {
        setPreferredSize(new Dimension(getPDFWidth(), getPDFHeight()));
        revalidate();
    }

    public DecoderOptions getDecoderOptions() {
        return decoderOptions;
    }

    public DPIFactory getDPIFactory() {
        return dpiFactory;
    }

    /** The page-display mode (JPedal's single page, continuous, ...); this stand-in shows one page in every mode. */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** Starts printing again from the first page. */
    public void resetCurrentPrintPage() {
        currentPrintPage = 0;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (document == null || lastPageDecoded < 1) {
            return;
        }
        if (pageImage == null || imagePage != lastPageDecoded || imageScaling != scaling || imageRotation != rotation) {
            try {
                render(lastPageDecoded);
            } catch (IOException e) {
                return;
            }
        }
        int x = insetW;
        if (decoderOptions.getPageAlignment() != DecoderOptions.DISPLAY_LEFT_ALIGNED) {
            x = (getWidth() - getPDFWidth()) / 2 + insetW;
        }
        g.drawImage(pageImage, x, insetH, null);
    }
}
