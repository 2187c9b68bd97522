package pl.com.galmelix.xml.utils;

import java.util.List;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.document.SignedPart;

/** What the verification report reads of an XML signature's references. */
public class XmlUtils {

    private XmlUtils() {
    }

    /** The digest method (its Algorithm URI) of the signature's first reference, or null when it has none. */
    public static String getDigestMethod(SignedDocument signature) {
        List<SignedPart> parts = signature.getSignedInfo().getParts();
        if (parts.isEmpty()) {
            return null;
        }
        // Only the reference's direct children are walked, so text and comment nodes are skipped
        // and the first DigestMethod in the XML Signature namespace wins.
        for (Node n = parts.get(0).getElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && Constants.SignatureSpecNS.equals(n.getNamespaceURI())
                    && Constants._TAG_DIGESTMETHOD.equals(n.getLocalName())) {
                // getAttributeNS returns an empty string, not null, when the Algorithm attribute
                // is missing.
                return ((Element) n).getAttributeNS(null, Constants._ATT_ALGORITHM);
            }
        }
        // Reached when the first reference has no DigestMethod child.
        return null;
    }
}
