/*
 * Produces the verification report for one signed object. addDocumentContent writes a summary
 * table with the object's name and the task date, then the part 2 title, then each content file in
 * list order, and finally the details of the single signature.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.io.File;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

public class VerificationSingleObjectReportPDF extends AbstractVerificationReportPDF {

	private VerificationTaskObjectSignature verificationTaskObjectSignature = null;
	private List<File> contentFileList = null;

	/**
	 * The signature is required; the content file list is not checked here but must be non-null
	 * because addDocumentContent calls isEmpty on it.
	 */
	public VerificationSingleObjectReportPDF(Date taskDate, VerificationTaskObjectSignature verificationTaskObjectSignature, List<File> contentFileList) throws Exception {
		super(taskDate);
		ParameterValidator.assertNotNull("verificationTaskObjectSignature", verificationTaskObjectSignature);
		this.verificationTaskObjectSignature = verificationTaskObjectSignature;
		this.contentFileList = contentFileList;
	}

	@Override
	protected void addDocumentContent(Document document) throws Exception {
		document.add(getFileInfo(verificationTaskObjectSignature));
		document.add(getParagraph(getResource("partTitle.2"), font9b, 0, 8f, 12f));
		if (!contentFileList.isEmpty()) {
			for (int i = 0; i < contentFileList.size(); i++) {
				File contentFile = contentFileList.get(i);
				addContent(contentFile, document, font9);
			}
		}
		document.add(getSignatureDetails(null, verificationTaskObjectSignature));
	}

	private PdfPTable getFileInfo(VerificationTaskObjectSignature verificationTaskObjectSignature) {
		final PdfPTable table = new PdfPTable(columnSize);
		table.setWidthPercentage(100f);
		table.setHorizontalAlignment(Element.ALIGN_CENTER);
		// 24 points of space separate the summary table from what precedes it.
		table.setSpacingBefore(24f);
		addTextLeft(table, font9b, getResource("partTitle.1"), style.clone().colspan(2));
		addTextLeft(table, font9, getResource("part1.fileName"), style);
		addTextLeft(table, font9, verificationTaskObjectSignature.getParent().getObject().getName(), style);
		addTextLeft(table, font9, getResource("part1.dateOfVerification"), style);
		// Task date as year-month-day and 24-hour time with seconds.
		addTextLeft(table, font9, DateTimeHelper.toString(taskDate, "yyyy-MM-dd HH:mm:ss"), style);
		return table;
	}

}
