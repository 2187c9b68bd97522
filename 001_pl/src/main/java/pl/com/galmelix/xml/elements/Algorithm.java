package pl.com.galmelix.xml.elements;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.SignedDocument;

/**
 * A counter signature among a signature's unsigned signature properties ({@link XmlBlock}): the
 * element that holds a whole XML-DSig {@code Signature} over the signature it counter-signs.
 */
public class Algorithm {

    private final Element element;

    public Algorithm(Element element) {
        this.element = element;
    }

    /** The counter signature itself (the held {@code Signature} element). */
    public SignedDocument getSignature() {
        // Only the first Signature child is returned, and null when there is none.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isSignature(n))
                return new SignedDocument((Element) n);
        }
        return null;
    }

    static boolean isSignature(Node n) {
        // Both the XML-DSig namespace and the local name must match, so a DOM built without
        // namespace awareness never matches.
        return n.getNodeType() == Node.ELEMENT_NODE && Constants.SignatureSpecNS.equals(n.getNamespaceURI())
                && Constants._TAG_SIGNATURE.equals(n.getLocalName());
    }
}
