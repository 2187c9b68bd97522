package pl.com.galmelix.xml.digest;

import java.util.ArrayList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.Properties2;

/**
 * The signed info of an XML signature (the enveloped signer's {@code signing.XmlSigner}): the canonicalization method,
 * the signature method (each an algorithm element, {@link Properties2}) and the references, written in that order.
 * The element names are the class's string table (the packed table is empty here: hidden).
 */
public class SignedInfo extends BaseXmlNode {

    /** Hidden element names (the packed table is empty here): [0] signed info, [1] canonicalization method, [2] signature method. */
    private static final String[] strings = new String[3];

    private Properties2 canonicalizationMethod;
    private Properties2 signatureMethod;
    /**
     * The list is returned live. Callers add references through getReferences, and they are
     * written in list order.
     */
    private final ArrayList<Reference> references = new ArrayList<Reference>();

    public ArrayList<Reference> getReferences() {
        return references;
    }

    public void setCanonicalizationMethod(Properties2 canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    public void setSignatureMethod(Properties2 signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    /**
     * The order is fixed: canonicalization method, signature method, then references, as XML
     * Signature requires.
     */
    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(prefix + strings[0]);
        writer.writeBlankLine(true);
        if (canonicalizationMethod != null) {
            // The algorithm elements get the prefix already joined to their name. References get
            // the bare prefix and add their own name.
            writer.writeRawBytes(canonicalizationMethod.toBytes(prefix + strings[1], indent, encoding));
        }
        if (signatureMethod != null) {
            writer.writeRawBytes(signatureMethod.toBytes(prefix + strings[2], indent, encoding));
        }
        for (Reference reference : references) {
            writer.writeRawBytes(reference.toBytes(prefix, indent, encoding));
        }
        writer.writeTag(prefix + strings[0]);
        return writer.toByteArray();
    }
}
