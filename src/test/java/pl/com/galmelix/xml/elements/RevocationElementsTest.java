package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;

class RevocationElementsTest {

    private static final String NS = "http://uri.etsi.org/01903/v1.3.2#";

    @Test
    void certificateRefsAreKeptAsReadAndWrittenBack() throws Exception {
        String refs = "<x:CompleteCertificateRefs xmlns:x=\"" + NS + "\"><x:CertRefs><x:Cert>a</x:Cert></x:CertRefs>"
                + "<!-- c --></x:CompleteCertificateRefs>";
        Document document = new XMLDecoder().parse(refs);
        Header header = Header.parse(document.getDocumentElement(), 0);
        assertEquals(1, header.getValues().size());
        assertEquals("CertRefs", header.getValues().get(0).getLocalName());
        // written back as read, without an XML declaration, so it can stand inside its parent
        assertEquals(refs, new String(header.toBytes("", null, null), StandardCharsets.UTF_8));
    }

    @Test
    void revocationValuesStopAtTheirHiddenElementNames() throws Exception {
        Document document = new XMLDecoder().parse("<x:RevocationValues xmlns:x=\"" + NS + "\">"
                + "<x:CRLValues><x:EncapsulatedCRLValue>MAA=</x:EncapsulatedCRLValue></x:CRLValues>"
                + "<x:OCSPValues><x:EncapsulatedOCSPValue>MAA=</x:EncapsulatedOCSPValue></x:OCSPValues>"
                + "</x:RevocationValues>");
        Schema values = Schema.parse(document.getDocumentElement(), 0);
        // Schema's child names are hidden strings (empty table): neither list is recognized
        assertNull(values.getCrlValues());
        assertNull(values.getOcspValues());
    }

    @Test
    void unsignedSignaturePropertiesFindNoCertificateValuesUnderHiddenNames() throws Exception {
        Document document = new XMLDecoder().parse("<x:UnsignedSignatureProperties xmlns:x=\"" + NS + "\">"
                + "<x:CertificateValues><x:EncapsulatedX509Certificate>MAA=</x:EncapsulatedX509Certificate>"
                + "</x:CertificateValues></x:UnsignedSignatureProperties>");
        XmlBlock block = XmlBlock.parse(document.getDocumentElement(), 0);
        // XmlBlock's child names are hidden strings: the child is only remembered by its name
        assertNull(block.getCertificateValues());
        assertEquals("CertificateValues", block.getNames().get(0));
    }
}
