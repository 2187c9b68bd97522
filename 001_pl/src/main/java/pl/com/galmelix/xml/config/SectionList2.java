/*
 * Parses one DOM node into a list of ServiceRecord entries. parse checks the node's local name,
 * walks its direct children, and hands each child whose local name matches a table entry to
 * ServiceRecord.parse. It then stores the collected records on a new instance. The string table
 * strings18 and the public tagName are filled once by the static initializer, so parse and tagName
 * rely on class initialization having finished.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.ElementFactory;
import pl.com.galmelix.xml.elements.ServiceRecord;

public class SectionList2 extends BaseXmlNode
{
	public static final String tagName;
	/**
	 * Starts as an empty list, so a fresh instance never reports null sections, though setSections
	 * may replace it with whatever the caller passes.
	 */
	private ArrayList<ServiceRecord> sections = new ArrayList<ServiceRecord>();

	public ArrayList<ServiceRecord> getSections()
	{
		return sections;
	}

	public void setSections(ArrayList<ServiceRecord> sections)
	{
		this.sections = sections;
	}
	public static SectionList2 parse(Node node) throws Exception
	{
		SectionList2 sectionList = new SectionList2();
		// b is 0 when ElementFactory.getElements() returns non-null and 1 otherwise. With 1 the
		// name check is skipped and the loop returns on its first pass, leaving the instance with
		// its initial empty list.
		int b = ElementFactory.getElements() != null ? 0 : 1;
		ArrayList<ServiceRecord> sections = new ArrayList<ServiceRecord>();
		Node sectionListNode = node;
		if (b == 0){
			if (!sectionListNode.getLocalName().equals(strings18[3])) throw new XmlException(strings18[2]);
		}
		NodeList nodes = sectionListNode.getChildNodes();
		for (int i =0; i < nodes.getLength(); i++)
		{
			if (b != 0) return sectionList;
			Node nn = nodes.item(i);
			if (b == 0){
				// Children without a local name, such as text or comment nodes, are skipped, as
				// are named children that do not match strings18[0].
				if (nn.getLocalName() != null)
				{
					if (nn.getLocalName().equals(strings18[0]))
					{
						ServiceRecord section = ServiceRecord.parse(nn);
						sections.add(section);
					}
				}
			}

		}

		// The list is attached only after every child has parsed; an exception from
		// ServiceRecord.parse propagates, and no partial instance is returned.
		sectionList.setSections(sections);
		return sectionList;
	}	private static final String[] strings18;
	static {
		String[] str = new String[4];
		int strIndex = 0;
		String r1__ = "";
		int l1 = r1__.length();
		int ind = -1;
		int step = 22;
		int code = 71;
		boolean lastPart = false;
		while (l1 > 0)
		{
			ind++;
			// Each pass cuts chunks of step characters. After a chunk, the character at the next
			// index gives the following chunk's length, and the ind++ above skips that length
			// character.
			char[] mug = r1__.substring(ind, ind + step).toCharArray();
			int pos = 0;
			// every char is xored with the part's code and a key picked by its position
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 118;
						break;
					case 1:
						key = 30;
						break;
					case 2:
						key = 10;
						break;
					case 3:
						key = 122;
						break;
					case 4:
						key = 69;
						break;
					case 5:
						key = 33;
						break;
					default:
						key = 86;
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
			// Once the first pass runs out, a second pass starts with its own step and code;
			// lastPart ends the loop after that pass.
			if (lastPart) break;
			r1__ = "";
			l1 = r1__.length();
			ind = -1;
			step = 43;
			code = 68;
			lastPart = true;
		}
		strings18 = str;
		tagName = strings18[1];
	}
}
