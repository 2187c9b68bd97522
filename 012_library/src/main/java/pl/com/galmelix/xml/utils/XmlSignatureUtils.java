package pl.com.galmelix.xml.utils;

import java.util.List;

import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.document.SignedPart;

/**
 * What a verification report reads of one XML signature (the counterpart of what it reads of a CMS
 * signer): the document it signs and whether it carries a time stamp.
 */
public class XmlSignatureUtils {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private XmlSignatureUtils() {
    }

    /** The URI of the signature's first reference (the signed document), or null when it has none. */
    public static String getDocumentName(SignedDocument signature) {
        List<SignedPart> parts = signature.getSignedInfo().getParts();
        // Only the first reference counts as the signed document, and later ones are ignored; an
        // empty list gives null rather than an exception.
        return parts.isEmpty() ? null : parts.get(0).getContent();
    }

    /** The signature's form carries a time stamp (XAdES-T and above). */
    public static boolean hasTimestamp(SignedDocument signature) {
        return signature.getSignatureType().hasTimestamp();
    }
}
