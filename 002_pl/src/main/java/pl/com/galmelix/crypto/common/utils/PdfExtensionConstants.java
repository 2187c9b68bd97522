/*
 * Builds one shared PdfDeveloperExtension whose prefix name is decoded from an encoded literal at
 * class load, declared against PDF 1.7 at extension level 5.
 */
package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.pdf.PdfDeveloperExtension;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;

class PdfExtensionConstants extends PdfDeveloperExtension {
    public static final PdfDeveloperExtension extension = new PdfDeveloperExtension(
        new PdfName(decode("")),
        PdfWriter.PDF_VERSION_1_7,
        5);

    private PdfExtensionConstants(PdfName prefix, PdfName baseVersion, int extensionLevel) {
        super(prefix, baseVersion, extensionLevel);
    }

    // XOR-decodes an encoded literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with 24 combined with a value picked by index mod 7, so
            // index 0 uses 24 ^ 66 = 90 and the pattern repeats every seven characters.
            chars[i] =
                    (char) (chars[i] ^ (24 ^ switch (i % 7) {
                        case 0 -> 66;
                        case 1 -> 93;
                        case 2 -> 11;
                        case 3 -> 5;
                        case 4 -> 123;
                        case 5 -> 39;
                        default -> 26;
                    }));
        }
        return new String(chars).intern();
    }
}
