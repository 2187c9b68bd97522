package pl.com.galmelix.xml.tasks;

import java.math.BigInteger;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class Serial extends XmlValueElement {
    public static final String tagName;
    public static boolean hexOutput;
    private static final String[] strings;

    public Serial(String value) {
        this.setValue(value);
    }

    @Override
    public void setValue(String value) {
        boolean initialized = DataObject.getInitialized();
        String converted;
        if (hexOutput) {
            converted = value;
            if (initialized) {
                if (value.matches(strings[3])) {
                    converted = (new BigInteger(value)).toString(16);
                } else {
                    converted = value;
                }
            }

            this.value = converted;
            if (initialized) {
                return;
            }
        }

        this.value = value;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return this.toBytes(strings[1], indent, encoding);
    }

    public Serial() {
    }

    public static Serial decode(Node node) throws XmlException {
        boolean initialized = DataObject.getInitialized();
        Node child;
        if (node.getLocalName().equals(strings[2])) {
            Serial serial = new Serial();
            serial.setNode(node);
            child = node.getChildNodes().item(0);
            if (initialized && child != null) {
                serial.setValue(XmlSerializer.passThrough(child.getNodeValue()));
                return serial;
            }

            serial.setValue("");
            return serial;
        } else {
            throw new XmlException(strings[0]);
        }
    }

    // Decodes the obfuscated string table, stored in two encoded parts.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '#';
        int position = -1;
        int seed = 99;
        boolean secondPart = false;

        while (length > 0) {
            ++position;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 59;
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
            chunkLength = '\u0006';
            position = -1;
            seed = 60;
        }

        strings = decoded;
        tagName = strings[2];
        hexOutput = false;
    }
}
