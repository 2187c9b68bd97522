package pl.com.galmelix.xml;

import java.util.ArrayList;

/**
 * An XML element holding a list of child elements of one kind (the lists of items, sections, rows,
 * tokens, groups and time stamps of the task and document formats).
 *
 * @param <T> the kind of child element
 */
public abstract class XmlBlock<T> extends BaseXmlNode {

    /** The child elements, in document order. */
    protected ArrayList<T> elements = new ArrayList<T>();

    /** An empty element of the kind this block holds. */
    protected final T prototype;

    /**
     * The prototype is fixed for the block's lifetime.
     */
    protected XmlBlock(T prototype) {
        this.prototype = prototype;
    }

    /** The child elements, in document order. */
    public ArrayList<T> getValues() {
        // This is the live list, not a copy, so changes made by the caller change the block.
        return elements;
    }
}
