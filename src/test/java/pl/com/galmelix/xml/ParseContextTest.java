/*
 * Checks two parts of the XML input path. ParseContext.prepare copies a signature document to an
 * output stream and reports whether anything was spooled. SourceFile's string form parses back to
 * the same path and mode. The first test parses the copy with XMLDecoder to show that the element,
 * its Id attribute and its text all survive.
 */
package pl.com.galmelix.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class ParseContextTest {

    /**
     * A minimal ds:Signature whose only text is the Object's base64 content, so the root's
     * getTextContent equals that text.
     */
    private static final String SIGNATURE = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"s1\">"
            + "<ds:Object Encoding=\"base64\">QUJD</ds:Object></ds:Signature>";

    @Test
    void aSignatureDocumentIsPassedThroughTheSpoolingPipeline() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean spooled = ParseContext.prepare(new ByteArrayInputStream(SIGNATURE.getBytes(StandardCharsets.UTF_8)), out);
        // the element whose content is spooled is named by the filter's hidden table: nothing is spooled
        assertFalse(spooled);
        // Parsing the copied bytes proves the output is still well-formed XML.
        Document copy = new XMLDecoder().parse(out.toByteArray());
        assertEquals("Signature", copy.getDocumentElement().getLocalName());
        assertEquals("s1", copy.getDocumentElement().getAttribute("Id"));
        assertEquals("QUJD", copy.getDocumentElement().getTextContent());
    }

    @Test
    void aSpoolFileReferenceIsReadBackOnlyForAnExistingFile() throws Exception {
        // The finally block deletes the file behind this SourceFile so the test leaves nothing on
        // disk.
        SourceFile spool = new SourceFile(1);
        try {
            SourceFile read = SourceFile.parse(spool.toString());
            assertEquals(spool.getPath(), read.getPath());
            assertEquals(1, read.getMode());
        } finally {
            spool.getFile().delete();
        }
        // Once the file is deleted, the same path prefixed with "1" yields null instead of a
        // SourceFile.
        assertNull(SourceFile.parse("1" + new File(spool.getPath()).getPath()));
    }
}
