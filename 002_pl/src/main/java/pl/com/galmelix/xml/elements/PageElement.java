/*
 * Builds a page element object from a DOM node whose local name must equal LOOKUP[8], filling up
 * to six optional parts from its direct children. Each child element is matched by local name
 * against six LOOKUP entries and handed to the parse method of Title, PropertyMap, TextNode,
 * Footnote, Table or Image2, and the result is stored through the matching setter. Any other node
 * name makes parse throw XmlException. The names come from the string table built once in the
 * static initializer, and LABEL publicly exposes entry six.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class PageElement extends XmlBase
{
    /**
     * Each part stays null unless a child with the matching name appears; when a name repeats, the
     * last such child wins because each setter replaces the field.
     */
    private Title title;
    private PropertyMap body;
    private Footnote footnote;
    private Table table;
    private Image2 image;
    private TextNode link;

    public TextNode getLink()
    {
        return this.link;
    }

    public void setLink(TextNode link)
    {
        this.link = link;
    }

    public Image2 getImage()
    {
        return this.image;
    }

    public void setImage(Image2 image)
    {
        this.image = image;
    }

    public Table getTable()
    {
        return this.table;
    }

    public void setTable(Table table)
    {
        this.table = table;
    }

    public Footnote getFootnote()
    {
        return this.footnote;
    }

    public void setFootnote(Footnote footnote)
    {
        this.footnote = footnote;
    }

    public PropertyMap getBody()
    {
        return this.body;
    }

    public void setBody(PropertyMap body)
    {
        this.body = body;
    }

    public Title getTitle()
    {
        return this.title;
    }

    public void setTitle(Title title)
    {
        this.title = title;
    }

    public static PageElement parse(Node src) throws Exception
    {
        PageElement item = null;
        // The factory array only acts as a guard: when it is null the loop still walks the
        // children, but every parsing branch is skipped, so an empty PageElement is returned.
        XmlBase[] objs = ElementFactory.getElements();

        String name = src.getLocalName();
        // The node's own name is checked before any child is read; a different name goes straight
        // to the XmlException at the end.
        if (name.equals(LOOKUP[8]))
        {
            item = new PageElement();
            NodeList nl = src.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++)
            {
                // Children without a local name, such as text and comment nodes, are passed over.
                if (nl.item(i).getLocalName() != null || objs == null)
                {
                    name = nl.item(i).getLocalName();

                    if (objs != null)
                    {
                        // Each match parses the child and continues with the next child, so later
                        // tests see only names not matched yet; a child named LOOKUP[1], for
                        // example, fails this test, goes to PropertyMap.parse and skips the
                        // remaining checks.
                        if (name.equals(LOOKUP[4]))
                        {
                            Node node = nl.item(i);
                            item.setTitle(Title.parse(node));
                            if (objs != null) {
                                continue;
                            }
                        }
                        name = nl.item(i).getLocalName();
                        if (objs != null) {
                            if (name.equals(LOOKUP[1]))
                            {
                                item.setBody(PropertyMap.parse(nl.item(i)));
                                if (objs != null) {
                                    continue;
                                }
                            }
                            name = nl.item(i).getLocalName();
                            if (objs != null) {
                                if (name.equals(LOOKUP[2]))
                                {
                                    item.setLink(TextNode.parse(nl.item(i)));
                                    if (objs != null) {
                                        continue;
                                    }
                                }
                                name = nl.item(i).getLocalName();
                                if (objs != null) {
                                    if (name.equals(LOOKUP[3]))
                                    {
                                        item.setFootnote(Footnote.parse(nl.item(i)));
                                        if (objs != null) {
                                            continue;
                                        }
                                    }
                                    name = nl.item(i).getLocalName();
                                    if (objs != null) {
                                        if (name.equals(LOOKUP[7]))
                                        {
                                            item.setTable(Table.parse(nl.item(i)));
                                            if (objs != null) {
                                                continue;
                                            }
                                        }
                                        
                                        name = nl.item(i).getLocalName();

                                        if (objs != null) {
                                            // The image test comes last, so a match needs no
                                            // continue; a child matching none of the six names is
                                            // ignored.
                                            if (name.equals(LOOKUP[0]))
                                            {
                                                item.setImage(Image2.parse(nl.item(i)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return item;
        }
        // Reached only when the node's own local name differs from LOOKUP[8].
        throw new XmlException(LOOKUP[5]);
    }

    public static final String LABEL;
    
    private static final String[] LOOKUP;
    static {
        // Decodes the string table: chunks of the data are xored with a key and a seven-step mask
        String[] lookup = new String[9];
        int pointer = 0;
        String data = "";
        int n = "".length();
        int step = 8;
        int distance = -1;
        // Each character is XORed with key ^ mask; for the first position here that is 7 ^ 0x7C =
        // 123.
        int key = 7;
        boolean last = false;
        while (n > 0) {
            distance++;
            String token = data.substring(distance, distance + step);
            char[] source = token.toCharArray();
            int ptr = 0;
            do {
                int mask;
                switch (ptr % 7) {
                    case 0:
                        mask = 0x7C;
                        break;
                    case 1:
                        mask = 0x24;
                        break;
                    case 2:
                        mask = 0x7D;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 0xC;
                        break;
                    case 5:
                        mask = 0x7C;
                        break;
                    default:
                        mask = 0x3B;
                        break;
                }
                source[ptr] = (char)(source[ptr] ^ (key ^ mask));
                ptr++;
            } while (ptr < source.length);
            lookup[pointer++] = new String(source).intern();
            // The character right after a chunk sets the next chunk's length; once the data is
            // used up, a second pass runs with step 15 and key 69, and last stops the loop after
            // that pass.
            if ((distance += step) < n) {
                step = data.charAt(distance);
                continue;
            }
            if (last) {
                break;
            }
            data = "";
            n = "".length();
            step = 15;
            distance = -1;
            key = 69;
            last = true;
        }

        LOOKUP = lookup;
        // LABEL is taken from entry six only after the whole table is built.
        LABEL = LOOKUP[6];
    }
}
