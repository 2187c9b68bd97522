/*
 * Maps a DOM element to a SizeNode value element and writes it back out. parse accepts only an
 * element whose local name matches a decoded label and records the node and its list index. It
 * then takes the first child's text as the value, unless TitleNode's shared array is set, in which
 * case the value is left unset. toBytes hands serialization to the inherited toBytesJoined, with
 * another decoded label as the element name.
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SizeNode extends XmlValueElement {

    public static final String elementName;
    private static final String[] labels;

    // decodes the packed string constants
    static {
        // Three decoded strings: index 0 is the error message, 1 the name written by toBytes, and
        // 2 the local name parse accepts.
        String[] anStr1 = new String[3];

        int _index = 0;
        String packed = "";
        int _length = "".length();
        char chunk = '\'';
        int _offs = -1;
        while (_length > 0) {
            _offs++;
            char[] chars = packed.substring(_offs, _offs + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 50; break;
                    case 1: mask = 52; break;
                    case 2: mask = 50; break;
                    case 3: mask = 1; break;
                    case 4: mask = 115; break;
                    case 5: mask = 61; break;
                    default: mask = 39; break;
                }
                // Each char is XORed with a fixed key combined with a mask chosen by position
                // modulo 7.
                chars[i] = (char)(chars[i] ^ (98 ^ mask));
                i++;
            } while (i < chars.length);

            anStr1[_index++] = new String(chars).intern();
            // The char after each piece gives the next piece's length; reaching the end of packed
            // stops the loop.
            if ((_offs += chunk) < _length) {
                chunk = packed.charAt(_offs);
                continue;
            }
            break;
        }
        labels = anStr1;
        elementName = labels[1];
    }


    @Override
    public byte[] toBytes(String prefix, String indent, String encoding) {
        return toBytesJoined(prefix, labels[1], indent, encoding);
    }


    public static SizeNode parse(Node node, int index) throws XmlException {
        String[] s = TitleNode.getStrings();

        if (node.getLocalName().equals(labels[2])) {
            SizeNode nodeT = new SizeNode();
            nodeT.setNode(node);
            nodeT.setIndex(index);

            Node nodelist1 = (node.getChildNodes().item(0));
            // Returning here leaves the value unset rather than empty when TitleNode's shared
            // array is non-null.
            if (s != null) return nodeT;

            // A missing child, or a child whose node value is null such as an element child,
            // becomes an empty value.
            if (nodelist1 == null || nodelist1.getNodeValue() == null) {
                nodeT.setValue("");
            } else {
                nodeT.setValue(XmlSerializer.passThrough(nodelist1.getNodeValue()));
            }

            return nodeT;
        } 
        // Any other local name fails with the decoded message in labels[0].
        throw new XmlException(labels[0]);
    }

}
