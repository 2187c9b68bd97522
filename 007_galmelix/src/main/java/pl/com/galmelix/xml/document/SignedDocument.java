package pl.com.galmelix.xml.document;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.block.CertificateReference;
import pl.com.galmelix.xml.elements.XmlBlock;
import pl.com.galmelix.xml.elements.XmlRequest;

/**
 * One XML signature of a document (an XML-DSig {@code Signature} element, the XAdES signature the
 * verifier and {@code SignatureHelper} read), read off its DOM element. The XML-DSig element and
 * attribute names are Santuario's constants; the XAdES properties are read by
 * {@link pl.com.galmelix.xml.XmlUtils#getQualifyingProperties(SignedDocument)}.
 * 001 calls this class {@code xml.security.Item}.
 */
public class SignedDocument {

    /**
     * The Signature element itself; every lookup below takes only direct children in the XML-DSig
     * namespace.
     */
    private final Element element;

    public SignedDocument(Element element) {
        this.element = element;
    }

    /** The signature's {@code Id} attribute, null when absent. */
    public String getId() {
        return idOf(element);
    }

    public Element getSignatureElement() {
        return element;
    }

    public SignatureValue getSignatureValue() {
        // The first matching direct child wins; null when there is none.
        Element value = child(element, Constants._TAG_SIGNATUREVALUE);
        return value == null ? null : new SignatureValue(value);
    }

    public SignedInfo getSignedInfo() {
        Element info = child(element, Constants._TAG_SIGNEDINFO);
        return info == null ? null : new SignedInfo(info);
    }

    public KeyInfo getKeyInfo() {
        Element info = child(element, Constants._TAG_KEYINFO);
        return info == null ? null : new KeyInfo(info);
    }

    /** Whether this signature counter-signs another: it stands inside another {@code Signature} element. */
    public boolean getCounterSignature() {
        // All ancestors are walked, not just the parent, so a Signature nested at any depth inside
        // another counts.
        for (Node n = element.getParentNode(); n != null; n = n.getParentNode()) {
            // Needs a namespace-aware DOM: without one, local names are null and this never
            // matches.
            if (n.getNodeType() == Node.ELEMENT_NODE && Constants.SignatureSpecNS.equals(n.getNamespaceURI())
                    && Constants._TAG_SIGNATURE.equals(n.getLocalName()))
                return true;
        }
        return false;
    }

    /**
     * The XAdES form, from the unsigned signature properties (EN 319 132 / XAdES 1.3.2): archive time
     * stamps = XAdES-A; complete certificate or revocation references = XAdES-C; signature time
     * stamps = XAdES-T; else XAdES-BES (also when the signature has no qualifying properties).
     */
    public SignatureType getSignatureType() {
        // Checks run from the highest form down, so a signature holding both archive and signature
        // time stamps reports XAdES-A, not XAdES-T.
        XmlRequest properties = XmlUtils.getQualifyingProperties(this);
        // Missing properties, a missing extra part or missing content all end in XAdES-BES.
        XmlBlock unsigned = properties == null || properties.getExtra() == null ? null
                : properties.getExtra().getContent();
        if (unsigned == null)
            return SignatureType.XAdES_BES;
        if (!unsigned.getGroups().isEmpty())
            return SignatureType.XAdES_A;
        // Either the header or the footer alone is enough for XAdES-C.
        if (unsigned.getHeader() != null || unsigned.getFooter() != null)
            return SignatureType.XAdES_C;
        if (!unsigned.getOptions().isEmpty())
            return SignatureType.XAdES_T;
        return SignatureType.XAdES_BES;
    }

    /**
     * The signing certificate reference of the signature's signed signature properties (read by
     * {@link pl.com.galmelix.xml.XmlUtils#getQualifyingProperties(SignedDocument)}); null when it has none.
     */
    public CertificateReference getCertificateReference() {
        XmlRequest properties = XmlUtils.getQualifyingProperties(this);
        // Each level may be missing; any gap gives null rather than an exception.
        if (properties == null || properties.getInner() == null
                || properties.getInner().getSignedSignatureProperties() == null)
            return null;
        return properties.getInner().getSignedSignatureProperties().getReference();
    }

    /**
     * The XAdES version of the signature's qualifying properties: their {@link XmlRequest} index
     * ({@code XmlRequest.MODE_QUALIFIED} = 1 for the namespace it names, time stamps over an Include; else
     * HashDataInfo); 0 when the signature has none.
     */
    public int getVersion() {
        XmlRequest properties = XmlUtils.getQualifyingProperties(this);
        return properties == null ? 0 : properties.getIndex();
    }

