/*
 * Builds PDF report files in the application's print folder that describe the outcome of
 * timestamping task objects. Each public createPDF opens an A4 iText document, writes content,
 * then appends one single-cell table per object, whose text comes from a localized message
 * template chosen by the object's status. The second createPDF embeds the source file first: text,
 * an image, or each page of a PDF rendered to JPG. If writing throws, the partial file is deleted
 * and null is returned. The document is closed in every case.
 */
package pl.com.galmelix.szafir.ui.tasks;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;

import org.jpedal.examples.images.ConvertPagesToImages;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.tasks.TimestampingTOStatus;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.szafir.util.FileTypeResolverHelper;
import pl.com.galmelix.szafir.util.pdf.DocumentPdfPageEvent;
import pl.com.galmelix.szafir.util.pdf.PDFFont;
import pl.com.galmelix.szafir.util.pdf.PDFFontFactory;
import pl.com.galmelix.szafir.util.pdf.PDFHelper;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileComparator;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.Timer;

public class TaskPDFHelper {

    /**
     * Largest size an embedded standalone image may have before it is scaled down with its aspect
     * ratio kept.
     */
    private static final int IMAGE_WIDTH = 540;
    private static final int IMAGE_HEIGHT = 740;
    
    /**
     * Bounds for each rendered PDF page image; the height is half of IMAGE_HEIGHT.
     */
    private static final int IMAGE_PDF_WIDTH = 540;
    private static final int IMAGE_PDF_HEIGHT = 370;
    /**
     * Scale factor passed to the PDF-to-JPG page renderer. It is also printed in the timing log
     * lines.
     */
    private static final float PDF_PAGE_SCALING = 0.8f;

    
    /**
     * Only static helpers, so no instances are made.
     */
    private TaskPDFHelper() {
    }

