/*
 * Writes one signing report that covers every object of a signature task. For each object in turn,
 * it adds the file-info table, the signature-section title and the signature details. A task with
 * no objects leaves only the header, and the signed contents are not attached.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;

import java.util.Date;

import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.util.ParameterValidator;

public class SigningCollectiveReportPDF extends AbstractSigningReportPDF {

  private SignatureTask task = null;

  public SigningCollectiveReportPDF(Date taskDate, SignatureTask task) throws Exception {
    super(taskDate);
    ParameterValidator.assertNotNull("task", task);

    this.task = task;
  }

  @Override
  protected void addDocumentContent(Document document) throws Exception {
    // Objects are reported in their index order within the task.
    for (int i = 0; i < task.getObjectCount(); i++) {
      SignatureTaskObject signatureTaskObject = task.getObject(i);

      document.add(getFileInfo(signatureTaskObject));
      document.add(getParagraph(getResource("partTitle.2"), font9b, Paragraph.ALIGN_LEFT, 8, 12));
      document.add(getSignatureDetails(1, signatureTaskObject));
    }
  }

}
