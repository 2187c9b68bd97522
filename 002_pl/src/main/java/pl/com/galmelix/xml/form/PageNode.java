/*
 * Turns a DOM element into a PageNode value element. parse checks the element's local name against
 * a decoded label, records the node and its list index, may attach an Option built from an
 * attribute, and stores the first child's text as the value. The label table built in the static
 * block supplies every element, attribute and error name that parse uses. TitleNode's shared array
 * switches parse: when it is null the text and Option are read, otherwise the value is set to an
 * empty string.
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.nodes.Option;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class PageNode extends XmlValueElement {

    public static final String NAMESPACE;
    public static final String ELEMENT_NAME;
    private static final String[] labels;

    protected Option child;

    // decodes the packed string constants; the last ones are packed separately with another key
    static {
        // Holds five decoded strings, filled in order. baked is the next free slot, so the two
        // passes together must yield at most five pieces, or the store throws
        // ArrayIndexOutOfBoundsException.
        String[] anStr = new String[5];
        int baked = 0;
        String packed = "";
        int length = "".length();
        // chunk is the length of the next piece. After each piece, the char that follows it in
        // packed becomes the next length, which is why offs is bumped by one before each
        // substring.
        char chunk = '\b';
        int offs = -1;
        int key = 82;
        boolean secondPart = false;
        while (length > 0) {
            offs++;
            char[] as = packed.substring(offs, offs + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                // Each char is XORed with key combined with a mask picked by its position modulo
                // 7, so the same seven masks repeat along the piece.
                switch (i % 7) {
                    case 0: mask = 35; break;
                    case 1: mask = 76; break;
                    case 2: mask = 40; break;
                    case 3: mask = 38; break;
                    case 4: mask = 6; break;
                    case 5: mask = 111; break;
                    default: mask = 122; break;
                }
                as[i] = (char) (as[i] ^ (key ^ mask));
                i++;
            } while (i < as.length);

            anStr[baked++] = (new String(as)).intern();
            if ((offs += chunk) < length) {
                chunk = packed.charAt(offs);
                continue;
            }
            // When the first packed string runs out, the loop restarts on a second one with its
            // own first length and key. secondPart ends the loop once that one is also used up.
            if (secondPart) {
                break;
            }
            packed = "";
            length = "".length();
            chunk = '\f';
            offs = -1;
            key = 34;
            secondPart = true;
        }
        labels = anStr;

        ELEMENT_NAME = labels[0];
        NAMESPACE = labels[3];
    }

    /**
     * Builds a PageNode from a DOM node.
     * @param node - the source node.
     * @param index - the index in a list.
     * @return a PageNode object.
     * @throws XmlException if the node has an unexpected local name
     */
    public static PageNode parse(Node node, int index) throws XmlException {
        // A non-null array here sends parse down the path that reads neither the text nor the
        // Option.
        String[] s = TitleNode.getStrings();

        if (node.getLocalName().equals(labels[2])) {
            PageNode nodeT = new PageNode();
            nodeT.setNode(node);
            nodeT.setIndex(index);

            NamedNodeMap map = node.getAttributes();
            Node attr = map.getNamedItem(labels[4]);
            // The Option child is set only when the shared array is null and the attribute exists;
            // otherwise getChild returns null.
            if (s == null && attr != null)
                nodeT.setChild(Option.of(map.getNamedItem(labels[3]).getNodeValue()));

            // When the shared array is null, the element's own first child supplies the text. For
            // example, an element with a single text child gets that text after
            // XmlSerializer.passThrough, and an element with no children gets an empty value.
            Node nodelist1 = (s != null ? attr : node).getChildNodes().item(0);

                if (s == null) {
                    if (nodelist1 == null) {
                        nodeT.setValue("");
                    } else {
                        nodeT.setValue(XmlSerializer.passThrough(nodelist1.getNodeValue()));
                    }
                    return nodeT;
                }
                XmlBase.setLoaded(XmlBase.isLoaded());
                nodeT.setValue("");

            return nodeT;
        } 
        // An element with any other local name is rejected with an exception whose message is
        // another decoded label.
        throw new XmlException(labels[1]);
    }

    /**
     * Both accessors work directly on the inherited value field.
     */
    @Override
    public String getValue() {
            return value;
    }

    @Override
    public void setValue(String text) {
            this.value = text;
    }

    public Option getChild() {
        return child;
    }

    public void setChild(Option child) {
        this.child = child;
    }
}
