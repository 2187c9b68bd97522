package pl.com.galmelix.xml.config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

public class ChildList extends BaseXmlNode {
    private ArrayList<Configuration> children = new ArrayList<>();
    public static final String LIST_NAME;

    public ArrayList<Configuration> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Configuration> children) {
        this.children = children;
    }

    public static ChildList parse(Node node) throws Exception {
        ChildList result = new ChildList();
        ArrayList<Configuration> children = new ArrayList<>();

        if (node.getLocalName().equals(lookupNames[3])) {
            NodeList nodes = node.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i) {
                Node n = nodes.item(i);

                if (n.getLocalName() != null && n.getLocalName().equals(lookupNames[1])) {
                    children.add(Configuration.parse(n));
                }
            }

            result.setChildren(children);
        } else {
            throw new XmlException(lookupNames[2]);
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
        char chunkSize = '\u000b';
        int offset = -1;
        int key = 0x5d;
        boolean lastPart = false;

        while (length > 0) {
            offset++;
            char[] chars = values.substring(offset, offset + chunkSize).toCharArray();

            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 0x5c;
                        break;
                    case 1:
                        mask = 0x11;
                        break;
                    case 2:
                        mask = 0x35;
                        break;
                    case 3:
                        mask = 0x21;
                        break;
                    case 4:
                        mask = 0x29;
                        break;
                    case 5:
                        mask = 0x4b;
                        break;
                    default:
                        mask = 0x46;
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
            chunkSize = '(';
            offset = -1;
            key = 0x21;
            lastPart = true;
        }

        lookupNames = names;
        LIST_NAME = lookupNames[0];
    }


}
