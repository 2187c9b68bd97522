/*
 * Writes the signing report for one signature object: the file-info table, the signature-section
 * title and the signature details. The signed source file's own contents are then appended through
 * addContent.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;

import java.io.File;
import java.util.Date;

import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.util.ParameterValidator;

public class SigningSingleObjectReportPDF extends AbstractSigningReportPDF {

  private SignatureTaskObject signatureObject = null;

  public SigningSingleObjectReportPDF(Date taskDate, SignatureTaskObject signatureObject) throws Exception {
    super(taskDate);
    ParameterValidator.assertNotNull("signatureObject", signatureObject);

    this.signatureObject = signatureObject;
  }

  @Override
  protected void addDocumentContent(Document document) throws Exception {
    document.add(getFileInfo(signatureObject));
    document.add(getParagraph(getResource("partTitle.2"), font9b, Paragraph.ALIGN_LEFT, 8, 12));
    document.add(getSignatureDetails(null, signatureObject));
    File contentFile = signatureObject.getSource().toFile();
    // The content is appended after the signature details, so a PDF source begins its rendered
    // pages below them.
    addContent(contentFile, document, font9);
  }

}
