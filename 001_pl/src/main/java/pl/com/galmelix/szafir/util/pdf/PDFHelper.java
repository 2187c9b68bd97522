package pl.com.galmelix.szafir.util.pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

/**
 * Operacje na plikach PDF.
 */
public class PDFHelper {

    private static final Logger logger = Logger.getLogger(PDFHelper.class.getName());

    private PDFHelper() {
    }

    /**
     * Łączy dokumenty PDF (strony w kolejności plików) w jeden plik. Błąd jest zapisywany w logu,
     * a niepełny plik wynikowy usuwany.
     */
    public static void mergePDF(File[] inputFiles, File outputFile) {
        Document document = new Document();
        try {
            // Pages are copied into the output as they are read, so an error leaves a partial file
            // that must be deleted below.
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(outputFile));
            document.open();
            for (int i = 0; i < inputFiles.length; i++) {
                PdfReader reader = new PdfReader(inputFiles[i].getAbsolutePath());
                // PdfReader numbers pages from 1 through getNumberOfPages().
                for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                    copy.addPage(copy.getImportedPage(reader, page));
                }
                // Releases the data PdfCopy holds for this reader before the reader is closed and
                // the next file is read.
                copy.freeReader(reader);
                reader.close();
            }
            document.close();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z połączeniem plików PDF", ex);
            try {
                // close() may throw here if the failure happened before document.open().
                document.close();
            } catch (Exception ignore) {
                // dokument mógł nie zostać otwarty
            }
            outputFile.delete();
        }
    }
}
