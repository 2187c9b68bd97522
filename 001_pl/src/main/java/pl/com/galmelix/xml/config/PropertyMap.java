package pl.com.galmelix.xml.config;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.OptionEntry;

public class PropertyMap extends BaseXmlNode {
    private HashMap<String, String> properties = new HashMap<>();
    public static final String ELEMENT_NAME;

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public static PropertyMap parse(Node node) throws Exception {
        PropertyMap result = new PropertyMap();

        if (node.getLocalName().equals(lookupNames[1])) {
            HashMap<String, String> properties = new HashMap<>();

            NodeList nodes = node.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i) {
                Node child = nodes.item(i);

                if (child.getLocalName() != null && child.getLocalName().equals(lookupNames[2])) {
                    OptionEntry e = OptionEntry.parse(child);

                    properties.put(e.getKey(), e.getValue());
                }
            }

            result.setProperties(properties);
        } else {
            throw new XmlException(lookupNames[0]);
        }

        return result;
    }

    private static final String[] lookupNames;

    // Decodes the element names: each chunk is prefixed by its length and XOR-masked.
    static {
        String[] names = new String[4];
        int count = 0;
        String values = "";
        int length = "".length();
        char chunkSize = '4';
        int offset = -1;
        int key = 0x2d;
        boolean lastPart = false;

        while (length > 0) {
            offset++;
            char[] chars = values.substring(offset, offset + chunkSize).toCharArray();

            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 0x09;
                        break;
                    case 1:
                        mask = 0x67;
                        break;
                    case 2:
                        mask = 0x47;
                        break;
                    case 3:
                        mask = 0x46;
                        break;
                    case 4:
                        mask = 0x19;
                        break;
                    case 5:
                        mask = 0x3f;
                        break;
                    default:
                        mask = 0x7c;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            names[count++] = new String(chars).intern();

            if ((offset += chunkSize) < length) {
                chunkSize = values.charAt(offset);
                continue;
            }

            if (lastPart)
                break;

            values = "";
            length = "".length();
            chunkSize = '\u0003';
            offset = -1;
            key = 0x2f;
            lastPart = true;
        }

        lookupNames = names;
        ELEMENT_NAME = lookupNames[3];
    }

}
