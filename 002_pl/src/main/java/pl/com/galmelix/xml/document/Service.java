package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.block.CertificateReference;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;

public class Service extends XmlBase
{
    public static String elementName;
    CertificateReference header = null;
    TextElement policy = null;
    Format profile = null;
    SigningTime limits = null;
    ContentGroup options = null;
    SigningCertificate extension = null;
    Service parent = null;
    private static String version;

    public Format getProfile() {
        return this.profile;
    }

    public void setProfile(Format profile) {
        this.profile = profile;
    }

    public CertificateReference getHeader() {
        return this.header;
    }

    public void setHeader(CertificateReference header) {
        this.header = header;
    }

    public SigningTime getLimits() {
        return this.limits;
    }

    public void setLimits(SigningTime limits) {
        this.limits = limits;
    }

    public SigningCertificate getExtension() {
        return this.extension;
    }

    public void setExtension(SigningCertificate extension) {
        this.extension = extension;
    }

    public Service getParent() {
        return this.parent;
    }

    public void setParent(ServiceView serviceView) {
        this.parent = serviceView;
    }

    public TextElement getPolicy() {
        return this.policy;
    }

    public void setPolicy(TextElement text) {
        this.policy = text;
    }

    public byte[] toXml(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(elementName, active);
        boolean versionSet = Service.getVersion() != null;
        writer.writeRawBytes(this.header.encode(indent + "", encoding));
        if (versionSet) {
            if (this.policy != null) {
                writer.writeRawBytes(this.policy.serialize(indent + "", encoding));
            }
            writer.writeRawBytes(this.profile.encodeXML(indent + "", encoding));
            writer.writeRawBytes(this.limits.encodeXML(indent + "", encoding));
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
        writer.writeTag(elementName);
        byte[] r = writer.toByteArray();
        if (!versionSet) {
            XmlBase.setLoaded(XmlBase.isNotLoaded());
        }
        return r;
    }

    public static Service parse(Node node) throws XmlException
    {
        boolean versionSet = Service.getVersion() != null;
        try {
            Service s = new Service();
            s.setNode(node);
            NodeList tmpList = node.getChildNodes();
            int i = 0;
            do {
                if (i >= tmpList.getLength()) {
                    return s;
                }
                String tm = tmpList.item(i).getLocalName();
                if (!versionSet) {
                    // without a version only the first child is read, as a view
                    if (tm.equals(strings[3])) {
                        ServiceView b = new ServiceView(parse(tmpList.item(i)));
                        s.setParent(b);
                    }
                } else if (tm != null) {
                    if (tm.equals(strings[3])) {
                        CertificateReference h = CertificateReference.parse(tmpList.item(i));
                        s.setHeader(h);
                    } else if (tmpList.item(i).getLocalName().equals(strings[4])) {
                        TextElement p = TextElement.parse(tmpList.item(i));
                        s.setPolicy(p);
                    } else if (tmpList.item(i).getLocalName().equals(strings[5])) {
                        Format p = Format.decode(tmpList.item(i));
                        s.setProfile(p);
                    } else if (tmpList.item(i).getLocalName().equals(strings[0])) {
                        SigningTime l = SigningTime.decode(tmpList.item(i));
                        s.setLimits(l);
                    } else if (tmpList.item(i).getLocalName().equals(ContentGroup.tagName)) {
                        ContentGroup o = ContentGroup.parse(tmpList.item(i));
                        s.setOptions(o);
                    } else if (tmpList.item(i).getLocalName().equals(strings[7])) {
                        SigningCertificate e = SigningCertificate.decode(tmpList.item(i));
                        s.setExtension(e);
                    } else if (tmpList.item(i).getLocalName().equals(ServiceView.elementName2)) {
                        ServiceView b = new ServiceView(parse(tmpList.item(i)));
                        s.setParent(b);
                    }
                }
                i++;
            } while (versionSet);
            return s;
        } catch (Exception e) {
            throw new XmlException(strings[6] + elementName + strings[2]);
        }
    }

    public ContentGroup getOptions() {
        return this.options;
    }

    public void setOptions(ContentGroup contentGroup) {
        this.options = contentGroup;
    }

    private static final String[] strings;
    static {
        // decode the masked string table
        String[] decoded = new String[8];
        setVersion("");
        int count = unmaskServiceStrings("", '\u000b', 115, decoded, 0);
        unmaskServiceStrings("", '\u0018', 79, decoded, count);
        strings = decoded;

        elementName = strings[1];
    }

    /**
     * Splits a blob of length-prefixed segments, unmasks each one and stores it in target
     * starting at count; returns the new count.
     */
    private static int unmaskServiceStrings(String blob, int firstLength, int seed, String[] target, int count)
    {
        int pos = 0;
        int length = firstLength;
        while (blob.length() > 0) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (seed ^ serviceMask(j)));
                j++;
            } while (j < chars.length);
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
            pos++;
        }
        return count;
    }

    private static int serviceMask(int index)
    {
        switch (index % 7) {
            case 0:
                return 18;
            case 1:
                return 96;
            case 2:
                return 69;
            case 3:
                return 90;
            case 4:
                return 42;
            case 5:
                return 91;
            default:
                return 78;
        }
    }

    public static void setVersion(String strVersion)
    {
        version = strVersion;
    }

    public static String getVersion()
    {
        return version;
    }
}
