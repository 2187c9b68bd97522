/*
 * Builds the signing-report PDF shared by the single-object and collective signing reports.
 * createDocument opens an A4 document on the target file, registers the page event, writes the
 * header and then calls the subclass's addDocumentContent. Subclasses build each signed object's
 * section from getFileInfo, which gives a file-name and signing-date table, and
 * getSignatureDetails, which gives one cell of signer, certificate and timestamp text. Both
 * helpers draw labels through getResource and format text with the two 9-point fonts created in
 * the constructor.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Date;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.tasks.TaskPDFHelper;
import pl.com.galmelix.szafir.util.pdf.DocumentPdfPageEvent;
import pl.com.galmelix.szafir.util.pdf.PDFFont;
import pl.com.galmelix.szafir.util.pdf.PDFFontFactory;
import pl.com.galmelix.szafir.util.pdf.PDFStyle;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * <p>Description: abstract base class for sign report pdf generation</p>
 */

public abstract class AbstractSigningReportPDF extends AbstractTaskReportPDF {

  /**
   * Relative widths for the two-column label/value tables; the constructor passes the array
   * through fillColumnSizeTable before any table is built from it.
   */
  protected final float[] columnSize = new float[] {0.33F, -1};

  protected Font font9 = null;
  protected Font font9b = null;

  /**
   * Cell padding shared by every label and value cell: 4 on each side, with the top lowered to 2.
   */
  protected final PDFStyle style = new PDFStyle()
      .padding(4)
      .paddingTop(2);

  /**
   * The superclass rejects a null taskDate before anything here runs. The column sizes and fonts
   * must be ready before createDocument, because the subclass content methods rely on them.
   */
  public AbstractSigningReportPDF(Date taskDate) throws Exception {
    super(taskDate);
    fillColumnSizeTable(columnSize);

    font9 = PDFFontFactory.getFont(PDFFont.Default, 9);
    font9b = PDFFontFactory.getFont(PDFFont.Default_Bold, 9);
  }

  @Override
  protected String getResource(String key) {
    // Every label key is looked up under the "SigningReport." prefix, so "header" resolves as
    // "SigningReport.header".
    return ResourceManager.getString("SigningReport." + key);
  }

  @Override
  protected void createDocument(File file) throws Exception {
    ParameterValidator.assertNotNull("file", file);

    // A4 page with left and right margins of 30 and top and bottom margins of 40.
    Document document = new Document(PageSize.A4, 30, 30, 40, 40);
    try {
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
      // The page event is registered before open() so that it covers the first page as well.
      writer.setPageEvent(new DocumentPdfPageEvent(taskDate, false, DocumentPdfPageEvent.Align.Center));
      document.open();

      addDocumentHeader(getResource("header"), document);

      addDocumentContent(document);

    } finally {
      // The document is closed whether or not header or content generation throws, and an
      // exception from close itself is discarded.
      try {
        document.close();
      } catch (Exception x) {}
    }
  }

  /**
   * Subclasses add their body here, after the header, while the document is open.
   */
  protected abstract void addDocumentContent(Document document) throws Exception;

  /**
   * Builds a full-width table whose title row spans both columns, followed by two label/value
   * rows: the source file name and the signing time. A missing signing result or time shows "-".
   */
  protected PdfPTable getFileInfo(SignatureTaskObject signatureObject) {
    PdfPTable table = new PdfPTable(columnSize);
    table.setWidthPercentage(100);
    table.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.setSpacingBefore(24f);

    String dateOfSigningValue = null;
    if (signatureObject.getSigningResult() != null && signatureObject.getSigningResult().getTime() != null) {
      dateOfSigningValue = DateTimeHelper.toString(signatureObject.getSigningResult().getTime(), "yyyy-MM-dd HH:mm:ss");
    } else {
      dateOfSigningValue = "-";
    }

    addTextLeft(table, font9b, getResource("partTitle.1"), style.clone().colspan(2));

    addTextLeft(table, font9, getResource("part1.fileName"), style);
    addTextLeft(table, font9, signatureObject.getSource().toFile().getName(), style);
    addTextLeft(table, font9, getResource("part1.dateOfSigning"), style);
    addTextLeft(table, font9, dateOfSigningValue, style);

    return table;
  }

