/*
 * Models a named section that holds a list of EncapsulatedCertificate items. parse copies an
 * optional name attribute, then walks child nodes and hands those whose local name matches
 * strings19[3] to EncapsulatedCertificate.parse, appending each to items. toBytes writes the
 * opening element with the name attribute, then each item's bytes in list order, then a closing
 * tag. Both methods change course when Flags.current() returns null. The strings19 table, set by
 * the static initializer, supplies the tag and attribute names.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends BaseXmlNode
{
    public static final String tagName;
    /**
     * This is a raw list. toBytes casts every element to EncapsulatedCertificate, so any other
     * object stored through setItems or getItems fails with ClassCastException on output.
     */
    private ArrayList items = new ArrayList();
    /**
     * While this is null, toBytes writes no name attribute.
     */
    private String name = null;
    public ArrayList getItems()
    {
        return items;
    }




	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

    public byte[] toBytes(String br, String indent, String encoding)
    {
        int[] flags = Flags.current();
        XmlWriter w = new XmlWriter(indent, encoding);

        // The name attribute and the blank line that ends the opening element are written only
        // when flags is non-null.
        w.writeIndented(br + strings19[0]);
        if (flags != null){
            if (name != null) w.writeAttribute(strings19[2], this.name);
            w.writeBlankLine(ready);
        }
        if (items.size() > 0)
		{
			// Items are written in list order; with null flags the method returns right after the
			// first item, without the closing tag.
			for (int i = 0; i < items.size(); i++)
			{
				w.writeRawBytes(((EncapsulatedCertificate)items.get(i)).toBytes(br, indent + "", encoding));
                if (flags == null) return w.toByteArray();
			}
		}
        // With no items, the output is just the opening element followed directly by this closing
        // tag.
        w.writeTag(br + strings19[1]);

        return w.toByteArray();
    }

    public static Section parse(Node node, int index) throws XmlException
	{
		Section section = new Section();
        section.setNode(node);
        section.setIndex(index);
        NamedNodeMap namedNodeMap = node.getAttributes();
        int[] flags = Flags.current();
        Node n = namedNodeMap.getNamedItem(strings19[4]);
        // without flags the children are taken from the attribute node itself
        if (flags != null)
        {
            // With flags present, the name is read only if the attribute exists, and n is then
            // pointed at the section node itself so its children are scanned.
            if (n != null) section.setName(namedNodeMap.getNamedItem(strings19[4]).getNodeValue());
            n = node;
        }
        NodeList nodeList = n.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            if (flags == null || nodeList.item(i).getLocalName() != null)
            {
                if (nodeList.item(i).getLocalName().equals(strings19[3]))
                {
                    // Every item is parsed with the section's own index rather than its position
                    // among the children.
                    EncapsulatedCertificate item = EncapsulatedCertificate.parse(nodeList.item(i), index);
                    section.items.add(item);
                }
            }
            if (flags == null) break;
        }
        return section;
    }	private static final String[] strings19;
	static {
		String[] str = new String[5];
		int strIndex = 0;
		String r1__ = "";
		int l1 = r1__.length();
		int ind = -1;
		int step = 17;
		int code = 74;
		boolean lastPart = false;
		while (l1 > 0)
		{
			ind++;
			// Each chunk is step characters long, starting just after the length character that
			// the ind++ above skipped.
			char[] mug = r1__.substring(ind, ind + step).toCharArray();
			int pos = 0;
			// every char is xored with the part's code and a key picked by its position
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 82;
						break;
					case 1:
						key = 41;
						break;
					case 2:
						key = 103;
						break;
					case 3:
						key = 94;
						break;
					case 4:
						key = 125;
						break;
					case 5:
						key = 76;
						break;
					default:
						key = 55;
						break;
				}
				mug[pos] = (char) (mug[pos] ^ (code ^ key));
				pos++;
			}
			while (pos < mug.length);
			str[strIndex++] = new String(mug).intern();
			if ((ind += step) < l1)
			{
				step = r1__.charAt(ind);
				continue;
			}
			// After the first pass, one more pass runs with its own step and code, and then the
			// loop stops.
			if (lastPart) break;
			r1__ = "";
			l1 = r1__.length();
			ind = -1;
			step = 27;
			code = 103;
			lastPart = true;
		}
		strings19 = str;
		tagName = strings19[1];
	}
}
