package pl.com.galmelix.xml.config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Feed;

public class Configuration extends BaseXmlNode {
    private Feed header;
    private SectionList2 body;

    private static final String[] names;

    public Feed getHeader() {
        return header;
    }

    public void setHeader(Feed header) {
        this.header = header;
    }

    public SectionList2 getBody() {
        return body;
    }

    public void setBody(SectionList2 body) {
        this.body = body;
    }

    public static Configuration parse(Node node) throws Exception{
        Configuration configuration = new Configuration();

        if (node.getLocalName().equals(names[4])) {
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node n = childNodes.item(i);
                if (n.getLocalName() == null) {
                    continue;
                }
                if (n.getLocalName().equals(names[1])) {
                    Feed header = Feed.parse(n);
                    configuration.setHeader(header);
                } else if (n.getLocalName().equals(names[0])) {
                    SectionList2 body = SectionList2.parse(n);
                    configuration.setBody(body);
                }
            }
        } else {
            throw new XmlException(names[3]);
        }

        return configuration;
    }

    public static final String NAMESPACE;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u000e';
        int pos = -1;
        int key = 61;
        boolean lastBlock = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 120;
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
            partLength = '\'';
            pos = -1;
            key = 1;
            lastBlock = true;
        }
        names = decoded;
        NAMESPACE = names[2];
    }
}
