/*
 * Maps one XML element to its text and one optional attribute value, and writes them back out.
 * parse copies the attribute and the element's text content from a DOM node into a new Note.
 * toBytes writes an indented opening part, the attribute, the text and a closing tag named by
 * LABEL. Element and attribute names come from LOOKUP, which the static block fills once when the
 * class loads, so every instance uses the same names.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Note extends XmlBase
{
    private String text;
    /**
     * Stays null when the parsed element lacks the attribute, and toBytes then writes no
     * attribute.
     */
    private String attribute;

    public String getText()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public static Note parse(org.w3c.dom.Node src) throws Exception
    {
        Note item = null;
        // The attribute and text are copied only when the factory returns a non-null array;
        // otherwise parse returns a Note whose fields are both null.
        XmlBase[] objs = ElementFactory.getElements();

        String name = src.getLocalName();
        // A node built without namespace support has no local name, so it is rejected before
        // anything is read.
        if (name == null)
        {
            throw new XmlException(LOOKUP[1]);
        }

        item = new Note();
        org.w3c.dom.Node attr = src.getAttributes().getNamedItem(LOOKUP[4]);

        if (objs != null)
        {
            if (attr != null)
            {
                item.attribute = attr.getNodeValue();
            }

            item.text = src.getTextContent();
        }

        return item;
    }

    public byte[] toBytes(String indent, String encoding)
    {
        XmlBase[] objs = ElementFactory.getElements();

        XmlWriter xw = new XmlWriter(indent, encoding);

        xw.writeIndented(LOOKUP[3]);

        // As in parse, the attribute, text and closing tag are written only for a non-null factory
        // array, so otherwise just the indented opening part is produced.
        if (objs != null)
        {
            if (this.attribute != null)
            {
                xw.writeAttribute(LOOKUP[0], this.attribute);
            }

            xw.writeBlankLine(this.active);
            xw.write(this.text);
            xw.writeTag(LABEL);
        }

        return xw.toByteArray();
    }

    public static final String LABEL;
    
    private static final String[] LOOKUP;
    static {
        // Decodes the string table: chunks of the data are xored with a key and a seven-step mask
        String[] lookup = new String[5];
        int pointer = 0;
        String data = "";
        int n = "".length();
        int step = 4;
        int distance = -1;
        // Each character is XORed with key ^ mask; for the first position here that is 122 ^ 0x14
        // = 110.
        int key = 122;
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
                        mask = 0x14;
                        break;
                    case 1:
                        mask = 0x18;
                        break;
                    case 2:
                        mask = 0x36;
                        break;
                    case 3:
                        mask = 0x13;
                        break;
                    case 4:
                        mask = 0xA;
                        break;
                    case 5:
                        mask = 0x48;
                        break;
                    default:
                        mask = 0x43;
                        break;
                }
                source[ptr] = (char)(source[ptr] ^ (key ^ mask));
                ptr++;
            } while (ptr < source.length);
            lookup[pointer++] = new String(source).intern();
            // The character right after a chunk gives the next chunk's length; when the data is
            // used up, a second pass runs with step 11 and key 111, and the last flag stops the
            // loop after it.
            if ((distance += step) < n) {
                step = data.charAt(distance);
                continue;
            }
            if (last) {
                break;
            }
            data = "";
            n = "".length();
            step = 11;
            distance = -1;
            key = 111;
            last = true;
        }

        LOOKUP = lookup;
        LABEL = LOOKUP[2];
    }
}
