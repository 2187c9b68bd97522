/*
 * Holds the in-memory bytes of one exported file, its signature and its metadata. It writes them
 * as three zip entries under a given folder and appends matching DataFile, SignatureFile and
 * MetadataFile tags to the package descriptor. ExportPackage uses size() to fill packages and
 * calls addToZip once for each entry.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;

public class ExportEntry {

    private static final String METADATA_FILE_EXT = ".metadata";
    /**
     * getLevel compares extensions against these case-insensitively, and entries that match get
     * compression level 0.
     */
    private static final String[] STORED_FILE = {"zip", "jpg", "png", "gif"};

    private EArchiwumFile file = null;
    private byte[] dataContent = null;
    private byte[] signatureContent = null;
    private byte[] metadataContent = null;
    private long size;

    public ExportEntry(EArchiwumFile file, byte[] dataContent, byte[] signatureContent, byte[] metadataContent) {
        ParameterValidator.assertNotNull("file", file);
        ParameterValidator.assertNotNull("dataContent", dataContent);
        ParameterValidator.assertNotNull("signatureContent", signatureContent);
        ParameterValidator.assertNotNull("metadataContent", metadataContent);
        this.file = file;
        this.dataContent = dataContent;
        this.signatureContent = signatureContent;
        this.metadataContent = metadataContent;
        // The total of the three byte arrays is fixed at construction; the arrays are kept by
        // reference, not copied.
        size = dataContent.length + signatureContent.length + metadataContent.length;
    }

    public long size() {
        return size;
    }

    /*
     * Package private method.
     */
    EArchiwumFile getEArchiwumFile() {
        return file;
    }

    /*
     * Package private method.
     */
    void addToZip(ZipOutputStream out, String folder, XMLBuilder descriptorBuilder) throws IOException {
        // The metadata entry name extends the data entry name, e.g. folder "0001/" and data file
        // "a.pdf" give "0001/a.pdf.metadata".
        String dataEntry = folder + file.getDataFile().getName();
        String signatureEntry = folder + file.getSignatureFile().getName();
        String metadataEntry = dataEntry + METADATA_FILE_EXT;
        add(out, dataEntry, dataContent);
        add(out, signatureEntry, signatureContent);
        add(out, metadataEntry, metadataContent);
        // Descriptor Builder
        descriptorBuilder.addString("        ");
        // Each tag is preceded by eight spaces so it sits indented inside the DataSet element that
        // the caller opened.
        descriptorBuilder.addTag("DataFile", dataEntry, true);
        descriptorBuilder.addString("        ");
        descriptorBuilder.addTag("SignatureFile", signatureEntry, true);
        descriptorBuilder.addString("        ");
        descriptorBuilder.addTag("MetadataFile", metadataEntry, true);
    }

    // Compression level: 0 for already compressed formats, 9 otherwise.
    private int getLevel(String fileName) {
        // Example: "scan.JPG" matches "jpg" and gets 0, "report.pdf" matches nothing and gets 9,
        // and a name with no extension also gets 9.
        String ext = FileUtil.getExtension(fileName);
        if (StringUtil.isEmpty(ext)) {
            return 9;
        }
        boolean stored = false;
        for (int i = 0; !stored && i < STORED_FILE.length; i++) {
            if (STORED_FILE[i].equalsIgnoreCase(ext)) {
                stored = true;
            }
        }
        if (stored) {
            return 0;
        } else {
            return 9;
        }
    }

    private void add(ZipOutputStream out, String entryName, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(entryName);
        // putNextEntry closes any previous entry, and the level is set after it but before
        // writing, so it governs this entry's data.
        out.putNextEntry(entry);
        out.setLevel(getLevel(entryName));
        out.write(content);
    }

}
