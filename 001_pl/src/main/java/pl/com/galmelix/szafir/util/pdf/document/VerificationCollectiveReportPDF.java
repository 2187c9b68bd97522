/*
 * Writes one verification report covering every object of a verification task. For each object it
 * adds a file-info table, the section title, and one details block for each signature in the
 * object's signature list. Labels, fonts, columns and getSignatureDetails come from
 * AbstractVerificationReportPDF and the classes above it.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Date;

import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

public class VerificationCollectiveReportPDF extends AbstractVerificationReportPDF {

  private VerificationTask task = null;

  public VerificationCollectiveReportPDF(Date taskDate, VerificationTask task) throws Exception {
    super(taskDate);
    ParameterValidator.assertNotNull("task", task);

    this.task = task;
  }

  @Override
  protected void addDocumentContent(Document document) throws Exception {
    for (int fileIndex = 0; fileIndex < task.getObjectCount(); fileIndex++) {
      VerificationTaskObject verificationObject = task.getObject(fileIndex);

      document.add(getFileInfo(verificationObject));
      document.add(getParagraph(getResource("partTitle.2"), font9b, Paragraph.ALIGN_LEFT, 8, 12));

      // The same list, fetched with the same argument, supplies the signature count shown in the
      // file-info table.
      VerificationTaskObjectSignature[] objectSignatureList = verificationObject.getObjectSignatureList(true);

      for (int sigIndex = 0; sigIndex < objectSignatureList.length; sigIndex++) {
        VerificationTaskObjectSignature signatureObject = objectSignatureList[sigIndex];

        // A blank paragraph separates consecutive signature blocks; none is added before the first
        // one or after the last.
        if (sigIndex > 0) {
          document.add(getParagraph(" ", font9b, Paragraph.ALIGN_LEFT, 0, 0));
        }

        // Signatures are numbered from 1, so the third entry in the list is reported as signature
        // 3.
        document.add(getSignatureDetails(sigIndex + 1, signatureObject));
      }
    }
  }

  /**
   * A two-column table with a title row spanning both columns, then rows for the file name, the
   * number of signatures and the verification date. The date is the task date, so every object in
   * the report shows the same value.
   */
  private PdfPTable getFileInfo(VerificationTaskObject verificationObject) {
    PdfPTable table = new PdfPTable(columnSize);
    table.setWidthPercentage(100);
    table.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.setSpacingBefore(24f);

    addTextLeft(table, font9b, getResource("partTitle.1"), style.clone().colspan(2));

    addTextLeft(table, font9, getResource("part1.fileName"), style);
    addTextLeft(table, font9, verificationObject.getObject().getName(), style);
    addTextLeft(table, font9, getResource("part1.numberOfSignatures"), style);
    addTextLeft(table, font9, Integer.toString(verificationObject.getObjectSignatureList(true).length), style);
    addTextLeft(table, font9, getResource("part1.dateOfVerification"), style);
    addTextLeft(table, font9, DateTimeHelper.toString(taskDate, "yyyy-MM-dd HH:mm:ss"), style);

    return table;
  }


}
