package pl.com.galmelix.szafir.util.pdf;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

/**
 * Czcionki dokumentów PDF programu (raporty, wydruki) zbudowane na czcionkach bazowych
 * z {@link PDFBaseFontFactory}.
 */
public class PDFFontFactory {

    private static final Logger logger = Logger.getLogger(PDFFontFactory.class.getName());

    private PDFFontFactory() {
    }

    public static Font getFont(PDFFont font, float size) {
        return getFont(font, size, Color.BLACK);
    }

    /**
     * Czcionka o podanym rozmiarze i kolorze. Gdy czcionki bazowej nie da się utworzyć, użyta
     * zostaje Helvetica (Cp1250).
     */
    public static Font getFont(PDFFont font, float size, Color color) {
        // A base font that cannot be created falls back to Helvetica with Cp1250. If even that
        // fails, a built-in Helvetica Font without a BaseFont is returned. Every failure is logged
        // and none is thrown.
        BaseFont baseFont = null;
        try {
            baseFont = PDFBaseFontFactory.getInstance().getBaseFont(font);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z czcionką " + font, ex);
        }
        if (baseFont == null) {
            try {
                baseFont = BaseFont.createFont(BaseFont.HELVETICA, "Cp1250", false);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z czcionką Helvetica", ex);
                return new Font(Font.HELVETICA, size, Font.NORMAL, color);
            }
        }
        // A new Font object is created on every call.
        return new Font(baseFont, size, Font.NORMAL, color);
    }
}
