package pl.com.galmelix.xml.document;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Element;

/**
 * One reference of a signature's {@code SignedInfo} (an XML-DSig {@code Reference} element): the
 * data part it signs, named by its URI.
 */
public class SignedPart {

    private final Element element;

    public SignedPart(Element element) {
        this.element = element;
    }

    public String getId() {
        return SignedDocument.idOf(element);
    }

    /** The reference's URI ("" for the whole document it stands in, as XML-DSig reads a missing URI). */
    public String getContent() {
        // A missing URI attribute and URI="" both read as "".
        return element.getAttributeNS(null, Constants._ATT_URI);
    }

    /** The reference's digest value (Base64 text). */
    public String getDigestValue() {
        // Null when there is no DigestValue child in the XML-DSig namespace; otherwise its text,
        // trimmed at the ends.
        return SignedDocument.text(SignedDocument.child(element, Constants._TAG_DIGESTVALUE));
    }

    public Element getElement() {
        return element;
    }
}
