/*
 * Base class for PDF reports built with iText. A subclass writes its document in createDocument,
 * and callers go through createDocumentToFile, which checks the file argument and times the call.
 * Protected static helpers build a common header (logo on the left, text on the right, centered
 * title) and compute relative column widths. Other helpers append text cells to a PdfPTable, each
 * optionally formatted through PDFStyle.setStyle. getResource looks up strings by the runtime
 * subclass.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.pdf.PDFFont;
import pl.com.galmelix.szafir.util.pdf.PDFFontFactory;
import pl.com.galmelix.szafir.util.pdf.PDFStyle;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.SwingHTMLColor;

public abstract class AbstractPDFDocument {

	/**
	 * Shared report colors; DEFAULT_COLOR_NAVY is used for the header text.
	 */
	public static final Color DEFAULT_COLOR_NAVY = new Color(35, 33, 118);
	public static final Color DEFAULT_COLOR_RED = new Color(255, 65, 65);
	public static final Color DEFAULT_COLOR_GREEN = new Color(89, 204, 96);
	public static final Color DEFAULT_COLOR_ORANGE = SwingHTMLColor.ORANGE;
	public static final Color DEFAULT_COLOR_GRAY = Color.GRAY;

	protected static final Logger logger = Logger.getLogger(AbstractPDFDocument.class.getName());

	/**
	 * Each report implements this to write its whole PDF to the given file. The public entry
	 * point, createDocumentToFile, is final, so subclasses cannot skip its null check.
	 */
	protected abstract void createDocument(File file) throws Exception;

	/**
	 * Creates PDF document to destination file.
	 * 
	 * @param file
	 *            the destination file.
	 */
	public final void createDocumentToFile(File file) throws Exception {
		ParameterValidator.assertNotNull("file", file);
		Timer timer = new Timer();
		timer.start();
		createDocument(file);
		timer.stop();
		String className = this.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
	}

	/**
	 * Adds document header
	 * 
	 * @param header
	 *            the header to be add.
	 * @param document
	 *            the destination document.
	 */
	protected static void addDocumentHeader(String header, Document document)
			throws Exception {

		// Two equal relative widths spanning 100% of the page width: the logo cell on the left and
		// the text cell on the right.
		PdfPTable table = new PdfPTable(new float[] { 0.5f, 0.5f });
		table.setWidthPercentage(100);

		// getKIRLogo returns null instead of throwing when the image cannot be read.
		Image kirLogo = Image.getInstance(getKIRLogo());
		// Scaled to a quarter of its natural size.
		kirLogo.scalePercent(25);

		PdfPCell c1 = new PdfPCell();
		c1.setBorder(Rectangle.NO_BORDER);
		c1.setHorizontalAlignment(Element.ALIGN_LEFT);
		c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		c1.addElement(kirLogo);

		PdfPCell c2 = new PdfPCell(new Paragraph("elektronicznypodpis.pl",
				PDFFontFactory.getFont(PDFFont.Default_Bold, 9,
						DEFAULT_COLOR_NAVY)));
		c2.setBorder(Rectangle.NO_BORDER);
		c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
		c2.setVerticalAlignment(Element.ALIGN_MIDDLE);

		table.addCell(c1);
		table.addCell(c2);
		document.add(table);
		// A blank line separating the logo row from the title.
		document.add(new Paragraph("\r\n"));

		Font font16 = PDFFontFactory.getFont(PDFFont.Default_Bold, 16,
				DEFAULT_COLOR_NAVY);

		Paragraph p = new Paragraph(header, font16);
		p.setAlignment(Element.ALIGN_CENTER);
		document.add(p);

	}

	/**
	 * Gets KIR badge
	 */
	protected static byte[] getKIRLogo(){
		// A load failure is logged at SEVERE and reported as null, so callers must handle a
		// missing image.
		try {
			return ResourceManager
					.getBytes("pl/com/galmelix/szafir/resources/image/KIR_Szafir_logo.jpg");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Problem z logo do raportu", ex);
			return null;
		}
	}
	/******************
	 * Table property *
	 ******************/

	protected static float[] getColumnSizeTable(int column) {
		// All entries start at 0, which fillColumnSizeTable treats as unassigned.
		float[] result = new float[column];
		Arrays.fill(result, 0);
		return result;
	}

	/**
	 * Completes partial relative widths in place so that they sum to 1: entries of 0 or less share
	 * equally what the positive entries leave over. For example, {0.5, 0, 0} gives size 0.5 and
	 * zeroCount 2, so each empty column gets 0.25, giving {0.5, 0.25, 0.25}.
	 */
	protected static void fillColumnSizeTable(float[] columnSize) {
		float size = 0;
		int zeroCount = 0;
		for (int i = 0; i < columnSize.length; i++) {
			float column = columnSize[i];
			if (column > 0) {
				size += column;
			} else {
				zeroCount++;
			}
		}

		// With no entries of 0 or less, this divides by zero in float arithmetic and gives
		// Infinity or NaN. The loop below then assigns nothing, so the array stays unchanged.
		float emptySize = (1 - size) / zeroCount;
		for (int i = 0; i < columnSize.length; i++) {
			if (columnSize[i] <= 0) {
				columnSize[i] = emptySize;
			}
		}
	}

	/****************
	 * Table methodes
	 ****************/

	/**
	 * GETTER
	 * 
	 */
	protected static Paragraph getParagraph(String text, Font font, int alignment) {
		Paragraph p = new Paragraph(text, font);
		p.setAlignment(alignment);
		return p;
	}

	protected static Paragraph getParagraph(String text, Font font, int alignment,float spacingBefore,float spacingAfter) {
		Paragraph p = new Paragraph(text, font);
		p.setAlignment(alignment);
		p.setSpacingBefore(spacingBefore);
		p.setSpacingAfter(spacingAfter);
		return p;
	}	
	
	/**
	 * ADDER *
	 */
	protected static void addText(PdfPTable table, Font font, String value) {
		addText(table, font, value, null);
	}

	protected static void addText(PdfPTable table, Font font, String value,
			PDFStyle style) {

		// The style is applied after the cell is built, so PDFStyle values override iText
		// defaults. A null style leaves the cell as it is.
		Paragraph p = new Paragraph(value, font);
		PdfPCell cell = new PdfPCell(p);
		setStyle(cell, style);
		table.addCell(cell);
	}

	protected static void addTextCenter(PdfPTable table, Font font, String value) {
		addTextCenter(table, font, value, null);
	}

	protected static void addTextCenter(PdfPTable table, Font font,
			String value, PDFStyle style) {
		// Centers both the paragraph and the cell. setStyle runs last, so an align value in the
		// style replaces the cell's centering.
		Paragraph p = new Paragraph(value, font);
		p.setAlignment(Element.ALIGN_CENTER);
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		setStyle(cell, style);
		table.addCell(cell);
	}

	protected static void addTextLeft(PdfPTable table, Font font, String value) {
		addTextLeft(table, font, value, null);
	}

	protected static void addTextLeft(PdfPTable table, Font font, String value,
			PDFStyle style) {

		Paragraph p = new Paragraph(value, font);
		p.setAlignment(Element.ALIGN_LEFT);
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		setStyle(cell, style);
		table.addCell(cell);
	}

	protected static void addTextRight(PdfPTable table, Font font, String value) {
		addTextRight(table, font, value, null);
	}

	protected static void addTextRight(PdfPTable table, Font font,
			String value, PDFStyle style) {
		Paragraph p = new Paragraph(value, font);
		p.setAlignment(Element.ALIGN_RIGHT);
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		setStyle(cell, style);
		table.addCell(cell);
	}

	protected static void addTextJustified(PdfPTable table, Font font,
			String value) {
		addTextJustified(table, font, value, null);
	}

	protected static void addTextJustified(PdfPTable table, Font font,
			String value, PDFStyle style) {
		Paragraph p = new Paragraph(value, font);
		p.setAlignment(Element.ALIGN_JUSTIFIED);
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
		setStyle(cell, style);
		table.addCell(cell);
	}

	protected static void addParagraph(PdfPTable table, Paragraph paragraph,
			PDFStyle style) {

		PdfPCell cell = new PdfPCell(paragraph);
		setStyle(cell, style);
		table.addCell(cell);

	}

	protected static void addNoBorderCell(PdfPTable table, int colspan) {
		// An empty, borderless filler that occupies colspan columns, used to pad out a row.
		PdfPCell cell = new PdfPCell(new Paragraph(""));
		cell.setColspan(colspan);
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
	}

	/**
	 * OTHER TABLE
	 */
	@SuppressWarnings("rawtypes")
	protected static void setNoBorder(PdfPTable table) {
		// Only cells in rows the table holds at the time of the call are changed; cells added
		// later keep their borders. Null entries in a row are skipped.
		Iterator iterator = table.getRows().iterator();
		while (iterator.hasNext()) {
			PdfPRow row = (PdfPRow) iterator.next();
			PdfPCell[] cells = row.getCells();
			for (int i = 0; i < cells.length; i++) {
				PdfPCell cell = cells[i];
				if (cell != null) {
					cell.setBorder(Rectangle.NO_BORDER);
				}
			}
		}
	}

	/******************
	 * Table property *
	 ******************/

	protected static void setStyle(PdfPCell cell, PDFStyle style) {
		PDFStyle.setStyle(cell, style);
	}

	/********************
	 * Resource methode *
	 ********************/
	protected String getResource(String key) {
		// The lookup is keyed by this.getClass(), so it follows the concrete report class rather
		// than this base class.
		return ResourceManager.getString(this.getClass(), key);
	}
}
