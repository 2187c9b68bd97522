/*
 * Models a page that holds optional header, content and footer Body parts, read from and written
 * to XML. parse walks the direct children of a page node and dispatches on local name to
 * Body.parse, passing the page's own index. toBytes writes an opening element, then the parts that
 * are present in header, content, footer order, then a closing tag, all through one XmlWriter.
 * Both methods consult Flags.current(). A null result stops parse from reading any children and
 * keeps toBytes from writing the content. Tag names come from the strings20 table filled by the
 * static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Page extends BaseXmlNode
{
    public static final String tagName;
    /**
     * All three parts start null and stay null unless parse finds a matching child or a setter is
     * called; toBytes leaves out null parts.
     */
    private Body header = null;
    private Body content = null;
    private Body footer = null;

    public Body getContent()
    {
        return content;
    }

    public void setContent(Body content)
    {
        this.content = content;
    }

    public Body getFooter()
    {
        return footer;
    }

    public void setFooter(Body footer)
    {
        this.footer = footer;
    }

    public Body getHeader()
    {
        return header;
    }

    public void setHeader(Body header)
    {
        this.header = header;
    }
    public byte[] toBytes(String br, String indent, String encoding)
    {
        XmlWriter w = new XmlWriter(indent, encoding);

        // The opening element uses strings20[0] after the br prefix; the closing tag uses
        // strings20[4], the same entry that tagName holds.
        w.writeIndentedValue(br + strings20[0],  ready);
        int[] flags = Flags.current();
        // Each part is serialized with the same br, indentation and encoding and appended as raw
        // bytes; indent + "" passes the indentation on unchanged.
        if (header != null) w.writeRawBytes(header.toBytes(br, indent + "", encoding));
        if (content != null && flags != null) w.writeRawBytes(content.toBytes(br, indent + "", encoding ));
        if (footer != null) w.writeRawBytes(footer.toBytes(br, indent + "", encoding ));
        w.writeTag(br + strings20[4]);

        return w.toByteArray();
    }

    public static Page parse(Node page, int index) throws XmlException
    {
        Page page1 = new Page();
        page1.setNode(page);
        // When Flags.current() returns null, the loop breaks on its first pass, so the page keeps
        // its node and index but gets no parts.
        int[] b = Flags.current();
        page1.setIndex(index);
        NodeList nl = page.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (b == null) break;
            if (nl.item(i).getLocalName() != null){
                // The name checks are independent ifs, so a later child with the same name
                // overwrites an earlier one. For example, two header children leave only the
                // second parsed Body as the header.
                if (nl.item(i).getLocalName().equals(strings20[3]))
                {
                    Body header = Body.parse(nl.item(i), index);
                    page1.setHeader(header);
                }
                if (nl.item(i).getLocalName().equals(strings20[2]))
                {
                    Body content = Body.parse(nl.item(i), index);
                    page1.setContent(content);
                }
                if (nl.item(i).getLocalName().equals(strings20[5]))
                {
                    Body footer = Body.parse(nl.item(i), index);
                    page1.setFooter(footer);
                }
            }
        }
        // This check runs after the loop, so a page with children but no matching ones still
        // parses with all parts null. Only a node with no child nodes at all fails here.
        if (nl.getLength() == 0) throw new XmlException(strings20[1]);
        return page1;

    }	private static final String[] strings20;
	static {
		String[] str = new String[6];
		int strIndex = 0;
		String r1__ = "";
		int l1 = r1__.length();
		int ind = -1;
		int step = 16;
		int code = 80;
		boolean lastPart = false;
		while (l1 > 0)
		{
			ind++;
			char[] mug = r1__.substring(ind, ind + step).toCharArray();
			int pos = 0;
			// every char is xored with the part's code and a key picked by its position
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 62;
						break;
					case 1:
						key = 111;
						break;
					case 2:
						key = 41;
						break;
					case 3:
						key = 121;
						break;
					case 4:
						key = 62;
						break;
					case 5:
						key = 80;
						break;
					default:
						key = 81;
						break;
				}
				mug[pos] = (char) (mug[pos] ^ (code ^ key));
				pos++;
			}
			while (pos < mug.length);
			str[strIndex++] = new String(mug).intern();
			// The chunk length for the next slice is read from the character that follows the
			// current chunk.
			if ((ind += step) < l1)
			{
				step = r1__.charAt(ind);
				continue;
			}
			// The second pass uses its own step and code and is the last one.
			if (lastPart) break;
			r1__ = "";
			l1 = r1__.length();
			ind = -1;
			step = 16;
			code = 20;
			lastPart = true;
		}
		strings20 = str;
		tagName = strings20[4];
	}
}
