package pl.com.galmelix.xml.xades.v2;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The reference of a XAdES (1.2 and later) time stamp to the element it stamps (its URI, {@code #Id});
 * made by {@code TimeStampingAdapter.signXml} for an {@link IncludeTimeStamp}.
 */
public class Include extends BaseXmlNode {

    /** Names (hidden, as the rest of the qualifying-properties model: 0 = this element, 1 = the URI attribute); left empty. */
    private static final String[] strings = new String[2];

    /**
     * Null until set.
     */
    private String uri = null;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // The element carries only its URI attribute and has no child elements.
        writer.writeIndented(prefix + strings[0]);
        writer.writeAttribute(strings[1], uri);
        writer.writeBlankLine(ready);
        writer.writeTag(prefix + strings[0]);
        return writer.toByteArray();
    }
}
