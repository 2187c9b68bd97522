/*
 * Displays a PDF one page at a time through a PDFGfxDecoder placed in a scroll pane, with
 * previous/next buttons and a page counter below. Each page change, open and resize goes through
 * showPage. showPage rescales the page to the viewport width, decodes it and refreshes the
 * navigation state. The signature symbol description enters the decoder through setGfxInfo.
 * getGfxInfoResult then reads the decoder's current description, while getGfxInfo returns the
 * value originally supplied.
 */
package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.viewer.AbstractViewer;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxDecoder.GfxMode;

/**
 * Podgląd dokumentu PDF strona po stronie (dopasowany do szerokości panelu) z obsługą symbolu
 * graficznego podpisu ({@link PDFGfxDecoder}): jego pokazywaniem i, w trybie edycji,
 * umieszczaniem na stronie.
 */
public class PDFGfxViewer extends AbstractViewer {

    private static final Logger logger = Logger.getLogger(PDFGfxViewer.class.getName());
    /** Margines wokół strony (piksele). */
    private static final int INSET = 10;

    private final PDFGfxDecoder decoder = new PDFGfxDecoder();
    private final JScrollPane scrollPane = new JScrollPane(decoder);
    private final JLabel pageLabel = new JLabel();
    private final JButton previousButton = new JButton();
    private final JButton nextButton = new JButton();

    private PDFGfxInfo gfxInfo = null;
    private int pageNumber = 1;

    public PDFGfxViewer(boolean smallMode) {
        super(smallMode);
        setLayout(new BorderLayout());
        // The same inset is subtracted twice in getFitScaling, so the two must stay in step.
        decoder.setInset(INSET, INSET);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        add(scrollPane, BorderLayout.CENTER);

        previousButton.setIcon(ResourceManager.getImageByRelativePath("icon-left16.png"));
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // setPageNumber ignores out-of-range targets, so a click past the first or last
                // page changes nothing.
                setPageNumber(pageNumber - 1);
            }
        });
        nextButton.setIcon(ResourceManager.getImageByRelativePath("icon-right16.png"));
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setPageNumber(pageNumber + 1);
            }
        });
        JPanel navigation = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
        navigation.add(previousButton);
        navigation.add(pageLabel);
        navigation.add(nextButton);
        add(navigation, BorderLayout.SOUTH);
    }

    @Override
    public void open(File file) throws Exception {
        decoder.openPdfFile(file.getAbsolutePath());
        // Opening always restarts at page 1. Unlike setPageNumber, rendering errors here propagate
        // to the caller.
        pageNumber = 1;
        showPage();
    }

    public boolean isOpen() {
        return decoder.isOpen();
    }

    public PDFGfxDecoder getPDFDecoder() {
        return decoder;
    }

    /**
     * Pokazuje stronę o podanym numerze (liczonym od 1); numer spoza dokumentu jest pomijany.
     */
    public void setPageNumber(int pageNumber) {
        // Needs an open document and a 1-based number within the page count; otherwise pageNumber
        // stays as it was.
        if (decoder.isOpen() && pageNumber >= 1 && pageNumber <= decoder.getPageCount()) {
            this.pageNumber = pageNumber;
            try {
                showPage();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z wyświetleniem strony " + pageNumber, ex);
            }
        }
    }

    private void showPage() throws Exception {
        // Scaling is set before decodePage so the page is rendered at the new size.
        decoder.setPageParameters(getFitScaling(), pageNumber);
        decoder.decodePage(pageNumber);
        pageLabel.setText(pageNumber + " / " + decoder.getPageCount());
        previousButton.setEnabled(pageNumber > 1);
        nextButton.setEnabled(pageNumber < decoder.getPageCount());
        decoder.repaint();
    }

    /**
     * Skala, przy której strona mieści się w szerokości widoku.
     */
    private float getFitScaling() {
        int cropWidth = decoder.getPdfPageData().getCropBoxWidth(pageNumber);
        // A 640 px viewport with a 16 px scroll bar gives 640 - 20 - 16 = 604. A 595-unit crop box
        // then yields a scale of about 1.015.
        int viewWidth = scrollPane.getViewport().getWidth() - 2 * INSET - scrollPane.getVerticalScrollBar().getWidth();
        if (cropWidth <= 0 || viewWidth <= 0) {
            // Before layout the viewport width is 0, so natural size is used. The computed scale
            // never exceeds 2.
            return 1f;
        }
        return Math.min(2f, (float) viewWidth / cropWidth);
    }

    public void setGfxMode(GfxMode gfxMode) {
        decoder.setGfxMode(gfxMode);
    }

    /**
     * Opis symbolu graficznego do pokazania na dokumencie (<code>null</code> - bez symbolu).
     */
    public void setGfxInfo(PDFGfxInfo gfxInfo) {
        this.gfxInfo = gfxInfo;
        decoder.setGfxInfo(gfxInfo);
        // The jump happens only when a document is already open and the page exists; otherwise the
        // stored description is still passed on.
        if (gfxInfo != null && gfxInfo.getPageNumber() > 0) {
            setPageNumber(gfxInfo.getPageNumber());
        }
    }

    /**
     * Opis symbolu przekazany do podglądu.
     */
    public PDFGfxInfo getGfxInfo() {
        return gfxInfo;
    }

    /**
     * Opis symbolu po zmianach użytkownika (położenie i rozmiar na stronie).
     */
    public PDFGfxInfo getGfxInfoResult() {
        // Returns the decoder's current description, which reflects the user's moves and resizing,
        // unlike getGfxInfo.
        return decoder.getGfxInfo();
    }

    public void setGfxImage(BufferedImage image, String imageFilePath) {
        decoder.setImage(image, imageFilePath);
    }

    @Override
    public void close() {
        if (decoder.isOpen()) {
            decoder.closePdfFile();
        }
    }

    @Override
    public void resize() {
        if (decoder.isOpen()) {
            try {
                // Running showPage again recomputes the fit scaling for the new panel width.
                showPage();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z wyświetleniem strony " + pageNumber, ex);
            }
        }
    }
}
