/*
 * Stand-in for org.jpedal.parser.DecoderOptions of JPedal (not served by any registry): display
 * options of a PdfDecoder, as PdfDecoder.getDecoderOptions() gives them. Only the page alignment
 * the project's callers set.
 */
package org.jpedal.parser;

public class DecoderOptions {

    /** The page stands at the left edge of the component, after the inset. */
    public static final int DISPLAY_LEFT_ALIGNED = 1;

    /** The page stands in the middle of the component's width (the default). */
    public static final int DISPLAY_CENTERED = 2;

    private int pageAlignment = DISPLAY_CENTERED;

    public void setPageAlignment(int pageAlignment) {
        this.pageAlignment = pageAlignment;
    }

    public int getPageAlignment() {
        return pageAlignment;
    }
}
