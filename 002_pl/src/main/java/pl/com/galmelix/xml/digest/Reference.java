package pl.com.galmelix.xml.digest;

import pl.com.galmelix.xml.security.Guard;

/**
 * A reference of an XML signature's signed info (the enveloped signer's {@code signing.XmlSigner}): its URI, its
 * transforms, the digest method and the digest value, written as {@link Guard} writes a reference with the transforms
 * as its extra content. The element name is the class's string table (the packed table is empty here: hidden).
 */
public class Reference extends Guard {

    /** Hidden element name (the packed table is empty here). */
    private static final String[] strings = new String[1];

    private Transforms transforms;

    public void setTransforms(Transforms transforms) {
        this.transforms = transforms;
    }

    @Override
    public byte[] toBytes(String prefix, String indent, String encoding) {
        // This is set on every call just before writing, so it reflects the current transforms.
        // Without transforms, an empty array adds no extra content.
        additionalInfo = transforms != null ? transforms.toBytes(prefix, indent, encoding) : new byte[0];
        return toElementBytes(prefix, strings[0], indent, encoding);
    }
}
