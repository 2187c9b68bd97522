package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignatureContainer extends DataObject {
    public static final String tagName;
    private static final String[] strings;

    public byte[] encodeXML(String indent, String encoding) {
        return this.encodeXML(strings[3], indent, encoding);
    }

    public static SignatureContainer decode(Node node) throws XmlException {
        SignatureContainer container = new SignatureContainer();
        boolean uninitialized = DataObject.isUninitialized();
        container.setNode(node);
        NodeList childNodes = node.getChildNodes();

        int index = 0;
        // Stops at the first URI or Base64Binary child element.
        while (index < childNodes.getLength()) {
            if (uninitialized) {
                break;
            }

            String localName = childNodes.item(index).getLocalName();
            if (localName != null) {
                if (localName.equals(strings[0])) {
                    URI uri = URI.decode(childNodes.item(index));
                    container.setURI(uri);
                    break;
                }

                if (childNodes.item(index).getLocalName().equals(strings[4])) {
                    Base64Binary binary = Base64Binary.decode(childNodes.item(index));
                    container.setBase64Binary(binary);
                    break;
                }
            }

            ++index;
        }

        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[1]);
        } else {
            return container;
        }
    }

    // Decodes the obfuscated string table, stored in two encoded parts.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0003';
        int position = -1;
        int seed = 52;
        boolean secondPart = false;

        while (length > 0) {
            ++position;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                ++index;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }

            secondPart = true;
            encoded = "";
            length = encoded.length();
            chunkLength = '\u0012';
            position = -1;
            seed = 74;
        }

        strings = decoded;
        tagName = strings[2];
    }
}