  /**
   * Produces one bordered cell whose text depends on the object's status: OK gives the full
   * signature description, SKIP gives a skip message, and any other status gives the "none"
   * message. Every branch receives the source name as argument {0}.
   */
  protected PdfPTable getSignatureDetails(Integer index, SignatureTaskObject signatureObject) {
    PdfPTable table = new PdfPTable(new float[] {1});
    table.setWidthPercentage(100);

    PdfPCell cell = new PdfPCell();
    String doc = signatureObject.getSource().getName();

    if (signatureObject.getStatus().equals(SignatureTOStatus.OK)) {
      String result = null;
      SigningResultWrapper signingResult = signatureObject.getSigningResult();
      TimeStampingResultWrapper timeStampingResult = signingResult.getTimeStampingWrapper();

      // Pobieranie ogólnych informacji o podpisie
      CertificateInfoWrapper cert = signingResult.getCertPath()[signingResult.getCertPath().length - 1];

      // The signer name comes from the last entry of the certificate path. It falls back to the
      // common name when either the given name or the surname is empty, otherwise it reads "Given
      // Surname".
      String name = null;
      if (StringUtil.isEmpty(cert.getSubjectSurName()) || StringUtil.isEmpty(cert.getSubjectGivenName())) {
        name = cert.getSubjectCommonName();
      } else {
        name = cert.getSubjectGivenName() + " " + cert.getSubjectSurName();
      }

      String certTypeLabel = null;
      // Each certificate type maps to a localized label taken from the TaskPDFHelper resources.
      switch (cert.getCertType()) {
        case QUALIFIED:
          certTypeLabel = ResourceManager.getString(TaskPDFHelper.class, "certType.Qualified");
          break;
        case NONQUALIFIED:
          certTypeLabel = ResourceManager.getString(TaskPDFHelper.class, "certType.Nonqualified");
          break;
        case NONQUALIFIED_OSOBISTY:
          certTypeLabel = ResourceManager.getString(TaskPDFHelper.class, "certType.Nonqualified.IdentityCard");
          break;
        case LOCKED:
          throw new RuntimeException("Not implemented!!!");
        case NON_DETERMINED:
          certTypeLabel = ResourceManager.getString(TaskPDFHelper.class, "certType.NonDetermined");
          break;
        default:
          break;
      }

      String serialNumber = cert.getSerialNumber();
      String issuer = cert.getBasicIssuer();
      // A missing signing time is formatted as an empty string rather than "-".
      String sigTime = signingResult.getTime() != null ? DateTimeHelper.toString(signingResult.getTime(), "yyyy-MM-dd HH:mm:ss") : "";

      if (timeStampingResult == null) {
        // Brak znacznika czasu
        String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.OK");
        // Without a timestamp the template receives six arguments: {0} document, {1} name, {2}
        // certificate type, {3} serial number, {4} issuer and {5} signing time.
        result = MessageFormat.format(msgTmp, doc, name, certTypeLabel, serialNumber, issuer, sigTime);
      } else {
        // Znacznik czasowy podpisu
        String tsTime1 = DateTimeHelper.toString(timeStampingResult.getTime(), "yyyy-MM-dd HH:mm:ss");
        String tsTime2 = DateTimeHelper.toString(timeStampingResult.getSigningCertificate().getInfo().getNotAfter(), "yyyy-MM-dd HH:mm:ss");
        String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.OK_TS");
        // With a timestamp, two more arguments follow: {6} the timestamp time and {7} the notAfter
        // date of the timestamp's signing certificate.
        result = MessageFormat.format(msgTmp, doc, name, certTypeLabel, serialNumber, issuer, sigTime, tsTime1, tsTime2);
      }

      Paragraph p =  new Paragraph(result, font9);
      p.setAlignment(Paragraph.ALIGN_JUSTIFIED);
      cell.addElement(p);
      cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
    } else if (signatureObject.getStatus().equals(SignatureTOStatus.SKIP)) {
      String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.SKIP");
      String msg = MessageFormat.format(msgTmp, doc);
      Paragraph p =  new Paragraph(msg, font9);
      p.setAlignment(Paragraph.ALIGN_JUSTIFIED);
      cell.addElement(p);
    } else {
      String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.NONE");
      String msg = MessageFormat.format(msgTmp, doc);
      Paragraph p =  new Paragraph(msg, font9);
      p.setAlignment(Paragraph.ALIGN_JUSTIFIED);
      cell.addElement(p);
    }

    // The cell padding applies to all three status branches.
    cell.setPadding(8f);
    cell.setPaddingTop(4f);
    table.addCell(cell);

    return table;
  }

}
