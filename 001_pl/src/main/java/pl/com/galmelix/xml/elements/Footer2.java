/*
 * Wraps the unsigned-properties element around one XmlBlock child. parse finds that child by
 * matching its local name against entry 1 of this class's name table. encode writes an opening
 * tag, then the block's own bytes, then a closing tag, naming the element from entry 0 with the
 * caller's prefix. setContent can replace the block before encoding, and a null block gives an
 * element with only the tags.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The unsigned properties of a signature's qualifying properties ({@link XmlRequest}): their
 * unsigned signature properties ({@link XmlBlock}).
 */
public class Footer2 extends BaseXmlNode {

    /** Element names (hidden: 0 = this element, 1 = the unsigned signature properties); left empty. */
    private static final String[] strings = new String[2];

    private XmlBlock content = null;

    public XmlBlock getContent() {
        return content;
    }

    public void setContent(XmlBlock content) {
        this.content = content;
    }

    public byte[] encode(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(prefix + strings[0], ready);
        if (content != null) {
            // The block is written at the same indent as this element, since appending "" leaves
            // the indent unchanged.
            writer.writeRawBytes(content.toBytes(prefix, indent + "", encoding));
        }
        writer.writeTag(prefix + strings[0]);
        return writer.toByteArray();
    }

    public static Footer2 parse(Node node, int index) throws XmlException {
        Footer2 footer = new Footer2();
        footer.setNode(node);
        footer.setIndex(index);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName != null && localName.equals(strings[1])) {
                // When several children match, each one replaces the last, so the final match
                // wins. The block also gets this element's index.
                footer.content = XmlBlock.parse(children.item(i), index);
            }
        }
        return footer;
    }
}
