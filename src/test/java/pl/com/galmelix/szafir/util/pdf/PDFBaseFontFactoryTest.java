package pl.com.galmelix.szafir.util.pdf;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.BaseFont;

/**
 * The PDF reports take their fonts from the font files that the factory finds in the program's
 * folders (default.ttf lies among the program's resources).
 */
class PDFBaseFontFactoryTest {

    @Test
    void aFontAskedForAtOnceIsTheFoundFileNotTheFallback() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());

        // The font is asked for straight after user.home is set, with no earlier lookup in this
        // JVM.
        BaseFont font = PDFBaseFontFactory.getInstance().getBaseFont(PDFFont.Default);

        // A Helvetica name would mean the fallback font came back instead of a font file found in
        // the folders.
        assertNotEquals(BaseFont.HELVETICA, font.getPostscriptFontName());
    }
}
