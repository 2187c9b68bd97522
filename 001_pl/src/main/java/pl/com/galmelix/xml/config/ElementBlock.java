/*
 * Reads one configuration element from a DOM node into an object with up to four optional parts,
 * each built by its own type's parse method. The element names are rebuilt once, in the static
 * initializer, from masked strings into the names table. parse then compares the node's local
 * name, and each child's, against entries of that table, so the table must be filled before parse
 * runs. Children are handled in document order and stored through the setters, and any part whose
 * child is absent stays null.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.OptionEntry;
import pl.com.galmelix.xml.elements.ListBody;
import pl.com.galmelix.xml.elements.Territory;

public class ElementBlock extends BaseXmlNode {
    /**
     * Public name of this element, taken from slot 1 of the decoded table.
     */
    public static final String elementName;
    /**
     * Decoded names by slot: 0 is the error text, 3 the expected node name, and 2 and 4 to 6 the
     * recognised child names.
     */
    private static final String[] names;

    static {
        // Decodes the element names from two packed, XOR-masked strings
        String[] decoded = new String[7];
        // Next free slot in decoded; each decoded chunk takes one slot in order, so the array size
        // caps how many chunks the packed strings may hold.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk; every later chunk length is read from the char just before
        // that chunk in packed.
        char chunkLength = '(';
        // Starts at -1 because the loop first steps past a length char before reading each chunk.
        int offset = -1;
        int key = 57;
        boolean secondPart = false;

        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                // The mask repeats every 7 positions and is combined with the per-string key, so
                // position 7 uses the same mask as position 0.
                switch (index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 5;
                        break;
                }

                // XOR is its own inverse, so applying key ^ mask again restores each original
                // char.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Interned so each name shares one instance with any equal string literal.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // If packed has more chars, the char at offset gives the next chunk length, and the
            // loop steps past it at the top.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }

            if (secondPart) {
                break;
            }

            // Switches to the second packed string with its own first length and key; secondPart
            // ends the loop once that string is used up.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0012';
            offset = -1;
            key = 59;
            secondPart = true;
        }

        names = decoded;
        elementName = names[1];
    }

    private OptionEntry header;
    private AttributeMapSection body;
    private ListBody.LangTexts footer;
    private Territory trailer;

    public OptionEntry getHeader() {
        return header;
    }

    public void setHeader(OptionEntry header) {
        this.header = header;
    }

    public AttributeMapSection getBody() {
        return body;
    }

    public void setBody(AttributeMapSection body) {
        this.body = body;
    }

    public ListBody.LangTexts getFooter() {
        return footer;
    }

    public void setFooter(ListBody.LangTexts footer) {
        this.footer = footer;
    }

    public Territory getTrailer() {
        return trailer;
    }

    public void setTrailer(Territory trailer) {
        this.trailer = trailer;
    }

    public static ElementBlock parse(Node aNode) throws Exception {
        // Any other node name is rejected with an XmlException carrying names[0].
        if (aNode.getLocalName().equals(names[3])) {
            ElementBlock elementBlock = new ElementBlock();
            ArrayList elementChildren = new ArrayList();
            NodeList protoChildNodes = aNode.getChildNodes();

            for (int i = 0; i < protoChildNodes.getLength(); ++i) {
                Node protoChild = protoChildNodes.item(i);
                String nodeName = protoChild.getLocalName();
                // Text, comment and other non-element children have no local name and are skipped.
                if (nodeName == null) {
                    continue;
                }

                // Each matching child replaces any earlier value, so with repeated children the
                // last one wins; children with other names are ignored.
                if (nodeName.equals(names[2])) {
                    OptionEntry header = OptionEntry.parse(protoChildNodes.item(i));
                    elementBlock.setHeader(header);
                } else if (nodeName.equals(names[4])) {
                    AttributeMapSection body = AttributeMapSection.parse(protoChildNodes.item(i));
                    elementBlock.setBody(body);
                } else if (nodeName.equals(names[5])) {
                    ListBody.LangTexts footer = ListBody.LangTexts.parse(protoChildNodes.item(i));
                    elementBlock.setFooter(footer);
                } else if (nodeName.equals(names[6])) {
                    Territory trailer = Territory.parse(protoChildNodes.item(i));
                    elementBlock.setTrailer(trailer);
                }
            }

            return elementBlock;
        } else {
            throw (new XmlException(names[0]));
        }
    }
}
