/*
 * Maps an XML element to an object holding two lists, Item children and Service entries, and
 * writes it back to bytes through XmlWriter. parse walks the DOM children and hands each one to
 * Item.parse or Service.parse. encode writes a header line, the opening tag, every item's own
 * encoding, every entry's toXml output and a closing tag. Both methods branch on
 * Service.getVersion(): when it returns null, only one child, item or entry is handled. The
 * element name and message texts come from the strings table that the static initializer fills in
 * before any method can run.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * 
 * Wrapper element that groups item and service elements.
 * 
 */
public class Container extends XmlBase
{


    /**
     * Assigned once in the static initializer from strings[3]; encode uses it as the element name
     * and parse puts it in its error message.
     */
    public static String tagName;
    /**
     * Both lists are live: parse appends through the getters, and encode reads them through the
     * array getters, so any element that is not an Item or a Service makes the toArray cast throw
     * ArrayStoreException.
     */
    private ArrayList items = new ArrayList();
    private ArrayList entries = new ArrayList();

    
    public ArrayList getEntries()
    {
        return entries;
    }

    
    public Service[] getEntryArray()
    {
        return (Service[]) entries.toArray(new Service[entries.size()]);
    }

    
    /**
     * Replaces the list reference rather than copying it; a null list makes the later array
     * getters throw NullPointerException.
     */
    public void setEntries(ArrayList entries)
    {
        this.entries = entries;
    }


    
    public ArrayList getItems()
    {
        return items;
    }

    
    public Item[] getItemArray()
    {
        return (Item[]) items.toArray(new Item[items.size()]);
    }

    
    public void setItems(ArrayList items)
    {
        this.items = items;
    }


    
    public byte[] encode(String indent, String encoding)
    {
        XmlWriter writer = new XmlWriter(indent, encoding);
        Container container = this;

        String versionString = Container.strings[2];

        {
            // The header comes from the strings[2] template with the strings[0] placeholder
            // replaced by the encoding name, and it is written before the element itself.
            String strVersion = StringUtil.replace(versionString, Container.strings[0], encoding);
            writer.writeString(strVersion, true);

            String serialized = Service.getVersion();

            writer.writeIndentedValue(container.tagName, container.active);

            int i = 0;
            // getItemArray builds a new array on every check and every access, so each pass copies
            // the whole list again.
            while (i < container.getItemArray().length)
            {
                writer.writeRawBytes(container.getItemArray()[i].encode(indent + "", encoding));
                i++;

                // without a version only the first item is written and the entries go on from its index
                if (serialized == null)
                    break;
            }
            // Without a version, i carries over: with two items and three entries, item 0 is
            // written, i becomes 1, entry 1 is written and the loop stops.
            if (serialized != null)
                i = 0;

            while (true)
            {
                if (i >= container.getEntryArray().length)
                {
                    // The closing tag is written only on this exit, once i has run past the last
                    // entry.
                    writer.writeTag(container.tagName);
                    break;
                }

                writer.writeRawBytes(container.getEntryArray()[i].toXml(indent + "", encoding));
                i++;

                // without a version no closing tag follows a written entry
                if (serialized == null)
                    break;
            }


            return (writer.toByteArray());
        }
    }

    
    public static Container parse(Node node) throws XmlException
    {
        try
        {
            Container container = new Container();
            container.setNode(node);

            String versionString = Service.getVersion();
            NodeList nl = node.getChildNodes();

            // Non-element children such as text nodes have a null local name; with a version they
            // are skipped below, but in the first-child branch a null name throws and is wrapped
            // by the catch.
            for (int i = 0; i < nl.getLength(); i++)
            {
                String name = nl.item(i).getLocalName();

                // without a version only the first child is read
                if (versionString == null)
                {
                    // In this branch a first child that matches Service.elementName is passed to
                    // Item.parse, not Service.parse.
                    if (name.equals(Service.elementName))
                    {
                        Item item = Item.parse(nl.item(i));
                        container.getItems().add(item);
                    }
                    break;
                }

                if (name == null) continue;

                // With a version, Service elements go to entries, elements matching Item.tagName
                // go to items, and any other name is ignored; document order is kept within each
                // list.
                if (name.equals(Service.elementName))
                {
                    Service entry = Service.parse(nl.item(i));
                    container.getEntries().add(entry);
                    continue;
                }

                String localName;

                localName = nl.item(i).getLocalName();

                if (localName.equals(Item.tagName))
                {
                    Item item = Item.parse(nl.item(i));
                    container.getItems().add(item);
                }
            }

            return container;
        }
        catch (Exception e)
        {
            // Any failure in parsing becomes an XmlException built from strings[4], tagName and
            // strings[1]; the caught exception is not attached as its cause.
            throw new XmlException(Container.strings[4] + tagName + Container.strings[1]);
        }
    }

    // Decodes the string table.
    static
    {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first chunk length is fixed here; each later length is read from the character
        // that follows the chunk before it.
        char chunkLength = 15;
        int position = -1;
        int key = 119;
        boolean lastPart = false;
        while (dataLength > 0)
        {
            // position starts at -1, so the first chunk is substring(0, 15); position then moves
            // to 15, and charAt(15) gives the next length, which the next ++position skips.
            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                // Each character is XORed with key ^ mask, and the mask cycles through seven
                // values by index mod 7.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the first run is used up, a second run with its own key and first chunk length
            // fills the next slots; lastPart stops the loop when that run ends.
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = 17;
            position = -1;
            key = 50;
            lastPart = true;
        }
        strings = decoded;
        tagName = Container.strings[3];
    }


    private static final String[] strings;


}
