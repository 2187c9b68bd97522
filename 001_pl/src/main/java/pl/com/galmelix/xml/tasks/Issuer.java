/*
 * Maps an element to an Issuer value object holding the element's first text child, and writes it
 * back with the inherited toBytes helper. Names and the mismatch message come from a private table
 * that is unpacked once at class load. decode rejects any element whose local name differs from
 * the slot exported as issuerTag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class Issuer extends XmlValueElement {

    private static final String[] issuerStrings = new String[3];

    public static final String issuerTag;

    static {
        // A single unpack call fills the table starting at slot 0.
        unpack(issuerStrings, 0, "", 6, 77);
        issuerTag = issuerStrings[2];
    }

    public byte[] encodeXML(String indent, String encoding) {
        // Encodes under slot 0, while decode and issuerTag use slot 2.
        return toBytes(issuerStrings[0], indent, encoding);
    }

    public Issuer() {}

    public Issuer(String value) {
        this.value = value;
    }

    public static Issuer decode(Node node) throws XmlException {
        boolean initialized = DataObject.getInitialized();
        // A name mismatch throws XmlException with the slot 1 text as its message.
        if (!node.getLocalName().equals(issuerStrings[2]))
            throw new XmlException(issuerStrings[1]);

        Issuer remote = new Issuer();
        remote.setNode(node);
        // item(0) is null when the element has no children, which leads to the empty value below.
        Node text = node.getChildNodes().item(0);

        // The text is kept only when DataObject reports the initialized state. Otherwise the value
        // is forced to an empty string.
        if (initialized && text != null)
            remote.setValue(XmlSerializer.passThrough(text.getNodeValue()));
        else
            remote.setValue("");

        return remote;
    }

    // Strings are kept XOR-encoded as length-prefixed segments and unpacked once when the class loads.
    private static int unpack(String[] out, int next, String packed, int length, int key) {
        int[] mask = {3, 65, 22, 15, 78, 121, 33};
        int pos = 0;
        while (packed.length() > 0) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                // For key 77, the first char is XORed with 77 ^ 3 = 78.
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
