package pl.com.galmelix.xml.security;

import java.net.URI;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base of the data-object references of a signature ({@code elements.BodyElement}, {@code RequestElement},
 * {@code UriElement2}): an optional URI attribute, extra content written as is, the digest method
 * ({@link Properties2}) and the digest value ({@link EncodedValueElement}). The attribute and child names are the
 * class's string table (the packed table is empty here: hidden).
 */
public abstract class Guard extends BaseXmlNode {

    /** Hidden URI attribute name and child element names (the packed table is empty here). */
    private static final String[] strings = new String[3];

    protected URI uri;
    /**
     * Starts empty, so the raw write below always has bytes to write. It goes before the digest
     * method and value.
     */
    protected byte[] additionalInfo = new byte[0];
    protected Properties2 properties;
    protected EncodedValueElement encodedValue;

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public void setProperties(Properties2 properties) {
        this.properties = properties;
    }

    public void setEncodedValue(EncodedValueElement encodedValue) {
        this.encodedValue = encodedValue;
    }

    public abstract byte[] toBytes(String prefix, String indent, String encoding);

    /** Writes the reference under the given element name: URI, extra content, digest method and value. */
    protected byte[] toElementBytes(String prefix, String name, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(prefix + name);
        // With no URI the attribute is left out entirely. toASCIIString escapes non-ASCII
        // characters, so the attribute value stays ASCII.
        if (uri != null) {
            writer.writeAttribute(strings[0], uri.toASCIIString());
        }
        writer.writeBlankLine(ready);
        writer.writeRawBytes(additionalInfo);
        // The digest method and the digest value are each optional. When present, they follow the
        // extra content in this fixed order.
        if (properties != null) {
            writer.writeRawBytes(properties.toBytes(strings[1], indent + "", encoding));
        }
        if (encodedValue != null) {
            writer.writeRawBytes(encodedValue.toBytes(strings[2], indent + "", encoding));
        }
        // Closes the element under the same prefixed name that opened it.
        writer.writeTag(prefix + name);
        return writer.toByteArray();
    }
}
