package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * The XML form of a certificate's to-be-signed part ({@code asn1.TbsCertificate.fromXml}): text
 * elements for the version, serial number, signature algorithm, issuer and subject entries (repeated),
 * validity, public key, unique ids, extensions, trailer and tagged value, read from the child elements
 * by their names. The names are the class's string table (the packed table is empty here: hidden).
 */
public class XmlElement extends BaseXmlNode {

    /** Hidden child names (the packed table is empty here), in the order of the getters. */
    private static final String[] NAMES = new String[13];

    /** A child element's text. */
    public static class Value extends XmlValueElement {
    }

    private final Value[] values = new Value[13];
    private final ArrayList<Value> issuer = new ArrayList<Value>();
    private final ArrayList<Value> subject = new ArrayList<Value>();

    public static XmlElement parse(Node node) {
        XmlElement element = new XmlElement();
        element.setNode(node);
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text and comment children have a null local name, and the loop guard skips them.
            String name = child.getLocalName();
            for (int i = 0; name != null && i < NAMES.length; i++) {
                // The first matching name wins, and the break stops further matching for this
                // child.
                if (name.equals(NAMES[i])) {
                    Value value = new Value();
                    // getTextContent joins the text of all descendants, not only the direct text.
                    value.setValue(child.getTextContent());
                    // Indexes 3 and 4 repeat and are collected in document order. Every other
                    // index keeps only its last occurrence.
                    if (i == 3 || i == 4) {
                        (i == 3 ? element.issuer : element.subject).add(value);
                    } else {
                        element.values[i] = value;
                    }
                    break;
                }
            }
        }
        return element;
    }

    /**
     * Each single-value getter returns null when its element was absent.
     */
    public Value getVersion() { return values[0]; }
    public Value getSerialNumber() { return values[1]; }
    public Value getSignatureAlgorithm() { return values[2]; }
    /**
     * A new array is made on each call, empty when no entry was read.
     */
    public Value[] getIssuer() { return issuer.toArray(new Value[0]); }
    public Value[] getSubject() { return subject.toArray(new Value[0]); }
    public Value getNotBefore() { return values[5]; }
    public Value getNotAfter() { return values[6]; }
    public Value getPublicKey() { return values[7]; }
    public Value getIssuerUniqueId() { return values[8]; }
    public Value getSubjectUniqueId() { return values[9]; }
    public Value getExtensions() { return values[10]; }
    public Value getTrailer() { return values[11]; }
    public Value getTagged() { return values[12]; }
}
