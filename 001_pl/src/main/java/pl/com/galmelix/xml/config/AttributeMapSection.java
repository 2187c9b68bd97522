package pl.com.galmelix.xml.config;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Attribute;

public class AttributeMapSection extends BaseXmlNode {

    private HashMap<String, String> entries = new HashMap<>();

    private static final String[] names;

    public HashMap<String, String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static AttributeMapSection parse(Node node) throws Exception {
        AttributeMapSection section = new AttributeMapSection();
        if (node.getLocalName().equals(names[2])) {
            HashMap<String, String> attributeMap = new HashMap<>();
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node n = childNodes.item(i);
                if (n.getLocalName() == null) {
                    continue;
                }

                if (n.getLocalName().equals(names[3])) {
                    Attribute attribute = Attribute.parse(n);
                    attributeMap.put(attribute.getName(), attribute.getValue());
                }
            }

            section.setEntries(attributeMap);
            return section;
        } else {
            throw new XmlException(names[0]);
        }
    }

    public static final String NAMESPACE;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '$';
        int pos = -1;
        int key = 3;
        boolean lastBlock = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0007';
            pos = -1;
            key = 49;
            lastBlock = true;
        }
        names = decoded;
        NAMESPACE = names[1];
    }
}
