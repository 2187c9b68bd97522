/*
 * Decodes a DOM element into an Image that carries either a URI or a Base64Binary child, and
 * encodes it back through the inherited DataObject serializer. The element and message names come
 * from a private table that the static block fills once with unpack. encodeXML and decode read
 * fixed slots of that table, so the slot order depends on the order of the unpack calls.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Image extends DataObject {

    /**
     * Filled in slot order by the two unpack calls. Slot 1 is also exported as imageTag.
     */
    private static final String[] imageStrings = new String[5];

    public static final String imageTag;

    static {
        // The return value is the next free slot, so the second call appends after the first
        // instead of overwriting it.
        int next = unpack(imageStrings, 0, "", 5, 87);
        unpack(imageStrings, next, "", 12, 86);
        imageTag = imageStrings[1];
    }

    public byte[] encodeXML(String indent, String encoding) {
        return encodeXML(imageStrings[0], indent, encoding);
    }

    public static Image decode(Node node) throws XmlException {
        boolean uninitialized = DataObject.isUninitialized();
        Image remote = new Image();
        remote.setNode(node);
        NodeList nl = node.getChildNodes();

        // Children are scanned only while DataObject reports the uninitialized state. Otherwise
        // the result holds just its node.
        if (uninitialized) {
            // Stops at the first URI or Base64Binary child.
            for (int i = 0; i < nl.getLength(); i++) {
                String tagName = nl.item(i).getLocalName();
                // Nodes without a local name, such as text nodes, are skipped.
                if (tagName == null)
                    continue;

                if (tagName.equals(imageStrings[2])) {
                    remote.setURI(URI.decode(nl.item(i)));
                    break;
                }

                if (nl.item(i).getLocalName().equals(imageStrings[3])) {
                    Base64Binary binary = null;
                    binary = Base64Binary.decode(nl.item(i));
                    remote.setBase64Binary(binary);
                    break;
                }
            }
        }

        try {
            // Only an element with no child nodes at all is rejected. A lone whitespace text child
            // is enough to pass.
            if (nl.getLength() == 0)
                throw new XmlException(imageStrings[4]);
        } catch (XmlException e) {
            throw e;
        }

        return remote;
    }

    // Strings are kept XOR-encoded as length-prefixed segments and unpacked once when the class loads.
    private static int unpack(String[] out, int next, String packed, int length, int key) {
        int[] mask = {124, 88, 1, 81, 14, 51, 8};
        int pos = 0;
        while (packed.length() > 0) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                // Each char is XORed with key ^ mask[k % 7]. For key 87, the first char uses 87 ^
                // 124 = 43.
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            } while (++k < chars.length);
            out[next++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return next;
            // After the first segment, each segment's length is read from the single char that
            // precedes it.
            length = packed.charAt(pos++);
        }
        return next;
    }
}
