/*
 * Stand-in for org.jpedal.objects.PdfPageData of JPedal (not served by any registry): the sizes of
 * the pages of an open PDF (media box, crop box, in PDF units, rounded) and their rotation, pages
 * counted from 1. Read from the document by PDFBox when PdfDecoder opens it.
 */
package org.jpedal.objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfPageData {

    private final PDRectangle[] mediaBoxes;
    private final PDRectangle[] cropBoxes;
    private final int[] rotations;

    /** The page data of no document: no pages. */
    public PdfPageData() {
        this.mediaBoxes = new PDRectangle[0];
        this.cropBoxes = new PDRectangle[0];
        this.rotations = new int[0];
    }

    public PdfPageData(PDDocument document) {
        int count = document.getNumberOfPages();
        this.mediaBoxes = new PDRectangle[count];
        this.cropBoxes = new PDRectangle[count];
        this.rotations = new int[count];
        for (int i = 0; i < count; i++) {
            PDPage page = document.getPage(i);
            mediaBoxes[i] = page.getMediaBox();
            cropBoxes[i] = page.getCropBox();
            rotations[i] = page.getRotation();
        }
    }

    public int getPageCount() {
        return rotations.length;
    }

    public int getRotation(int page) {
        return rotations[page - 1];
    }

    public int getMediaBoxX(int page) {
        return Math.round(mediaBoxes[page - 1].getLowerLeftX());
    }

    public int getMediaBoxY(int page) {
        return Math.round(mediaBoxes[page - 1].getLowerLeftY());
    }

    public int getMediaBoxWidth(int page) {
        return Math.round(mediaBoxes[page - 1].getWidth());
    }

    public int getMediaBoxHeight(int page) {
        return Math.round(mediaBoxes[page - 1].getHeight());
    }

    public int getCropBoxY(int page) {
        return Math.round(cropBoxes[page - 1].getLowerLeftY());
    }

    public int getCropBoxWidth(int page) {
        return Math.round(cropBoxes[page - 1].getWidth());
    }

    public int getCropBoxHeight(int page) {
        return Math.round(cropBoxes[page - 1].getHeight());
    }
}
