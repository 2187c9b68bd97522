/*
 * Draws a running header and an optional page number on each page of an iText PDF. The constructor
 * loads the default base font from PDFBaseFontFactory, and onOpenDocument creates a 100x100
 * template. onEndPage writes a borderless two-cell header above the top margin, with the
 * application name on the left and the task date on the right. When an alignment is set, onEndPage
 * also writes the page number below the bottom margin and stamps the shared template right after
 * it. When the total is requested, onCloseDocument fills that template with the page count, so
 * every page shows it.
 */
package pl.com.galmelix.szafir.util.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.Date;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

public class DocumentPdfPageEvent extends PdfPageEventHelper implements PdfPageEvent {

  /**
   * Both sizes are in points; the bottom size is used both to measure and to draw the page number,
   * so they stay aligned.
   */
  private static final int TOP_FONT_SIZE = 9;
  private static final int BOTTOM_FONT_SIZE = 9;
  private static final Color TOP_TEXT_COLOR = Color.GRAY;
  private static final Color BOTTOM_TEXT_COLOR = Color.GRAY;

  public enum Align {

    Left,
    Center,
    Right
  }

  private Date taskDate = null;
  /**
   * When true, page numbers are written as "n / " and the shared template supplies the total after
   * them.
   */
  private boolean totalNumberOfPages = false;
  /**
   * Null turns page numbering off; only the header is drawn.
   */
  private Align pageNumbersAlign = null;
  /**
   * Created in onOpenDocument, so onEndPage depends on that event having run first. It is placed
   * on every numbered page, but its content is written only in onCloseDocument.
   */
  private PdfTemplate tpl = null;
  private BaseFont baseFont = null;

  /**
   * Header only, with no page numbers.
   */
  public DocumentPdfPageEvent(Date taskDate) throws Exception {
    this(taskDate, false, null);
  }

  public DocumentPdfPageEvent(Date taskDate, boolean totalNumberOfPages, Align pageNumbersAlign) throws Exception {
    // The date is required because every header formats it.
    ParameterValidator.assertNotNull("taskDate", taskDate);
    this.taskDate = taskDate;
    this.totalNumberOfPages = totalNumberOfPages;
    this.pageNumbersAlign = pageNumbersAlign;
    // The same base font measures and draws the page number and fills the template, so the
    // measured widths match the drawn text.
    baseFont = PDFBaseFontFactory.getInstance().getBaseFont(PDFFont.Default);
  }

  @Override
  public void onOpenDocument(PdfWriter pdfWriter, Document document) {
    try {
      // The template is drawn at the text baseline, so text written into it at (0,0) continues the
      // page number line.
      tpl = pdfWriter.getDirectContent().createTemplate(100, 100);
    }
    catch (Exception ex) {
      throw new ExceptionConverter(ex);
    }
  }

  @Override
  public void onEndPage(PdfWriter pdfWriter, Document document) {
    try {
      Rectangle page = document.getPageSize();
      Font font = PDFFontFactory.getFont(PDFFont.Default, TOP_FONT_SIZE, TOP_TEXT_COLOR);

      // Naglowek
      PdfPTable headerTable = new PdfPTable(2);
      PdfPCell cell = new PdfPCell(new Paragraph(ConfigManager.getApplicationNameAndFullVersion(), font));
      cell.setHorizontalAlignment(Element.ALIGN_LEFT);
      cell.setBorder(Rectangle.NO_BORDER);
      headerTable.addCell(cell);
      PdfPCell dateCell = new PdfPCell(new Paragraph(DateTimeHelper.toString(taskDate, "yyyy-MM-dd HH:mm:ss"), font));
      dateCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      dateCell.setBorder(Rectangle.NO_BORDER);
      headerTable.addCell(dateCell);
      // The table spans the text area between the margins, so the date cell ends at the right
      // margin.
      headerTable.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
      // writeSelectedRows takes the table's top edge, so the table's bottom sits 20 points above
      // the top margin. For example, with an A4 height of 842, a top margin of 36 and a 12-point
      // table, the top edge is 842-36+12+20 = 838.
      headerTable.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + headerTable.getTotalHeight() + 20, pdfWriter.getDirectContent());
      if (pageNumbersAlign != null) {
        PdfContentByte cb = pdfWriter.getDirectContent();
        cb.saveState();
        String text = null;
        if (totalNumberOfPages) {
          // The trailing " / " leaves room for the total, which comes from the template drawn just
          // after this text.
          text = Integer.toString(pdfWriter.getPageNumber()) + " / ";
        }
        else {
          text = Integer.toString(pdfWriter.getPageNumber());
        }
        float textSize = baseFont.getWidthPoint(text, BOTTOM_FONT_SIZE);
        // The baseline sits 20 points below the bottom margin.
        float textBase = document.bottom() - 20;
        cb.beginText();
        cb.setFontAndSize(baseFont, BOTTOM_FONT_SIZE);
        // This is one digit's width, kept free for the template's total. For Right alignment with
        // right=559, textSize=15 and adjust=5, the number starts at 539 and the template at 554.
        float adjust = baseFont.getWidthPoint("0", BOTTOM_FONT_SIZE);
        switch (pageNumbersAlign) {
          case Left:
            cb.setTextMatrix(document.left(), textBase);
            break;
          case Center:
            cb.setTextMatrix((document.getPageSize().getWidth() - textSize - adjust) / 2, textBase);
            break;
          case Right:
            cb.setTextMatrix(document.right() - textSize - adjust, textBase);
            break;
        }
        cb.setColorFill(BOTTOM_TEXT_COLOR);
        cb.showText(text);
        cb.endText();
        // Each template position equals the x where the number's text ends.
        switch (pageNumbersAlign) {
          case Left:
            cb.addTemplate(tpl, document.left() + textSize, textBase);
            break;
          case Center:
            cb.addTemplate(tpl, (document.getPageSize().getWidth() - textSize - adjust) / 2 + textSize, textBase);
            break;
          case Right:
            cb.addTemplate(tpl, document.right() - adjust, textBase);
            break;
        }
        // Restores the fill colour and text state so later page content is not drawn grey.
        cb.restoreState();
      }
    }
    catch (Exception ex) {
      // The page-event methods cannot throw checked exceptions, so failures are wrapped as runtime
      // ones.
      throw new ExceptionConverter(ex);
    }
  }

  @Override
  public void onCloseDocument(PdfWriter pdfWriter, Document document) {
    // Without a total the template stays empty, so the stamps placed on each page draw nothing.
    if (totalNumberOfPages) {
      try {
        tpl.beginText();
        tpl.setFontAndSize(baseFont, BOTTOM_FONT_SIZE);
        tpl.setTextMatrix(0, 0);
        // Called after the last page is finished, when getPageNumber is already one past the final
        // count; since every page shares this template, they all show the same total.
        tpl.showText(Integer.toString(pdfWriter.getPageNumber() - 1));
        tpl.endText();
      }
      catch (Exception ex) {
        throw new ExceptionConverter(ex);
      }
    }
  }
}
