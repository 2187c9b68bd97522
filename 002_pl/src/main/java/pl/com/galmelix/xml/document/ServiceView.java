/*
 * Copies a parsed Service into a subclass that writes its content under elementName2;
 * Service.parse wraps nested service elements this way before storing them as the parent. The copy
 * leaves policy and parent unset.
 */
package pl.com.galmelix.xml.document;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class ServiceView extends Service
{
    public static String elementName2;

    public ServiceView(Service parent)
    {
        setProfile(parent.getProfile());
        setHeader(parent.getHeader());
        setExtension(parent.getExtension());
        setLimits(parent.getLimits());
        setOptions(parent.getOptions());
        setIndex(parent.getIndex());
        setNode(parent.getNode());
    }

    @Override
    public byte[] toXml(String indent, String encoding)
    {
        boolean versionSet = getVersion() != null;
        XmlWriter writer = new XmlWriter(indent, encoding);
        // Unlike Service.toXml, profile and limits are written whether or not a version is set,
        // and no policy is emitted.
        writer.writeIndentedValue(elementName2, active);
        writer.writeRawBytes(this.header.encode(indent + "", encoding));
        writer.writeRawBytes(this.profile.encodeXML(indent + "", encoding));
        writer.writeRawBytes(this.limits.encodeXML(indent + "", encoding));
        if (versionSet) {
            if (this.options != null) {
                writer.writeRawBytes(this.options.serialize(indent + "", encoding));
            }
            writer.writeRawBytes(this.extension.encodeXML(indent + "", encoding));
            if (this.parent != null) {
                writer.writeRawBytes(this.parent.toXml(indent + "", encoding));
            }
        } else {
            writer.writeRawBytes(this.parent.toXml(indent + "", encoding));
        }
        writer.writeTag(elementName2);
        byte[] r = writer.toByteArray();
        // When XmlBase reports not loaded, the version becomes a non-null empty string, so later
        // calls take the version-set branches.
        if (!XmlBase.isLoaded()) {
            setVersion("");
        }
        return r;
    }

    static {
        // unmask the element name
        char[] chars = "".toCharArray();
        int i = 0;
        // The guard keeps the do-while from reading index 0 of an empty array; index 0 is XORed
        // with 10 ^ 14 = 4.
        if (chars.length > 0) do {
            chars[i] = (char) (chars[i] ^ (10 ^ viewMask(i)));
            i++;
        } while (i < chars.length);

        elementName2 = new String(chars).intern();
    }

    private static int viewMask(int index)
    {
        switch (index % 7) {
            case 0:
                return 14;
            case 1:
                return 44;
            case 2:
                return 56;
            case 3:
                return 9;
            case 4:
                return 100;
            case 5:
                return 72;
            default:
                return 107;
        }
    }

}
