package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class EncodeToBase64 extends XmlValueElement {

    public static final String elementName;

    /**
     * The setting if encode to base64 is enabled.
     */
    private boolean enabled = false;

    private static final String[] STRINGS;

    static {
        final String[] strings = new String[5];
        final int count = decodeStrings("", 4, 25, strings, 0);
        decodeStrings("", 14, 12, strings, count);
        STRINGS = strings;
        elementName = STRINGS[4];
    }

    /**
     * Unpacks XOR-masked strings into {@code out}, starting at {@code index}.
     * The first chunk has the given length, every later chunk is preceded by its length.
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int index) {
        final int[] mask = {66, 107, 110, 33, 101, 70, 24};
        int length = firstLength;
        int pos = 0;
        while (data.length() > 0) {
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
                k++;
            } while (k < chars.length);
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
                return index;
            length = data.charAt(pos);
            pos++;
        }
        return index;
    }

    public boolean isTrue() {
        return enabled;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(STRINGS[3], indent, encoding);
    }

    /**
     * Decodes the {@link EncodeToBase64} object from the given node.
     * 
     * @param node
     *          XML node
     * @return
     *          {@link EncodeToBase64} object
     * @throws XmlException if the node is not {@link #elementName}
     */
    public static EncodeToBase64 decode(Node node) throws XmlException {
        final boolean dbg = DataObject.getInitialized();
        if (!node.getLocalName().equals(elementName))
            throw new XmlException(STRINGS[1]);
        final EncodeToBase64 obj = new EncodeToBase64();
        obj.setNode(node);
        final Node childNode = node.getChildNodes().item(0);
        if ((!dbg) || (childNode != null)) {
            final String value = XmlSerializer.passThrough(childNode.getNodeValue());
            if (dbg) {
                obj.setValue(value);
                if (value.equalsIgnoreCase(STRINGS[0]))
                    obj.enabled = true;
                else
                    obj.enabled = false;
                return obj;
            }
            obj.enabled = false;
        }
        obj.setValue(STRINGS[2]);
        return obj;
    }
}
