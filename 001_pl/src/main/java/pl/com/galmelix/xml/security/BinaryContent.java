package pl.com.galmelix.xml.security;

/**
 * Content carried inside an XML signature or encrypted document: the bytes together with the
 * type and the encoding the document gives them (read by XmlUtils/XmlUtils2 to decode the bytes).
 */
public class BinaryContent {

    private final String type;
    private final String name;
    private final byte[] data;

    /**
     * The array is stored as given, without a copy, so later changes by the caller show through
     * getData.
     */
    public BinaryContent(String type, String name, byte[] data) {
        this.type = type;
        this.name = name;
        this.data = data;
    }

    /** The content type, or null. */
    public String getType() {
        return type;
    }

    /** The encoding of the bytes, or null. */
    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }
}
