/*
 * Maps an XML element with an optional label attribute, a ResourceLocator detail and a
 * ValueElement note to an object and back. encode writes the opening tag, then, only when
 * Service.getVersion() is non-null, the label attribute, the active line and the detail; it then
 * writes the note if it is set, and the closing tag. parse reads the label and then dispatches
 * each child by local name to ResourceLocator.fromNode or ValueElement.decode. The version check
 * changes both which node supplies the children and how many are read. Attribute, child and tag
 * names come from the strings table built in the static initializer.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.ResourceLocator;
import pl.com.galmelix.xml.block.ValueElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * 
 * Container element with an optional label attribute, a detail and a note.
 * 
 */
public class Item extends XmlBase
{


    public static String tagName;
    /**
     * Null means no label attribute is written; detail and note are likewise skipped by encode
     * while null.
     */
    private String label = null;
    private ResourceLocator detail = null;
    private ValueElement note = null;


    
    public ValueElement getNote()
    {
        return note;
    }

    
    public void setNote(ValueElement note)
    {
        this.note = note;
    }


    
    public String getLabel()
    {
        return label;
    }

    
    public void setLabel(String label)
    {
        this.label = label;
    }


    
    public ResourceLocator getDetail()
    {
        return detail;
    }

    
    public void setDetail(ResourceLocator detail)
    {
        this.detail = detail;
    }


    
    /**
     * Builds the item's bytes on a fresh XmlWriter, so each call starts with empty output and the
     * caller's indent and encoding.
     */
    public byte[] encode(String indent, String encoding)
    {
        XmlWriter writer = new XmlWriter(indent, encoding);
        Item item = this;

        {
            String serialized = Service.getVersion();

            writer.writeIndented(Item.tagName);


            if (serialized != null)
            {
                if (item.label != null)
                    writer.writeAttribute(Item.strings[2], item.label);

                writer.writeBlankLine(item.active);
            }


            // The detail is written only when a version is set; the note below is written either
            // way.
            if (serialized != null && item.detail != null)
                writer.writeRawBytes(item.detail.loadBytes(indent + "", encoding));

            if (item.note != null)
                writer.writeRawBytes(item.note.encode(indent + "", encoding));

            writer.writeTag(Item.tagName);

            return (writer.toByteArray());
        }
    }

    
    /**
     * Builds a new Item from the given node; any exception raised inside becomes an XmlException
     * made from strings[0], tagName and strings[1].
     */
    public static Item parse(Node node) throws XmlException
    {
        try
        {
            Item item = new Item();
            item.setNode(node);

            String versionString = Service.getVersion();
            NamedNodeMap nnm = node.getAttributes();
            // Whether the label attribute exists is tested under strings[6], but its value is read
            // under strings[2], the name that encode writes.
            Node n = nnm.getNamedItem(Item.strings[6]);
            Node parent = n;

            if (versionString != null)
            {
                if (n != null)
                    item.setLabel(nnm.getNamedItem(Item.strings[2]).getNodeValue());

                parent = node;
            }

            // without a version the children are taken from the attribute node
            NodeList nl = parent.getChildNodes();

            // With a version, children are read in document order and a later detail or note
            // replaces an earlier one, since the setters overwrite.
            for (int i = 0; i < nl.getLength(); i++)
            {
                String name = nl.item(i).getLocalName();

                // without a version only the first child is read
                if (versionString == null)
                {
                    // Without a version, a first child named strings[3] is decoded as a note; with
                    // a version the same name yields a detail.
                    if (name.equals(Item.strings[3]))
                    {
                        ValueElement note = ValueElement.decode(nl.item(i));
                        item.setNote(note);
                    }
                    break;
                }

                // Text and other non-element children have null local names and are skipped here.
                if (name == null) continue;

                if (name.equals(Item.strings[3]))
                {
                    ResourceLocator detail = ResourceLocator.fromNode(nl.item(i));
                    item.setDetail(detail);
                    continue;
                }

                String localName;

                localName = nl.item(i).getLocalName();

                // Children that match neither strings[3] nor strings[4] are ignored.
                if (localName.equals(Item.strings[4]))
                {
                    ValueElement note = ValueElement.decode(nl.item(i));
                    item.setNote(note);
                }
            }

            return (item);
        }
        catch (Exception e)
        {
            throw new XmlException(Item.strings[0] + tagName + Item.strings[1]);
        }
    }

    // Decodes the string table.
    static
    {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk length is fixed here; later lengths come from the character right after
        // each chunk, which the ++position of the next pass skips.
        char chunkLength = 24;
        int position = -1;
        int key = 67;
        boolean lastPart = false;
        while (dataLength > 0)
        {
            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                // The mask cycles through seven values by j mod 7, and each is combined with the
                // run's key before the XOR.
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
            // A second run with key 108 and a first chunk of 10 follows the first; lastPart ends
            // the loop after it.
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = 10;
            position = -1;
            key = 108;
            lastPart = true;
        }
        strings = decoded;
        tagName = Item.strings[5];
    }


    private static final String[] strings;


}
