/*
 * Reads one DOM element into two views of the same entries. parse first collects every matching
 * child through OptionEntry.parse into an ordered list. It then groups those entries' values by
 * key into lists. Both views are built fresh on each call and set on the new Index only after the
 * loop that fills them finishes. The static initializer fills strings16 and tagName at class load,
 * before any comparison in parse.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.OptionEntry;

public class Index extends BaseXmlNode {
    private ArrayList<OptionEntry> entries = new ArrayList<OptionEntry>();
    private HashMap<String, LinkedList<String>> lists = new HashMap<String, LinkedList<String>>();

    public ArrayList<OptionEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<OptionEntry> input)
    {
        entries = input;
    }

    public HashMap<String, LinkedList<String>> getLists() {
        return lists;
    }

    /**
     * Stores the given map itself, not a copy, so the caller and this object share it.
     */
    public void setLists(HashMap<String, LinkedList<String>> lists) {
        this.lists = lists;
    }

    public static Index parse(Node node) throws Exception
    {
        // A root with a different local name ends in an XmlException whose message is
        // strings16[1].
        if(node.getLocalName().equals(strings16[0]))
        {

            Index index = new Index();
            HashMap<String, LinkedList<String>> lists = new HashMap<String, LinkedList<String>>();
            ArrayList<OptionEntry> entries = new ArrayList<OptionEntry>();
            NodeList entryList = node.getChildNodes();

            for(int x = 0 ; x < entryList.getLength(); x++)
            {
                Node child = entryList.item(x);

                // Children with a null local name, such as text between elements, are skipped.
                // Only children named strings16[2] become entries.
                if(child.getLocalName() != null && child.getLocalName().equals(strings16[2]))
                {
                    entries.add(OptionEntry.parse(entryList.item(x)));
                }
            }

            index.setEntries(entries);

            // This second pass reads the finished entries list, so each key's values keep the
            // order in which they appear in the document.
            for(int x =0; x < entries.size() ; x++)
            {
                OptionEntry entry = entries.get(x);
                String key = entry.getKey();

                // A key seen before reuses its list, which groups duplicates: entries (a,1),
                // (b,2), (a,3) give a mapped to [1,3] and b mapped to [2].
                LinkedList<String> list = lists.containsKey(key) ? lists.get(key) : new LinkedList<String>();

                list.add(entry.getValue());
                // For a key that is already present, this put stores the same list again, so only
                // new keys change the map.
                lists.put(key, list);

            }

            index.setLists(lists);
            return index;

        }
        else
            throw new XmlException(strings16[1]);
    }

    public static final String tagName;

    private static final String strings16[];
    static {
        // Tag names are stored as length-prefixed, XOR-masked chunks in two packed strings.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 20;
        int position = -1;
        int key = 29;
        boolean lastPacked = false;

        // Each pass decodes the chunk that follows position. The chunk's length comes from the
        // character before it, except for the first chunk of each string.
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
                        mask = 97;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                // The character is XORed with key ^ mask. The mask cycles through seven values by
                // index % 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength)
            {
                // The character right after a chunk gives the next chunk's length.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPacked)
                break;

            // After the first string runs out, decoding switches to the second with chunk length 3
            // and key 46. lastPacked stops the loop after that string.
            lastPacked = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 3;
            position = -1;
            key = 46;
        }

        strings16 = decoded;
        // tagName exposes the fourth decoded entry.
        tagName = strings16[3];
    }
}
