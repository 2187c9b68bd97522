package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class EncryptingAlgorithm extends XmlValueElement {

    public static final String elementName;

    private static final String[] STRINGS;

    static {
        final String[] strings = new String[3];
        decodeStrings("", 19, 116, strings, 0);
        STRINGS = strings;
        elementName = STRINGS[0];
    }

    /**
     * Unpacks XOR-masked strings into {@code out}, starting at {@code index}.
     * The first chunk has the given length, every later chunk is preceded by its length.
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int index) {
        final int[] mask = {74, 15, 78, 50, 123, 45, 123};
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

    /**
     * Constructs an encryption algorithm with the specified name.
     *
     * @param name The name of the algorithm.
     */
    public EncryptingAlgorithm(String name) {
        this.value = name;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(elementName, indent, encoding);
    }

    public EncryptingAlgorithm() {
    }

    /**
     * Decodes the {@link EncryptingAlgorithm} object from the given node.
     *
     * @param node XML node.
     * @return {@link EncryptingAlgorithm} object.
     * @throws XmlException If the node has an unexpected local name.
     */
    public static EncryptingAlgorithm decode(Node node) throws XmlException {
        final boolean noDbg = DataObject.isUninitialized();
        if (node.getLocalName().equals(STRINGS[1])) {
            final EncryptingAlgorithm obj = new EncryptingAlgorithm();
            obj.setNode(node);
            final Node childNode = node.getChildNodes().item(0);
            if ((!noDbg)
                    && (childNode != null))
                obj.setValue(XmlSerializer.passThrough(childNode.getNodeValue()));
            else
                obj.setValue("");
            return obj;
        }
        throw new XmlException(STRINGS[2]);
    }
}
