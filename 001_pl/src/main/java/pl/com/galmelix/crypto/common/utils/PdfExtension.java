/*
 * Builds one shared PDF 1.7 developer extension at level 5, recovering its name at class load by
 * undoing a position-keyed XOR.
 */
package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.pdf.PdfDeveloperExtension;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;

class PdfExtension
{
	public static final PdfDeveloperExtension extension;

	static {
		// the name is stored XOR-encoded
		char[] text = "".toCharArray();
		int i = 0;
		// The length guard keeps the do-while from reading text[0] when there are no characters.
		if (text.length > 0) do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 79;
				break;
			case 1:
				mask = 6;
				break;
			case 2:
				mask = 40;
				break;
			case 3:
				mask = 42;
				break;
			case 4:
				mask = 70;
				break;
			case 5:
				mask = 123;
				break;
			default:
				mask = 89;
				break;
			}
			// For example, position 8 gives 8 % 7 = 1, mask 6, so the char is XORed with 67 ^ 6 =
			// 69.
			text[i] = (char) (text[i] ^ (67 ^ mask));
			i++;
		} while (i < text.length);
		extension = new PdfDeveloperExtension(new PdfName(new String(text).intern()), PdfWriter.PDF_VERSION_1_7, 5);
	}
}
