package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EarchiwumMetadata extends BaseXmlNode {
    static private final String[] strings;
    static {
        String[] decoded = new String[4];
        int count = decodeStrings("", '\u0003', 103, decoded, 0);
        decodeStrings("", '\b', 23, decoded, count);
        strings = decoded;
        TAG_NAME = strings[2];
    }

    static public final String TAG_NAME;

    private URI uri = null;

    // The block holds segments; the first segment's length is given, every later one
    // is preceded by a char holding its length. Each char is XOR-masked with the key
    // and a repeating 7-step pattern.
    private static int decodeStrings(String block, int length, int key, String[] target, int count) {
        int position = 0;
        while (block.length() > 0) {
            char[] chars = block.substring(position, position + length).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= block.length()) {
                return count;
            }
            length = block.charAt(position);
            position++;
        }
        return count;
    }

    public URI getURI() {
        return uri;
    }

    public void setURI(URI uri) {
        this.uri = uri;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return encodeXML(strings[1], indent, encoding);
    }

    public byte[] encodeXML(String tag, String indent, String encoding) {
        boolean optimized = DataObject.getInitialized();
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(tag, ready);
        if (optimized) {
            if (uri != null)
                writer.writeRawBytes(uri.encodeXML(indent, encoding));
            writer.writeTag(tag);
        }
        return writer.toByteArray();
    }

    static public EarchiwumMetadata decode(Node node)
        throws XmlException {
        EarchiwumMetadata erm = new EarchiwumMetadata();
        boolean optimized = DataObject.getInitialized();
        erm.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; optimized && i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            if (name == null)
                continue;
            name = children.item(i).getLocalName();
            if (name.equals(strings[0]))
            {
                URI uri = null;
                uri = URI.decode(children.item(i));
                erm.setURI(uri);
                // only the first URI element is read
                break;
            }
        }
        if (children.getLength() == 0)
            throw new XmlException(strings[3]);
        return erm;
    }

}
