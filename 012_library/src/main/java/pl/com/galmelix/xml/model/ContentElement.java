package pl.com.galmelix.xml.model;

/**
 * Content given to the library either inline or by its location; inline content wins when both
 * are set.
 */
public class ContentElement {

    /**
     * Either field may be null, and this class has no setter for them.
     */
    private BinaryData inlineContent;
    private InputUri externalContent;

    public BinaryData getInlineContent() {
        return inlineContent;
    }

    public InputUri getExternalContent() {
        return externalContent;
    }
}
