/*
 * Link maps a DOM element to an optional URI taken from an attribute, plus optional layout and
 * style children, and writes them back as XML bytes. parse reads the attribute first, then walks
 * the children and delegates to Layout.parse and Style.parse by local name. serialize emits the
 * opening tag, the URI attribute, the children and closeTag in that order, unless
 * Config.isDisabled() is true, in which case only the opening tag is written. The tag and
 * attribute names come from the keys table.
 */
package pl.com.galmelix.xml.dom;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Link extends XmlBase {

    /**
     * uri holds the parsed value of the keys[0] attribute; it stays null when the attribute is
     * absent.
     */
    private URI uri = null;
    public URI getUri() {
        return uri;
    }

    private Layout layout = null;
    private Style style = null;


    public void setUri(URI uri) {
        this.uri = uri;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setLayout(Layout l) { layout = l; }
    public Layout getLayout() { return layout; }

    /**
     * The attribute must be written right after writeIndented and before writeBlankLine, while the
     * opening tag is still open to take it; layout and style then follow as nested content.
     */
    public byte[] serialize(String prefix, String indent, String encoding) {
        boolean disabled = Config.isDisabled();
        XmlWriter writer = new XmlWriter(indent, encoding);

        writer.writeIndented(prefix + Link.keys[5]);

        if (!disabled) {
            if (uri != null) {
                // toASCIIString percent-encodes any non-ASCII chars, so the written attribute
                // stays ASCII even when the URI holds other chars.
                writer.writeAttribute(Link.keys[4], uri.toASCIIString());
            }

            writer.writeBlankLine(active);

            if (layout != null) {
                writer.writeRawBytes(layout.serialize(prefix, indent + "", encoding));
            }
            if (style != null) {
                writer.writeRawBytes(style.serialize(prefix, indent + "", encoding));
            }

            writer.writeTag(prefix + Link.closeTag);
        }

        return writer.toByteArray();
    }


    /**
     * node must be an element, because getAttributes returns null for other node kinds and the
     * next line would then fail. lenght is stored through setIndex and passed on to both child
     * parsers.
     */
    public static Link parse(final Node node, final int lenght) throws XmlException {
        Link link = new Link();
        link.setNode(node);
        boolean enabled = Config.isEnabled();
        link.setIndex(lenght);
        NamedNodeMap attr = node.getAttributes();
        Node href = attr.getNamedItem(Link.keys[0]);

        // With the flag cleared the children are read from the attribute node.
        Node parent = href;
        if (enabled) {
            if (href != null) {
                // A malformed attribute value ends the whole parse: the URISyntaxException is
                // rethrown as an XmlException that keeps its message and cause.
                try {
                    link.setUri(new URI(attr.getNamedItem(Link.keys[0]).getNodeValue()));
                } catch (URISyntaxException e) {
                    throw new XmlException(e.getMessage(), e);
                }
            }
            // With the flag set, children are always read from the element itself, whether or not
            // the attribute exists.
            parent = node;
        }

        NodeList nodeList = parent.getChildNodes();

        int i = 0;

        while (i < nodeList.getLength()) {
            String nodeName = nodeList.item(i).getLocalName();
            // With the flag set, non-element children are skipped. A keys[2] child becomes the
            // layout and a keys[3] child the style; a repeated name leaves the last such child in
            // place.
            if (!enabled || nodeName != null) {
                if (enabled) {
                    nodeName = nodeList.item(i).getLocalName();
                }
                boolean matches = nodeName.equals(Link.keys[2]);
                if (enabled) {
                    if (matches) {
                        link.setLayout(Layout.parse(nodeList.item(i), lenght));
                    }
                    matches = nodeList.item(i).getLocalName().equals(Link.keys[3]);
                }
                if (matches) {
                    link.setStyle(Style.parse(nodeList.item(i), lenght));
                }
            }
            i++;
            // With the flag cleared only the first child is examined.
            if (!enabled) {
                break;
            }
        }
        return link;
    }


    /**
     * keys[0] is the URI attribute read by parse, keys[4] the one written by serialize, keys[2]
     * and keys[3] the child names, keys[5] the opening tag and keys[1] the closing tag.
     */
    private static final String[] keys;
    public static final String closeTag;
    // Decodes the string table.
    static {
        String[] pieces = new String[6];
        int count = 0;
        String data = "";
        int dataLen = data.length();
        int chunkLen = 3;
        int pos = -1;
        int key = 104;
        boolean second = false;
        // Each pass decodes chunkLen chars starting after pos, XORing each with key ^ mask, and
        // stores the interned result. The char that follows gives the next length. A first length
        // of 3 puts the next length at index 3 and the next chunk at 4.
        while (dataLen > 0) {
            pos++;
            char[] str2char = data.substring(pos, pos + chunkLen).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                str2char[j] = (char) (str2char[j] ^ (key ^ mask));
                j++;
            } while (j < str2char.length);
            pieces[count++] = new String(str2char).intern();
            pos += chunkLen;
            if (pos < dataLen) {
                chunkLen = data.charAt(pos);
                continue;
            }
            // After the first data string, one more string is decoded with its own start length
            // and key before the loop ends.
            if (second) {
                break;
            }
            data = "";
            dataLen = data.length();
            chunkLen = 3;
            pos = -1;
            key = 16;
            second = true;
        }
        keys = pieces;
        closeTag = Link.keys[1];
    }
}
