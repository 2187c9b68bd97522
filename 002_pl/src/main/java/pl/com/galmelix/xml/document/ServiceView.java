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
    public byte[] toXml(String indent, String tagPrefix)
    {
        boolean versionSet = getVersion() != null;
        XmlWriter writer = new XmlWriter(indent, tagPrefix);
        writer.writeIndentedValue(elementName2, active);
        writer.writeRawBytes(this.header.encode(indent + "", tagPrefix));
        writer.writeRawBytes(this.profile.encodeXML(indent + "", tagPrefix));
        writer.writeRawBytes(this.limits.encodeXML(indent + "", tagPrefix));
        if (versionSet) {
            if (this.options != null) {
                writer.writeRawBytes(this.options.serialize(indent + "", tagPrefix));
            }
            writer.writeRawBytes(this.extension.encodeXML(indent + "", tagPrefix));
            if (this.parent != null) {
                writer.writeRawBytes(this.parent.toXml(indent + "", tagPrefix));
            }
        } else {
            writer.writeRawBytes(this.parent.toXml(indent + "", tagPrefix));
        }
        writer.writeTag(elementName2);
        byte[] r = writer.toByteArray();
        if (!XmlBase.isLoaded()) {
            setVersion("");
        }
        return r;
    }

    static {
        // unmask the element name
        char[] chars = "".toCharArray();
        int i = 0;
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
