package pl.com.galmelix.xml.secure;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.ResourceLocator;
import pl.com.galmelix.xml.block.ValueElement;

public class HashedElement extends BaseElement {
    public static String key;
    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = "".length();
        char partLength = '\u0003';
        int pos = -1;
        int xorKey = 126;
        boolean lastPart = false;
        // Decodes length-prefixed chunks of two encoded tables, each with its own XOR key
        while (length > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < length) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = "".length();
            partLength = '\u0011';
            pos = -1;
            xorKey = 39;
            lastPart = true;
        }
        strings = decoded;
        key = strings[3];
    }

    public byte[] encrypt(String xsd, String value) {
        return loadBytes(key, xsd, value);
    }

    public static HashedElement parse(Node node) throws XmlException {
        HashedElement hashedElement = new HashedElement();
        hashedElement.setNode(node);
        XmlBase[] registry = SecureElement.getRegistry();
        NodeList childNodes = node.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            // No registry: stop scanning the children
            if (registry == null) {
                break;
            }
            String localName = childNodes.item(i).getLocalName();
            if (localName != null) {
                if (localName.equals(strings[0])) {
                    hashedElement.addLocator(ResourceLocator.fromNode(childNodes.item(i)));
                } else if (childNodes.item(i).getLocalName().equals(strings[1])) {
                    hashedElement.addValue(ValueElement.decode(childNodes.item(i)));
                }
            }
            i++;
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[4] + key + strings[2]);
        }
        return hashedElement;
    }
}
