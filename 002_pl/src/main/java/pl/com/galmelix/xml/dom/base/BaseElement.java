package pl.com.galmelix.xml.dom.base;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.DigestTransform;
import pl.com.galmelix.xml.dom.Config;
import pl.com.galmelix.xml.dom.Context;
import pl.com.galmelix.xml.elements.EncapsulatedCertificate;
import pl.com.galmelix.xml.xades.v2.Include;

public abstract class BaseElement extends Config {
    private String value = null;
    private Include handler = null;
    private Context context = null;
    private DigestTransform proxy = null;
    protected EncapsulatedCertificate content = null;

    public DigestTransform getProxy() {
        return proxy;
    }

    public void setProxy(DigestTransform proxy) {
        this.proxy = proxy;
    }

    public Include getHandler() {
        return handler;
    }

    public void setHandler(Include handler) {
        this.handler = handler;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public byte[] sign(String prefix, String current, String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        String str = BaseElement.getCurrent();
        xmlWriter.writeIndented(prefix+ current);
        BaseElement baseElement = this;
        if (str != null) {
            if (baseElement.value != null) {
                xmlWriter.writeAttribute(strings[0], value);
            }
            xmlWriter.writeBlankLine(true);
            baseElement = this;
        }
        if (str != null) {
            if (baseElement.handler != null) {
                xmlWriter.writeRawBytes(handler.toBytes(prefix, indent + "", encoding));
            }
            baseElement = this;
        }
        if (str != null) {
            if (baseElement.proxy != null) {
                xmlWriter.writeRawBytes(proxy.encryptWithKey(prefix, indent + "", encoding));
            }
            baseElement = this;
        }
        if (baseElement.content != null) {
            xmlWriter.writeRawBytes(content.toBytes(prefix, indent + "", encoding));
            if (str == null) {
                xmlWriter.writeRawBytes(context.sign(prefix, indent + "", encoding));
            }
        } else {
            xmlWriter.writeRawBytes(context.sign(prefix, indent + "", encoding));
        }
        xmlWriter.writeTag(prefix+ current);
        return xmlWriter.toByteArray();
    }

    private static String current = "";
    public static void setCurrent(String current) {
        BaseElement.current = current;
    }

    public static String getCurrent() {
        return current;
    }


    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (21 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
