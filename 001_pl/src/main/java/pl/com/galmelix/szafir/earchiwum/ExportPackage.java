/*
 * Groups export entries into one zip package capped by a byte budget, then builds that zip in
 * memory. Each entry goes into its own numbered folder and is listed in a content.xml descriptor,
 * which is written as the final zip entry.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;

public class ExportPackage {

    private static final String DESCRIPTOR_FILE_NAME = "content.xml";

    private long maxSize = 0;
    private ArrayList<ExportEntry> entryList = new ArrayList<>();
    private long packageSize = 0;

    public ExportPackage(long maxSize) {
        this.maxSize = maxSize;
    }

    public boolean add(ExportEntry entry) {
        // The first entry is always accepted even when larger than maxSize, so an oversized file
        // still gets a package. Later entries must fit: with maxSize 100 and 80 used, a 30-byte
        // entry gives 110 and is refused.
        if (!entryList.isEmpty() && ((packageSize + entry.size()) > maxSize)) {
            return false;
        }
        entryList.add(entry);
        packageSize += entry.size();
        return true;
    }

    public long size() {
        return packageSize;
    }

    public int getEntryCount() {
        return entryList.size();
    }

    /**
     * Pushes the status through each EArchiwumFile on to its task object.
     */
    public void setFilesStatus(ExportStatus status) {
        for (int i = 0; i < entryList.size(); i++) {
            ExportEntry entry = entryList.get(i);
            entry.getEArchiwumFile().setStatus(status);
        }
    }

    public byte[] toZipContent() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(buffer);
            // Descriptor XML Builder
            XMLBuilder descriptorBuilder = new XMLBuilder();
            descriptorBuilder.openXML("1.0", "UTF-8", true);
            descriptorBuilder.startOpenTag("ZipInfo");
            descriptorBuilder.endOpenTag(true);
            // Add exported files
            for (int i = 0; i < entryList.size(); i++) {
                ExportEntry entry = entryList.get(i);
                // The folder number is the 1-based position padded to four digits, so the first
                // entry lands in "0001/".
                String folder = StringUtil.fillLeft(Integer.toString(i + 1), 4, '0') + "/";
                descriptorBuilder.addString("    ");
                descriptorBuilder.openTag("DataSet", true);
                entry.addToZip(zipOut, folder, descriptorBuilder);
                descriptorBuilder.addString("    ");
                descriptorBuilder.closeTag("DataSet", true);
            }
            // The descriptor can be finished only after every entry has added its tags, which is
            // why it becomes the last zip entry.
            descriptorBuilder.closeTag("ZipInfo");
            byte[] descriptor = descriptorBuilder.toXMLString().getBytes("UTF-8");
            zipOut.putNextEntry(new ZipEntry(DESCRIPTOR_FILE_NAME));
            zipOut.write(descriptor);
        } finally {
            // Closing writes the zip's central directory, so the buffer is read only after this
            // block, when toByteArray runs.
            if (zipOut != null) {
                zipOut.flush();
                zipOut.close();
            }
        }
        return buffer.toByteArray();
    }

}
