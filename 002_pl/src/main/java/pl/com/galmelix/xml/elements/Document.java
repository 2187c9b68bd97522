package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Document extends XmlBase {
    private Feed header;
    private Body body;

    public static final String ROOT_NAME;
    private static final String[] tagNames;

    public Feed getHeader() {
        return header;
    }
    public void setHeader(Feed header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }
    public void setBody(Body body) {
        this.body = body;
    }

    public static Document parse(Node rootNode) throws Exception {
        Document out = new Document();

        String expectedClassName = tagNames[0];
        String rootName = rootNode.getLocalName();

        if (rootName.equals(expectedClassName)) {

            NodeList childNodes = rootNode.getChildNodes();

            for (int i=0; i<childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);

                String childNodeName = childNode.getLocalName();
                if (childNodeName == null) continue; // skip non-element nodes

                // Header
                String childName = tagNames[4];

                if (childNodeName.equals(childName)) {
                    Feed child = Feed.parse(childNodes.item(i));
                    out.setHeader(child);
                    continue;
                }

                // Body
                childName = tagNames[3];

                if (childNodeName.equals(childName)) {
                    Body child = Body.parse(childNodes.item(i));
                    out.setBody(child);
                    continue;
                }
            }

            return out;
        } else {
            throw new XmlException(tagNames[1]);
        }
    }

    // decode the string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0014';
        int pos = -1;
        int key = 117;
        boolean secondPart = false;
        while (dataLength > 0) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u000b';
            pos = -1;
            key = 77;
            secondPart = true;
        }
        tagNames = decoded;
        ROOT_NAME = tagNames[2];
    }
}
