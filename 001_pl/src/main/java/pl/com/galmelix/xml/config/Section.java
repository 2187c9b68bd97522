/*
 * Builds a list of Page objects from a DOM element and writes it back out as bytes. parse gathers
 * every child whose local name matches strings15[2] through Page.parse. serialize writes an
 * opening value, then the bytes of each page in list order, then a closing tag. Pages must be set,
 * by parse or setPages, before serialize runs.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends BaseXmlNode {
    /**
     * Null until parse or setPages assigns it. serialize iterates it without a check, so a null
     * list throws NullPointerException there.
     */
    private ArrayList<Page> pages;

    public ArrayList<Page> getPages() {
        return pages;
    }

    public void setPages(ArrayList<Page> input)
    {
        pages = input;
    }

    public static Section parse(Node node) throws Exception
    {
        // Accepts any element that has a local name. Unlike the name checks on its children, the
        // root's name is not compared with any strings15 entry.
        if(node.getLocalName() != null)
        {
            Section section = new Section();

            ArrayList<Page> pages = new ArrayList<Page>();
            NodeList pageList = node.getChildNodes();

            for(int x = 0 ; x < pageList.getLength(); x++){
                // Non-element children have a null local name and are skipped. The others count
                // only if their name equals strings15[2].
                if(pageList.item(x).getLocalName() != null && pageList.item(x).getLocalName().equals(strings15[2])){
                    pages.add(Page.parse(pageList.item(x)));
                }
            }

            section.setPages(pages);
            return section;
        }
        else
            throw new XmlException(strings15[1]);
    }

    /**
     * All output goes through one XmlWriter built from the given indent and encoding. The same
     * indent and encoding are passed on to each page, so page bytes match the surrounding output.
     */
    public byte[] serialize(String indent, String encoding)
    {
        XmlWriter writer = new XmlWriter(indent, encoding);

        // The opening value, strings15[3] with ready, is written before any page.
        writer.writeIndentedValue(strings15[3], ready);

        for (Page page : pages)
        {
            // Each page serializes itself and its bytes are appended unchanged. An empty list
            // yields only the opening value and the closing tag.
            writer.writeRawBytes(page.serialize(indent, encoding));
        }

        // The closing tag uses strings15[0], the same value exposed as tagName.
        writer.writeTag(strings15[0]);

        return writer.toByteArray();
    }

    public static final String tagName;

    private static final String strings15[];
    static {
        // Tag names are stored as length-prefixed, XOR-masked chunks in two packed strings.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 10;
        int position = -1;
        int key = 33;
        boolean lastPacked = false;

        while (packedLength > 0)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                // XOR with key ^ mask, where the mask depends on index % 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength)
            {
                // The character after each chunk holds the next chunk's length.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPacked)
                break;

            // After the first string is spent, decoding moves to the second with chunk length 9
            // and key 20. lastPacked ends the loop when that one is spent.
            lastPacked = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            position = -1;
            key = 20;
        }

        strings15 = decoded;
        tagName = strings15[0];
    }
}
