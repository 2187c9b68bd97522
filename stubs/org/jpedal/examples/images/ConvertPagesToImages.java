/*
 * Stand-in for org.jpedal.examples.images.ConvertPagesToImages of JPedal (not served by any
 * registry): writes every page of a PDF as an image file into a folder, rendered by PDFBox through
 * the PdfDecoder stand-in. Files are named <PDF name without .pdf>_page_<n>.<format>, the page
 * number padded with zeros to the width of the page count, so names sort in page order.
 */
package org.jpedal.examples.images;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;

public class ConvertPagesToImages {

    private ConvertPagesToImages() {
    }

    /**
     * @param pageScaling 1 renders a page with one pixel per PDF unit (72 dpi)
     */
    public static void writeAllPagesAsImagesToDir(String inputFile, String outputDir, String format, float pageScaling)
            throws PdfException {
        PdfDecoder decoder = new PdfDecoder();
        decoder.openPdfFile(inputFile);
        try {
            decoder.setPageParameters(pageScaling, 1);
            String name = new File(inputFile).getName();
            if (name.toLowerCase().endsWith(".pdf")) {
                name = name.substring(0, name.length() - 4);
            }
            int count = decoder.getPageCount();
            int digits = String.valueOf(count).length();
            File dir = new File(outputDir);
            dir.mkdirs();
            for (int page = 1; page <= count; page++) {
                BufferedImage image = decoder.getPageAsImage(page);
                String number = String.format("%0" + digits + "d", page);
                File out = new File(dir, name + "_page_" + number + "." + format);
                try {
                    if (!ImageIO.write(image, format, out)) {
                        throw new PdfException("No image writer for format " + format, null);
                    }
                } catch (IOException e) {
                    throw new PdfException("Cannot write " + out + ": " + e.getMessage(), e);
                }
            }
        } finally {
            decoder.closePdfFile();
        }
    }
}
