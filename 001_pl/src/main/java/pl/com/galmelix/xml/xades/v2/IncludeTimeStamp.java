package pl.com.galmelix.xml.xades.v2;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parser.Option;

/**
 * A signature time stamp of the XAdES 1.2+ form, made here (not read): the {@link Include} naming the
 * stamped element and the encapsulated time stamp ({@link Option#getKey()}); a child of the unsigned
 * signature properties ({@link pl.com.galmelix.xml.elements.XmlBlock#getOptions()}).
 */
public class IncludeTimeStamp extends Option {

    /** Element name (hidden, as {@link Option}'s); left empty. */
    private static final String[] strings = new String[1];

    /**
     * Optional: when null, only the encapsulated time stamp is written.
     */
    private Include include = null;

    public void setInclude(Include include) {
        this.include = include;
    }

    /** Writes the element from its parts: the Include, then the encapsulated time stamp. */
    @Override
    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // Children go in this order: the Include first, then the encapsulated time stamp.
        writer.writeIndentedValue(prefix + strings[0], ready);
        if (include != null)
            writer.writeRawBytes(include.toBytes(prefix, indent + "", encoding));
        // A key must be set before writing; nothing here checks for it.
        writer.writeRawBytes(getKey().toBytes(prefix, indent + "", encoding));
        writer.writeTag(prefix + strings[0]);
        return writer.toByteArray();
    }
}
