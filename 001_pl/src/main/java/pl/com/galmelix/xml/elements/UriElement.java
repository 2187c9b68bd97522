package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class UriElement extends BaseXmlNode {

    public static final String TAG;

    private URI uri = null;

    private Fragment contents = null;

    private final static String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int pos = -1;
        int base = 49;
        boolean lastBlock = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 14;
                        break;
                    case 4:
                        key = 88;
                        break;
                    case 5:
                        key = 35;
                        break;
                    default:
                        key = 107;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (base ^ key));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\f';
            pos = -1;
            base = 8;
            lastBlock = true;
        }
        strings = decoded;
        TAG = strings[3];
    }

    public Fragment getContents() {
        return contents;
    }

    public void setContents(Fragment contents) {
        this.contents = contents;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter xw = new XmlWriter(indent, encoding);
        xw.writeIndented(prefix + strings[4]);
        if (uri != null)
            xw.writeAttribute(strings[0], uri.toASCIIString());
        xw.writeBlankLine(ready);
        if (contents != null){
                xw.writeRawBytes(contents.serialize(prefix, indent + "", encoding));
        }
        xw.writeTag(prefix + TAG);
        return xw.toByteArray();
    }

    public static UriElement fromNode(Node node, int offset) throws XmlException {

        UriElement res = new UriElement();
        int[] flags = Flags.current();
        try {

            res.setNode(node);
            res.setIndex(offset);

            NamedNodeMap attributes = node.getAttributes();
            Node ai = attributes.getNamedItem(strings[1]);
            if (ai != null)
                res.setUri(new URI(attributes.getNamedItem(strings[1]).getNodeValue()));
        } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getLocalName() == null)
                continue;
            if (child.getLocalName().equals(strings[2])) {
                res.setContents(Fragment.fromNode(child, offset));
            }
        }
        return res;
    }
}
