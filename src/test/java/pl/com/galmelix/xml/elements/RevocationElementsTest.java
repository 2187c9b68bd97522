/*
 * Parses a CompleteCertificateRefs element in the XAdES 1.3.2 namespace with Header.parse. It
 * checks that the header holds one value, the CertRefs element, and writes back exactly the input
 * string.
 */
package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;

class RevocationElementsTest {

    private static final String NS = "http://uri.etsi.org/01903/v1.3.2#";

    @Test
    void certificateRefsAreKeptAsReadAndWrittenBack() throws Exception {
        // The comment child is not counted among the values but must still appear in the written
        // bytes.
        String refs = "<x:CompleteCertificateRefs xmlns:x=\"" + NS + "\"><x:CertRefs><x:Cert>a</x:Cert></x:CertRefs>"
                + "<!-- c --></x:CompleteCertificateRefs>";
        Document document = new XMLDecoder().parse(refs);
        Header header = Header.parse(document.getDocumentElement(), 0);
        assertEquals(1, header.getValues().size());
        assertEquals("CertRefs", header.getValues().get(0).getLocalName());
        // written back as read, without an XML declaration, so it can stand inside its parent
        assertEquals(refs, new String(header.toBytes("", null, null), StandardCharsets.UTF_8));
    }
}
