package pl.com.galmelix.xml.secure;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.ResourceLocator;
import pl.com.galmelix.xml.block.ValueElement;

public class SignedElement extends BaseElement {
    public static String key;
    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = "".length();
        char partLength = '\u0010';
        int pos = -1;
        int xorKey = 115;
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
                        mask = 81;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 85;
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
            partLength = '\u0005';
            pos = -1;
            xorKey = 78;
            lastPart = true;
        }
        strings = decoded;
        key = strings[0];
    }

    public byte[] encrypt(String xsd, String value) {
        return loadBytes(key, xsd, value);
    }

    public static SignedElement parse(Node node) throws XmlException {
        SignedElement signedElement = new SignedElement();
        XmlBase[] registry = SecureElement.getRegistry();
        signedElement.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            // No registry: stop scanning the children
            if (registry == null) {
                break;
            }
            String localName = childNodes.item(i).getLocalName();
            if (localName != null) {
                if (localName.equals(strings[4])) {
                    signedElement.addLocator(ResourceLocator.fromNode(childNodes.item(i)));
                } else if (childNodes.item(i).getLocalName().equals(strings[1])) {
                    signedElement.addValue(ValueElement.decode(childNodes.item(i)));
                }
            }
            i++;
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[2] + key + strings[3]);
        }
        return signedElement;
    }
}
