/*
 * Shared base for task reports; it holds the task date and provides addContent, which appends a
 * file's contents to an open document. Text and XML files go in as one paragraph, images are added
 * after being scaled down to fit a bounding box, and PDF files are rendered page by page into JPEG
 * images in a temporary folder and then embedded in page-name order. The file type comes from
 * FileTypeResolverHelper, and any other type adds nothing.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.jpedal.examples.images.ConvertPagesToImages;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.util.FileTypeResolverHelper;
import pl.com.galmelix.util.FileComparator;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.NamePageStringComparator;
import pl.com.galmelix.util.ParameterValidator;

/**
 * <p>Description: abstract base class for task report pdf generation</p>
 */

public abstract class AbstractTaskReportPDF extends AbstractPDFDocument {

  // maksymalny rozmiar dołączanego obrazka
  private static final int IMAGE_WIDTH = 540;
  /**
   * Bounding box for attached images; an image is scaled only when it exceeds one of these limits.
   */
  private static final int IMAGE_HEIGHT = 740;

  // maksymalny rozmiar obrazka strony dołączanego pliku PDF
  private static final int IMAGE_PDF_WIDTH = 540;
  /**
   * Bounding box for each rendered PDF page; it is tighter in height than the image box.
   */
  private static final int IMAGE_PDF_HEIGHT = 540;

  /**
   * Scaling factor passed to the page-to-image rendering of attached PDFs.
   */
  private static final float PDF_PAGE_SCALING = 1.2f;

  /**
   * Validated non-null in the constructor; subclasses use it for the page event and report dates.
   */
  protected Date taskDate = null;

  public AbstractTaskReportPDF(Date taskDate) throws Exception {
    super();
    ParameterValidator.assertNotNull("taskDate", taskDate);

    this.taskDate = taskDate;
  }

  /**
   * A null file, or a file whose type cannot be resolved, adds nothing to the document. The method
   * writes directly into the open document.
   */
  protected static boolean addContent(File contentFile, Document document, Font font) throws Exception {
    boolean result = false;

    if (contentFile != null) {

      String type = FileTypeResolverHelper.getFileType(contentFile);
      if (type != null) {

        // The whole file is loaded as text into one paragraph, and a blank paragraph after it
        // separates it from what follows.
        if (type.equals("document.text") || type.equals("document.xml")) {
          String text = FileUtil.loadTextFile(contentFile);
          document.add(new Paragraph(text, font));
          document.add(new Paragraph(" ", font));
        } else if (type.startsWith("image")) {
            Image image = Image.getInstance(contentFile.getAbsolutePath());
            image.setDpi(0, 0);
            image.setAlignment(Image.ALIGN_CENTER);
            float widthIN = image.getPlainWidth();
            float heightIN = image.getPlainHeight();
            // Scales to the full width first and switches to height only if that overflows. For
            // example, 1080x1000 becomes 540x500, while 600x1600 first gives a height of 1440,
            // which is over 740, so it becomes 277.5x740.
            if (widthIN > IMAGE_WIDTH || heightIN > IMAGE_HEIGHT) {

              // skalowanie do rozmiaru IMAGE_WIDTH
              float widthOUT = IMAGE_WIDTH;
              float heightOUT = widthOUT * heightIN / widthIN;
              if (heightOUT > IMAGE_HEIGHT) {
                // skalowanie do rozmiaru IMAGE_HEIGHT
                heightOUT = IMAGE_HEIGHT;
                widthOUT = heightOUT * widthIN / heightIN;
              }
              image.scaleAbsolute(widthOUT, heightOUT);
            }
            document.add(image);
            document.add(new Paragraph(" ", font));
          } else if (type.equals("document.pdf")) {

              // strony pliku PDF są zapisywane jako obrazki w folderze tymczasowym
              File workFolder = ApplicationFolderManager.getInstance().createTemporaryWorkFolder();
              // Every page is written as a jpg file into a new temporary work folder, and that
              // folder's listing then becomes the page list.
              ConvertPagesToImages.writeAllPagesAsImagesToDir(contentFile.getAbsolutePath(), workFolder.getAbsolutePath(), "jpg", PDF_PAGE_SCALING);

              File[] pageFileList = workFolder.listFiles();
              // The listing is sorted by name with NamePageStringComparator so that the pages are
              // embedded in page order, since listFiles guarantees no order.
              Arrays.sort(pageFileList, new FileComparator(FileComparator.MODE_NAME, new NamePageStringComparator()));

              for (int i = 0; i < pageFileList.length; i++) {
                File pageFile = pageFileList[i];

                Image image = Image.getInstance(pageFile.getAbsolutePath());
                image.setDpi(0, 0);
                image.setAlignment(Image.ALIGN_CENTER);

                float widthIN = image.getPlainWidth();
                float heightIN = image.getPlainHeight();
                // Uses the same fit logic with a 540x540 box. For example, a 714x1010 page gives a
                // height of about 763.9 at width 540, so it becomes about 381.7x540.
                if (widthIN > IMAGE_PDF_WIDTH || heightIN > IMAGE_PDF_HEIGHT) {

                  // skalowanie do rozmiaru IMAGE_PDF_WIDTH
                  float widthOUT = IMAGE_PDF_WIDTH;
                  float heightOUT = widthOUT * heightIN / widthIN;
                  if (heightOUT > IMAGE_PDF_HEIGHT) {
                    // skalowanie do rozmiaru IMAGE_PDF_HEIGHT
                    heightOUT = IMAGE_PDF_HEIGHT;
                    widthOUT = heightOUT * widthIN / heightIN;
                  }
                  image.scaleAbsolute(widthOUT, heightOUT);
                }

                image.setUseVariableBorders(true);
              image.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
                image.setBorderColor(Color.BLACK);
                image.setBorderWidth(1.0f);

                Paragraph paragraph = new Paragraph();
                paragraph.add(image);
                document.add(paragraph);

                // Each rendered page gets its own report page.
                document.newPage();
              }
            }

       }
    }
    return result;
   }

}
