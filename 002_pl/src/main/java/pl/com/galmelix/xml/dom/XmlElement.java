package pl.com.galmelix.xml.dom;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlElement extends Element2 {

    @Override
    public byte[] sign(String prefix, String indent, String encoding) {
        boolean enabled = Config.isEnabled();
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(prefix + XmlElement.strings[3]);
        if (enabled) {
            if (uri != null) {
                xmlWriter.writeAttribute(XmlElement.strings[1], uri.toASCIIString());
            }
            xmlWriter.writeBlankLine(active);
            if (header != null) {
                xmlWriter.writeRawBytes(header.sign(prefix, indent + "", encoding));
            }
            if (body != null) {
                xmlWriter.writeRawBytes(body.sign(prefix, indent + "", encoding));
            }
            xmlWriter.writeTag(prefix + XmlElement.strings[2]);
        }
        return xmlWriter.toByteArray();
    }

    public static XmlElement parse(Node nade, int index) throws XmlException {
        boolean disabled = Config.isDisabled();
        try {
            XmlElement element = new XmlElement();
            element.setNode(nade);
            element.setIndex(index);
            NamedNodeMap attributes = nade.getAttributes();
            Node attribute = attributes.getNamedItem(XmlElement.strings[1]);
            Node node = attribute;
            if (!disabled) {
                if (attribute != null) {
                    element.setUri(new URI(attributes.getNamedItem(XmlElement.strings[1]).getNodeValue()));
                }
                node = nade;
            }
            NodeList childNodes = node.getChildNodes();
            int i = 0;
            do {
                if (i >= childNodes.getLength()) {
                    return element;
                }
                String localName = childNodes.item(i).getLocalName();
                if (disabled || localName != null) {
                    if (!disabled) {
                        localName = childNodes.item(i).getLocalName();
                    }
                    boolean equals = localName.equals(XmlElement.strings[5]);
                    if (!disabled && equals) {
                        element.setHeader(Header2.parse(childNodes.item(i), index));
                    } else {
                        if (!disabled) {
                            equals = childNodes.item(i).getLocalName().equals(XmlElement.strings[0]);
                        }
                        if (equals) {
                            element.setChildElement(Body.parse(childNodes.item(i), index));
                        }
                    }
                }
                i++;
            } while (!disabled);
            return element;
        } catch (URISyntaxException w) {
            throw new XmlException(w.getMessage(), w);
        }
    }

    public static final String NAME;
    private static final String[] strings;

    // Decodes the string table; it is packed in two runs, each with its own key.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\f';
        int offset = -1;
        int key = 125;
        boolean secondRun = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondRun) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0003';
            offset = -1;
            key = 116;
            secondRun = true;
        }
        strings = decoded;
        NAME = strings[2];
    }
}
