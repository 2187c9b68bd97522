/*
 * Maps an element to a KeyUsage value object holding its first text child, and writes it back with
 * the inherited toBytes helper. Names and the mismatch message come from a private table that is
 * unpacked once at class load. decode checks the element name against slot 0, while the public tag
 * and encoding use slot 2.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class KeyUsage extends XmlValueElement {

    private static final String[] keyUsageStrings = new String[3];

    public static final String keyUsageTag;

    static {
        // A single unpack call fills the table starting at slot 0, and slot 2 becomes keyUsageTag.
        unpack(keyUsageStrings, 0, "", 8, 38);
        keyUsageTag = keyUsageStrings[2];
    }

    public byte[] encodeXML(String indent, String encoding) {
        // Encodes under slot 2, the same name as keyUsageTag.
        return toBytes(keyUsageStrings[2], indent, encoding);
    }

    public KeyUsage() {}

    public KeyUsage(String value) {
        this.value = value;
    }

    public static KeyUsage decode(Node node) throws XmlException {
        boolean uninitialized = DataObject.isUninitialized();
        // A name mismatch throws XmlException carrying the slot 1 text.
        if (!node.getLocalName().equals(keyUsageStrings[0]))
            throw new XmlException(keyUsageStrings[1]);

        KeyUsage remote = new KeyUsage();
        remote.setNode(node);
        Node text = node.getChildNodes().item(0);

        // This is the inverse test of Issuer: the text is kept only when DataObject is not
        // uninitialized and a first child exists. Otherwise the value is empty.
        if (!uninitialized && text != null)
            remote.setValue(XmlSerializer.passThrough(text.getNodeValue()));
        else
            remote.setValue("");

        return remote;
    }

    // Strings are kept XOR-encoded as length-prefixed segments and unpacked once when the class loads.
    private static int unpack(String[] out, int next, String packed, int length, int key) {
        int[] mask = {15, 84, 8, 5, 65, 111, 70};
        int pos = 0;
        while (packed.length() > 0) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                // For key 38, the first char uses 38 ^ 15 = 41, and the mask pattern repeats every
                // seven chars.
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            } while (++k < chars.length);
            out[next++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return next;
            length = packed.charAt(pos++);
        }
        return next;
    }
}
