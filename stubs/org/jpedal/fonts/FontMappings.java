/*
 * Stand-in for org.jpedal.fonts.FontMappings of JPedal (not served by any registry). JPedal's
 * setFontReplacements() maps the standard PDF font names onto fonts installed on the system, for
 * pages whose fonts are not embedded. PDFBox, which renders the pages here, does that mapping
 * itself (its FontMapper looks the fonts up on the system), so there is nothing left to set up.
 */
package org.jpedal.fonts;

public class FontMappings {

    private FontMappings() {
    }

    public static void setFontReplacements() {
        // PDFBox's own FontMapper substitutes fonts that are not embedded.
    }
}