    /**
     * Returns null without creating a file when the task is null or still READY, and also when
     * writing fails.
     */
    public static File createPDF(TimestampingTask task) throws DocumentException, IOException {

        File result = null;

        Font font12 = PDFFontFactory.getFont(PDFFont.Default, 12);
        Font font16 = PDFFontFactory.getFont(PDFFont.Default, 16);

        if (task != null && !task.getStatus().equals(TaskStatus.READY)) {

            // The file name carries a millisecond timestamp, so reports made in different
            // milliseconds do not overwrite each other.
            result = new File(ApplicationFolderManager.getInstance().getPrintPath(), getReportFileName());

            // A4 with 30pt left/right and 40pt top/bottom margins.
            Document document = new Document(PageSize.A4, 30, 30, 40, 40);

            try {

                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(result));
                // Registered before document.open() so the page event is in place from the first
                // page onward.
                writer.setPageEvent(new DocumentPdfPageEvent(new Date(), false, DocumentPdfPageEvent.Align.Center));

                document.open();

                addDocumentHeader(task.getName(), document, font12, font16);

                TimestampingTaskObject taskObject = null;
                // One status block per object, in index order, after the header.
                for (int i = 0; i < task.getObjectCount(); i++) {
                    taskObject = task.getObject(i);

                    addObjectTS(taskObject, document, font12);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Removes the partly written file so a caller never gets a broken report; result
                // becomes null.
                result.delete();
                result = null;
            } finally {
                // Closing runs even after a failure; an exception thrown while closing is only
                // printed, so it cannot replace the return value.
                try {
                    document.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Unlike the task variant, the only precondition is a non-null object. The file name comes
     * from the object's target name.
     */
    public static File createPDF(String reportName, TimestampingTaskObject timestampingObject) throws DocumentException, IOException {

        File result = null;

        Font font12 = PDFFontFactory.getFont(PDFFont.Default, 12);

        if (timestampingObject != null) {

            result = new File(ApplicationFolderManager.getInstance().getPrintPath(), getReportFileName(timestampingObject.getTarget().getName()));
            
            boolean pdf = false;
            
            Document document = new Document(PageSize.A4, 30, 30, 40, 40);

            try {
                
                FileOutputStream out = new FileOutputStream(result);
                PdfWriter writer = PdfWriter.getInstance(document, out);
                writer.setPageEvent(new DocumentPdfPageEvent(new Date(), false, DocumentPdfPageEvent.Align.Center));

                document.open();

                // Source content is written before the status block, so the result appears after
                // the embedded document.
                pdf = addContent(timestampingObject.getSource().toFile(), document, font12);
                
                addObjectTS(timestampingObject, document, font12);

            } catch (Exception ex) {
                ex.printStackTrace();
                result.delete();
                result = null;
            } finally {
                try {
                    document.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            // When addContent reports true, the source PDF and the generated report are merged
            // into a freshly named file. That merged file becomes the result.
            if(pdf) {
                File newResult = new File(ApplicationFolderManager.getInstance().getPrintPath(), getReportFileName(timestampingObject.getTarget().getName()));
                PDFHelper.mergePDF(new File[]{timestampingObject.getSource().toFile(), result}, newResult);
                result = newResult;
            }
        }

        return result;
    }

    /**
     * Builds "<reportLabel>_<17-digit yyyyMMddHHmmssSSS>.pdf" from the localized label and the
     * current time.
     */
    public static String getReportFileName() {

        StringBuilder result = new StringBuilder();

        result.append(ResourceManager.getString(TaskPDFHelper.class, "reportLabel"));
        result.append("_");
        result.append(DateTimeHelper.getCurrentDateTime("yyyyMMddHHmmssSSS"));
        result.append(".pdf");

        return result.toString();
    }

    /**
     * Same pattern with the input name inserted after the label, spaces replaced by underscores.
     * For example, "my doc.txt" becomes "<reportLabel>_my_doc.txt_<timestamp>.pdf".
     */
    public static String getReportFileName(String inputFileName) {

        StringBuilder result = new StringBuilder();

        result.append(ResourceManager.getString(TaskPDFHelper.class, "reportLabel"));
        result.append("_");
        result.append(StringUtil.replace(inputFileName, " ", "_"));
        result.append("_");
        result.append(DateTimeHelper.getCurrentDateTime("yyyyMMddHHmmssSSS"));
        result.append(".pdf");

        return result.toString();
    }

    private static void addDocumentHeader(String reportName, Document document, Font font12, Font font16) throws DocumentException {

        // An empty line ahead of the title acts as top spacing.
        document.add(new Paragraph("\r\n"));

        String reportLabel = ResourceManager.getString(TaskPDFHelper.class, "reportLabel");

        // Title reads "<reportLabel>: <name>" in the 16pt font, centered.
        Paragraph p = new Paragraph(reportLabel + ": " + reportName, font16);
        p.setAlignment(com.lowagie.text.Paragraph.ALIGN_CENTER);

        document.add(p);
    }
    
    /**
     * Adds one block describing a signature object's outcome. It works like addObjectTS, but for
     * OK it adds signer, certificate and optional timestamp details.
     */
    private static void addObjectSignature(SignatureTaskObject signatureObject, Document document, Font font) throws DocumentException {

        // A one-column, full-width table with 24pt space before it holds a single cell, giving
        // each object its own separated block.
        PdfPTable table = new PdfPTable(new float[]{1});
        table.setWidthPercentage(100);
        table.setSpacingBefore(24);

        PdfPCell cell = new PdfPCell();

        String doc = signatureObject.getSource().getName();

        if (signatureObject.getStatus().equals(SignatureTOStatus.OK)) {

            String result = null;

            SigningResultWrapper signingResult = signatureObject.getSigningResult();
            TimeStampingResultWrapper timeStampingResult = signingResult.getTimeStampingWrapper();

            // Signer details are taken from the last certificate in the returned certificate path.
            CertificateInfoWrapper cert = signingResult.getCertPath()[signingResult.getCertPath().length - 1];

            String name = null;
            // Uses "given surname" only when both parts are non-empty; otherwise it falls back to
            // the subject common name.
            if (!StringUtil.isEmpty(cert.getSubjectSurName()) && !StringUtil.isEmpty(cert.getSubjectGivenName())) {
                name = cert.getSubjectGivenName() + " " + cert.getSubjectSurName();
            } else {
                name = cert.getSubjectCommonName();
            }

            String certTypeLabel = null;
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
            }

            String serialNumber = cert.getSerialNumber();
            String issuer = cert.getBasicIssuer();

            // A missing signing time gives an empty string, so the template still receives six
            // arguments.
            String sigTime = signingResult.getTime() != null ? DateTimeHelper.toString(signingResult.getTime(), "yyyy-MM-dd HH:mm:ss") : "";

            // Without a timestamp the "signing.OK" template gets arguments {0}-{5}. With one,
            // "signing.OK_TS" also gets the timestamp time as {6} and the timestamp signer
            // certificate's notAfter as {7}.
            if (timeStampingResult == null) {
                String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.OK");
                result = MessageFormat.format(msgTmp, doc, name, certTypeLabel, serialNumber, issuer, sigTime);
            } else {
                String tsTime1 = DateTimeHelper.toString(timeStampingResult.getTime(), "yyyy-MM-dd HH:mm:ss");
                String tsTime2 = DateTimeHelper.toString(timeStampingResult.getSigningCertificate().getInfo().getNotAfter(), "yyyy-MM-dd HH:mm:ss");

                String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.OK_TS");
                result = MessageFormat.format(msgTmp, doc, name, certTypeLabel, serialNumber, issuer, sigTime, tsTime1, tsTime2);
            }

            Paragraph p = new Paragraph(result, font);
            p.setAlignment(com.lowagie.text.Paragraph.ALIGN_JUSTIFIED);
            cell.addElement(p);

            cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        } else if (signatureObject.getStatus().equals(SignatureTOStatus.SKIP)) {

            String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.SKIP");
            String msg = MessageFormat.format(msgTmp, doc);
            Paragraph p = new Paragraph(msg, font);
            p.setAlignment(com.lowagie.text.Paragraph.ALIGN_JUSTIFIED);
            cell.addElement(p);

        } else {

            String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "signing.NONE");
            String msg = MessageFormat.format(msgTmp, doc);
            Paragraph p = new Paragraph(msg, font);
            p.setAlignment(com.lowagie.text.Paragraph.ALIGN_JUSTIFIED);
            cell.addElement(p);
        }

        // Sets 8pt on all sides, then overrides the top to 4pt; the order matters because
        // setPadding resets all four.
        cell.setPadding(8);
        cell.setPaddingTop(4);

        table.addCell(cell);
        document.add(table);
    }

    /**
     * Adds one block for a timestamping object. It takes the same shape as addObjectSignature,
     * with the template chosen by OK, SKIP or any other status.
     */
    private static void addObjectTS(TimestampingTaskObject taskObject, Document document, Font font) throws DocumentException {

        PdfPTable table = new PdfPTable(new float[]{1});
        table.setWidthPercentage(100);
        table.setSpacingBefore(24);

        PdfPCell cell = new PdfPCell();

        String doc = taskObject.getSource().getName();

        if (taskObject.getStatus().equals(TimestampingTOStatus.OK)) {

            String result = null;

            TimeStampingResultWrapper timestampingResult = taskObject.getTimestampingResult();

            // {1} is the timestamp time and {2} is when the timestamp's signing certificate
            // expires, both as yyyy-MM-dd HH:mm:ss.
            String tsTime1 = DateTimeHelper.toString(timestampingResult.getTime(), "yyyy-MM-dd HH:mm:ss");
            String tsTime2 = DateTimeHelper.toString(timestampingResult.getSigningCertificate().getInfo().getNotAfter(), "yyyy-MM-dd HH:mm:ss");

            String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "timestamping.OK");
            result = MessageFormat.format(msgTmp, doc, tsTime1, tsTime2);

            Paragraph p = new Paragraph(result, font);
            p.setAlignment(com.lowagie.text.Paragraph.ALIGN_JUSTIFIED);
            cell.addElement(p);

            cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        } else if (taskObject.getStatus().equals(TimestampingTOStatus.SKIP)) {

            String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "timestamping.SKIP");
            String msg = MessageFormat.format(msgTmp, doc);
            Paragraph p = new Paragraph(msg, font);
            p.setAlignment(com.lowagie.text.Paragraph.ALIGN_JUSTIFIED);
            cell.addElement(p);

        } else {

            String msgTmp = ResourceManager.getString(TaskPDFHelper.class, "timestamping.NONE");
            String msg = MessageFormat.format(msgTmp, doc);
            Paragraph p = new Paragraph(msg, font);
            p.setAlignment(com.lowagie.text.Paragraph.ALIGN_JUSTIFIED);
            cell.addElement(p);
        }

        cell.setPadding(8);
        cell.setPaddingTop(4);

        table.addCell(cell);
        document.add(table);
    }

    /**
     * Embeds the file's content according to the type resolved for it. A null file or unknown type
     * adds nothing, and exceptions are printed and swallowed so the report still gets its status
     * block.
     */
    private static boolean addContent(File contentFile, Document document, Font font) {
        
        boolean result = false;

        if (contentFile != null) {

            try {

                String type = FileTypeResolverHelper.getFileType(contentFile);

                if (type != null) {

                    // Text and XML files are loaded whole and added as a single paragraph in the
                    // given font.
                    if (type.equals("document.text") || type.equals("document.xml")) {

                        String text = FileUtil.loadTextFile(contentFile);

                        Paragraph p = new Paragraph(text, font);

                        document.add(p);
                    } else if (type.startsWith("image")) {

                        Image image = Image.getInstance(contentFile.getAbsolutePath());
                        image.setDpi(0, 0);

                        image.setAlignment(Image.MIDDLE);

                        float widthIN = image.getPlainWidth();
                        float heightIN = image.getPlainHeight();
                        // Fit inside 540x740 keeping the ratio: fix the width first, then cap the
                        // height. E.g. 600x2000 gives width 540 and height 1800, which exceeds
                        // 740, so it becomes height 740 and width 740*600/2000=222.
                        if (widthIN > IMAGE_WIDTH || heightIN > IMAGE_HEIGHT) {
                            float widthOUT = IMAGE_WIDTH;
                            float heightOUT = (widthOUT * heightIN) / widthIN;

                            if (heightOUT > IMAGE_HEIGHT) {
                                heightOUT = IMAGE_HEIGHT;
                                widthOUT = (heightOUT * widthIN) / heightIN;
                            }

                            image.scaleAbsolute(widthOUT, heightOUT);
                        }

                        document.add(image);
                    } else if (type.equals("document.pdf")) {

                        // PDF pages are rendered to JPG images in a temporary folder and added one by one
                        File workFolder = ApplicationFolderManager.getInstance().createTemporaryWorkFolder();
                        
                        Timer timer = new Timer();
                        timer.start();
                        
                        ConvertPagesToImages.writeAllPagesAsImagesToDir(contentFile.getAbsolutePath(), workFolder.getAbsolutePath(), "jpg", PDF_PAGE_SCALING);
                        
                        System.out.println("PDF 2 JPG (pageScaling=" + PDF_PAGE_SCALING + ") -> " + timer.getTimeString());
                        
                        // Pages are rendered to files in a fresh temporary folder, and every file
                        // found there is added.
                        File[] pageFileList = workFolder.listFiles();
                        // Sorting by file name fixes the order in which page images are added.
                        Arrays.sort(pageFileList, new FileComparator(FileComparator.MODE_NAME));
                        
                        File pageFile = null;
                        for(int i=0;i<pageFileList.length;i++) {
                            
                            pageFile = pageFileList[i];
                            
                            Image image = Image.getInstance(pageFile.getAbsolutePath());
                            image.setDpi(0, 0);
                            image.setAlignment(Image.MIDDLE);

                            float widthIN = image.getPlainWidth();
                            float heightIN = image.getPlainHeight();
                            // Same fit as for standalone images but within 540x370. E.g. a 490x634
                            // page first becomes 540 wide and about 699 high; 699 exceeds 370, so
                            // it ends at 370 high and 370*490/634≈286 wide.
                            if (widthIN > IMAGE_PDF_WIDTH || heightIN > IMAGE_PDF_HEIGHT) {
                                float widthOUT = IMAGE_PDF_WIDTH;
                                float heightOUT = (widthOUT * heightIN) / widthIN;

                                if (heightOUT > IMAGE_PDF_HEIGHT) {
                                    heightOUT = IMAGE_PDF_HEIGHT;
                                    widthOUT = (heightOUT * widthIN) / heightIN;
                                }

                                image.scaleAbsolute(widthOUT, heightOUT);
                            }
                            
                            // Draws a 1pt black frame on all four sides of each page image.
                            image.setUseVariableBorders(true);
                            image.setBorder(Image.TOP + Image.BOTTOM + Image.LEFT + Image.RIGHT);
                            image.setBorderColor(Color.BLACK);
                            image.setBorderWidth(1);
                            
                            // Each page image is wrapped in its own paragraph before being added.
                            Paragraph paragraph = new Paragraph();
                            paragraph.add(image);
                            
                            document.add(paragraph);
                        }
                        
                        timer.stop();
                        
                        System.out.println("addContent 4 PDF (pageScaling=" + PDF_PAGE_SCALING + ") -> " + timer.getTimeString());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }
}
