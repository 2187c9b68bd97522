/*
 * Stand-in for the DPI helper of JPedal (not served by any registry) that PdfDecoder.getDPIFactory()
 * gives: the resolution pages are laid out at. PDF units are 1/72 inch and a page shown at scaling
 * 1 has one pixel per unit, so it is 72.
 */
package org.jpedal.display;

public class DPIFactory {

    private int dpi = 72;

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
