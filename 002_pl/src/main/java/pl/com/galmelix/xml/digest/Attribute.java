package pl.com.galmelix.xml.digest;

import java.nio.charset.Charset;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.Header;
import pl.com.galmelix.xml.security.X509Data;
import pl.com.galmelix.xml.signature.SignatureValue;

/**
 * An XML signature element: the signature of a trust list ({@link pl.com.galmelix.xml.elements.ElementNode}'s
 * {@code meta}), kept as read, and the signature the enveloped signer ({@code signing.XmlSigner}) builds: its id, its
 * {@link SignedInfo} and its {@link SignatureValue}, turned into a DOM node with {@link #toNode(String, String)}. The
 * element and attribute names are the class's string table (the packed table is empty here: hidden).
 */
public class Attribute extends BaseXmlNode {

    /** Hidden names (the packed table is empty here): [0] signature element, [1] id attribute. */
    private static final String[] strings = new String[2];

    private String id;
    private SignedInfo signedInfo;
    private SignatureValue signatureValue;
    private X509Data keyInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setSignedInfo(SignedInfo signedInfo) {
        this.signedInfo = signedInfo;
    }

    public void setSignatureValue(SignatureValue signatureValue) {
        this.signatureValue = signatureValue;
    }

    public void setKeyInfo(X509Data keyInfo) {
        this.keyInfo = keyInfo;
    }

    /** The signature written out (prefix on every element, the given encoding) and read back as a DOM element. */
    public Node toNode(String prefix, String encoding) throws Exception {
        // The element belongs to a newly parsed document, so it must be imported or adopted before
        // it is inserted into another document.
        return XmlUtils.parseDocument(write("", prefix, encoding)).getDocumentElement();
    }

    /** The signature as text, indented by {@code indent}, Header's prefix on every element (001 link.Request's items). */
    public String serialize(String indent, String encoding) {
        // The bytes are decoded with the same encoding they were written in. A different charset
        // would garble non-ASCII content.
        return new String(write(indent, Header.getPrefix(), encoding), Charset.forName(encoding));
    }

    /**
     * The order is fixed: signed info, then signature value, then key info, as XML Signature
     * requires. Each part is written only if set.
     */
    private byte[] write(String indent, String prefix, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(prefix + strings[0]);
        if (id != null) {
            writer.writeAttribute(strings[1], id);
        }
        writer.writeBlankLine(true);
        if (signedInfo != null) {
            writer.writeRawBytes(signedInfo.toBytes(prefix, "", encoding));
        }
        if (signatureValue != null) {
            writer.writeRawBytes(signatureValue.build("", encoding));
        }
        if (keyInfo != null) {
            writer.writeRawBytes(keyInfo.toBytes(prefix, "", encoding));
        }
        writer.writeTag(prefix + strings[0]);
        return writer.toByteArray();
    }

    /**
     * Only the node is kept and every field stays null. write on a parsed instance therefore emits
     * just the opening and closing tags.
     */
    public static Attribute parse(Node node) {
        Attribute element = new Attribute();
        element.setNode(node);
        return element;
    }
}
