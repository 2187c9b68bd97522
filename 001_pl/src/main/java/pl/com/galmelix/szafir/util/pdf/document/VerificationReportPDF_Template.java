/*
 * Builds a sample signature verification report as a PDF, with fixed sample texts and "???"
 * placeholders in the value cells. The constructor prepares the column widths and the plain, bold
 * and coloured bold 9-point fonts. createDocument then writes the header, a file summary table,
 * the part 2 title and three signature tables, all sharing those fonts, the column array and one
 * padding style. The main method runs it end to end into a fixed folder.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import pl.com.galmelix.szafir.util.pdf.DocumentPdfPageEvent;
import pl.com.galmelix.szafir.util.pdf.PDFFont;
import pl.com.galmelix.szafir.util.pdf.PDFFontFactory;
import pl.com.galmelix.szafir.util.pdf.PDFStyle;
import pl.com.galmelix.util.ParameterValidator;

public class VerificationReportPDF_Template extends AbstractPDFDocument {

	/**
	 * Relative widths of the two columns used by every table here; all tables are built from this
	 * array after the constructor has passed it to fillColumnSizeTable.
	 */
	private final float[] columnSize = new float[] { 0.33f, -1f };

	private Font font9 = null;
	private Font font9b = null;
	private Font fontGreen9b = null;
	private Font fontRed9b = null;
	private Font fontOrange9b = null;

	/**
	 * Shared cell style with 4 points of bottom padding; rows spanning both columns set colspan on
	 * a clone instead of on this instance.
	 */
	private final PDFStyle style = new PDFStyle().paddingBottom(4);

	public VerificationReportPDF_Template() throws Exception {
		super();
		fillColumnSizeTable(columnSize);
		font9 = PDFFontFactory.getFont(PDFFont.Default, 9);
		font9b = PDFFontFactory.getFont(PDFFont.Default_Bold, 9);
		fontGreen9b = PDFFontFactory.getFont(PDFFont.Default_Bold, 9, DEFAULT_COLOR_GREEN);
		fontRed9b = PDFFontFactory.getFont(PDFFont.Default_Bold, 9, DEFAULT_COLOR_RED);
		fontOrange9b = PDFFontFactory.getFont(PDFFont.Default_Bold, 9, DEFAULT_COLOR_ORANGE);
	}

	@Override
	protected void createDocument(File file) throws Exception {
		ParameterValidator.assertNotNull("file", file);

		// A4 page with 30-point left and right margins and 40-point top and bottom margins.
		final Document document = new Document(PageSize.A4, 30, 30, 40, 40);
		try {
			final PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			// The page event is registered before document.open so it applies from the first page,
			// and it gets the generation time.
			writer.setPageEvent(new DocumentPdfPageEvent(new Date(), false, DocumentPdfPageEvent.Align.Center));

			document.open();

			addDocumentHeader(getResource("header"), document);

			{
				final PdfPTable table = new PdfPTable(columnSize);
				table.setWidthPercentage(100f);
				table.setHorizontalAlignment(Element.ALIGN_CENTER);
				// The title row spans both columns; after it, labels and values are added
				// alternately so each label sits left and its value right.
				addTextLeft(table, font9b, getResource("partTitle.1"), style.clone().colspan(2));
				addTextLeft(table, font9, getResource("part1.fileName"), style);
				addTextLeft(table, font9, "Szafir.pdf", style);
				addTextLeft(table, font9, getResource("part1.numberOfSignatures"), style);
				addTextLeft(table, font9, "???", style);
				addTextLeft(table, font9, getResource("part1.dateOfVerification"), style);
				addTextLeft(table, font9, "???", style);
				document.add(table);
			}

			document.add(getParagraph(getResource("partTitle.2"), font9b, 0, 8f, 12f));
			// Three sample signatures numbered 1 to 3, with a blank bold paragraph between
			// consecutive tables but none before the first.
			for (int i = 0; i < 3; i++) {
				if (i > 0) {
					document.add(getParagraph(" ", font9b, 0, 0f, 0f));
				}
				document.add(getSignatureDetails(i + 1));
			}
		} finally {
			// Close is attempted even after a failure, and any exception it throws is discarded so
			// it cannot replace the one that ended the try block.
			try {
				document.close();
			} catch (Exception ex) {
			}
		}
	}

	private PdfPTable getSignatureDetails(int index) {
		final PdfPTable table = new PdfPTable(columnSize);
		table.setWidthPercentage(100f);
		table.setHorizontalAlignment(Element.ALIGN_CENTER);

		Paragraph p = new Paragraph();
		p.add(new Chunk(getResource("part2.signature") + " " + Integer.toString(index) + " - ", font9b));
		// Status text and colour follow index modulo 3: 1 gives green positive, 2 gives red
		// negative, 3 gives 0 and orange incomplete, so the three sample tables show each status
		// once.
		switch (index % 3) {
		case 0:
			p.add(new Chunk("Niekompletnie zweryfikowany", fontOrange9b));
			break;
		case 1:
			p.add(new Chunk("Pozytywnie zweryfikowany", fontGreen9b));
			break;
		case 2:
			p.add(new Chunk("Negatywnie zweryfikowany", fontRed9b));
			break;
		}
		addParagraph(table, p, style.clone().colspan(2));

		addTextLeft(table, font9, getResource("part2.certificateType"), style);
		addTextLeft(table, font9, "Kwalifikowany / Niekwalifikowany / Osobisty / Kwalifikowana pieczęć elektroniczna / Zaawansowana pieczęć elektroniczna (weryfikowana certyfikatem kwalifikowanym) / Pieczęć elektroniczna", style);
		addTextLeft(table, font9, getResource("part2.signatureType"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.dateOfSigning"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.timestamp"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.certificateSubject"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.certificateSerialNumber"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.certificateIssuer"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.crl"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.ocsp"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.verifiedOnDate"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.verificationStatus"), style);
		addTextLeft(table, font9, "???", style);
		addTextLeft(table, font9, getResource("part2.comments"), style);
		addTextLeft(table, font9, "???", style);

		return table;
	}

	public static void main(String[] args) {
		try {
			// The file name carries the current millisecond time, so each run normally produces a
			// new report beside earlier ones.
			final File folder = new File("C:\\Temp\\_PDF\\");
			final File f = new File(folder, "Report_" + System.currentTimeMillis() + ".pdf");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			final VerificationReportPDF_Template documentPDF = new VerificationReportPDF_Template();
			documentPDF.createDocumentToFile(f);
			System.out.println(f.getAbsolutePath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
