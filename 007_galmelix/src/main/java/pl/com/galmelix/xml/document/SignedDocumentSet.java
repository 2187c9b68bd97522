package pl.com.galmelix.xml.document;

import java.util.ArrayList;
import java.util.List;

/** The XML signatures of one document, in document order ({@code XMLDecoder.decode}). */
public class SignedDocumentSet {

    /**
     * getSignatures hands out this list itself, so callers fill it directly.
     */
    private final List<SignedDocument> signatures = new ArrayList<>();

    public List<SignedDocument> getSignatures() {
        return signatures;
    }
}