    /** The signature's {@code Object} elements, in document order. */
    public List<Element> getObjects() {
        return children(element, Constants._TAG_OBJECT);
    }

    /**
     * Whether the signature's document holds a spool reference (content moved to a file by
     * {@link pl.com.galmelix.xml.ParseContext}).
     */
    public boolean hasContentFile() {
        return getContentSource() != null;
    }

    /** The spool reference held in the signature's text (a {@link SourceFile} statement), else null. */
    public String getContentSource() {
        // The whole owner document is searched, so every signature in it gives the same answer.
        return findSource(element.getOwnerDocument() != null ? element.getOwnerDocument() : element);
    }

    private static String findSource(Node node) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Trimming lets indentation around a statement still match; each text or CDATA
                // node is tested alone, so a statement split across nodes is not found.
                SourceFile source = SourceFile.parse(n.getNodeValue().trim());
                if (source != null)
                    return n.getNodeValue().trim();
            } else {
                // Depth-first in document order, so the first statement found wins; attribute
                // values are never searched.
                String found = findSource(n);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static String idOf(Element e) {
        // Checked first because getAttributeNS gives "" for a missing attribute; only the
        // no-namespace Id is read.
        return e.hasAttributeNS(null, Constants._ATT_ID) ? e.getAttributeNS(null, Constants._ATT_ID) : null;
    }

    static Element child(Element parent, String localName) {
        List<Element> all = children(parent, localName);
        return all.isEmpty() ? null : all.get(0);
    }

    static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Elements of the same local name in other namespaces are skipped.
            if (n.getNodeType() == Node.ELEMENT_NODE && Constants.SignatureSpecNS.equals(n.getNamespaceURI())
                    && localName.equals(n.getLocalName()))
                result.add((Element) n);
        }
        return result;
    }

    static String text(Element e) {
        // Only the ends are trimmed; line breaks inside Base64 text stay.
        return e == null ? null : e.getTextContent().trim();
    }

    /** The {@code SignatureValue} element: its Id and Base64 text. */
    public static class SignatureValue {
        private final Element element;

        SignatureValue(Element element) {
            this.element = element;
        }

        public String getId() {
            return idOf(element);
        }

        public Element getElement() {
            return element;
        }

        public String getValue() {
            return text(element);
        }

        /** The same-document reference to the element ({@code #Id}), what a time stamp over it names. */
        public String getReference() {
            // Without an Id attribute this reads "#null".
            return "#" + getId();
        }

        /** The element as XML text in the given encoding (null: UTF-8); the indent is unused. */
        public byte[] toBytes(String indent, String encoding) {
            byte[] utf8 = XmlUtils.serialize(element);
            // Re-encoding goes through a String, so characters the target charset cannot hold are
            // replaced; an unknown charset name throws.
            return encoding == null ? utf8
                    : new String(utf8, StandardCharsets.UTF_8).getBytes(Charset.forName(encoding));
        }
    }

    /** The {@code SignedInfo} element: its references ({@link SignedPart}). */
    public static class SignedInfo {
        private final Element element;

        SignedInfo(Element element) {
            this.element = element;
        }

        public Element getElement() {
            return element;
        }

        public List<SignedPart> getParts() {
            List<SignedPart> parts = new ArrayList<>();
            // References keep their document order.
            for (Element reference : children(element, Constants._TAG_REFERENCE))
                parts.add(new SignedPart(reference));
            return parts;
        }
    }

    /** The {@code KeyInfo} element: its first {@code X509Data}. */
    public static class KeyInfo {
        private final Element element;

        KeyInfo(Element element) {
            this.element = element;
        }

        public X509Data getX509Data() {
            Element data = child(element, Constants._TAG_X509DATA);
            return data == null ? null : new X509Data(data);
        }
    }

    /** An {@code X509Data} element: its first {@code X509Certificate} (Base64 text). */
    public static class X509Data {
        private final Element element;

        X509Data(Element element) {
            this.element = element;
        }

        public SignatureValue getX509Certificate() {
            Element cert = child(element, Constants._TAG_X509CERTIFICATE);
            // The certificate reuses the SignatureValue wrapper for its Id and Base64 text.
            return cert == null ? null : new SignatureValue(cert);
        }
    }
}
