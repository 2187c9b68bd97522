package pl.com.galmelix.xml.config;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.OptionEntry;

public class EntryMapSection extends BaseXmlNode {

    private HashMap<String, String> entries = new HashMap<>();

    private static final String[] names;

    public HashMap<String, String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static EntryMapSection parse(Node node) throws Exception {
        if (node.getLocalName().equals(names[3])) {
            EntryMapSection section = new EntryMapSection();
            HashMap<String, String> entryMap = new HashMap<>();
            NodeList childNodes = node.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                Node n = childNodes.item(i);
                if (n.getLocalName() == null) {
                    continue;
                }

                if (n.getLocalName().equals(names[0])) {
                    OptionEntry entry = OptionEntry.parse(n);
                    entryMap.put(entry.getKey(), entry.getValue());
                }

            }

            section.setEntries(entryMap);
            return section;
        } else {
            throw new XmlException(names[2]);
        }
    }

    public static final String NAMESPACE;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0003';
        int pos = -1;
        int key = 1;
        boolean lastBlock = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 13;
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
            partLength = '.';
            pos = -1;
            key = 41;
            lastBlock = true;
        }
        names = decoded;
        NAMESPACE = names[1];
    }
}
