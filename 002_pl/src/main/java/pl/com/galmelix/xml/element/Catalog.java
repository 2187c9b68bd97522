/*
 * Represents one catalog XML element that holds two lists, signing tasks (entries) and verifying
 * tasks (rules), and converts it to and from XML. fromNode walks the DOM children and sorts each
 * into one list by its local name through the task classes' decode methods. serialize writes an
 * opening line, the inherited active value, every entry's XML, every rule's XML and a closing tag.
 * Element names and error messages come from the strings table that the static block fills once,
 * and typeName is taken from it. Parsing fails when the node has no children at all, or when it
 * yields neither a rule nor an entry.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.MakeSigningTask;
import pl.com.galmelix.xml.tasks.MakeVerifyingTask;
import pl.com.galmelix.xml.XmlWriter;

public class Catalog
  extends XmlBase
{

  public static final String typeName;
  /**
   * Filled by fromNode with MakeSigningTask objects; getEntries hands out this same list, so
   * callers' additions show up in later serialize calls.
   */
  private ArrayList entries = new ArrayList();
  private ArrayList rules = new ArrayList();
  /**
   * Index roles: 0 is the type and closing tag name, 6 and 4 are the entry and rule child names, 5
   * and 7 are error messages, and 1 and 2 feed the first written line.
   */
  private static final String strings[];
  static
  {
    String decoded[] = new String[8];
    // The returned count is the next free slot, so the second block continues in the same array
    // right after the first.
    int count = decodeStrings("", '\f', 103, decoded, 0);
    decodeStrings("", '\017', 45, decoded, count);
    strings = decoded;
    typeName = strings[0];
  }

  // Decodes a block of XOR-encoded strings; every string after the first is preceded by its length
  private static int decodeStrings(String data, int length, int key, String out[], int index)
  {
    int mask[] = {127, 16, 24, 104, 32, 115, 66};
    int pos = 0;
    while (data.length() > 0) {
      char chars[] = data.substring(pos, pos + length).toCharArray();
      int j = 0;
      do
      {
        // The key is combined with a mask element chosen by position modulo 7, so the mask pattern
        // repeats every seven characters.
        chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
        j++;
      }
      while(j < chars.length);
      // Interning makes equal decoded names share one instance.
      out[index++] = new String(chars).intern();
      pos += length;
      if(pos >= data.length())
      {
        return index;
      }
      // The character after each string gives the next string's length; pos is moved past it
      // before slicing.
      length = data.charAt(pos);
      pos++;
    }
    return index;
  }

  public Catalog()
  {
  }

  public ArrayList getEntries()
  {
    return entries;
  }

  public ArrayList getRules()
  {
    return rules;
  }

  public MakeSigningTask[] getEntryArray()
  {
    // toArray fills this presized array and returns it; an element of another type would raise
    // ArrayStoreException.
    MakeSigningTask aentry[] = new MakeSigningTask[entries.size()];
    return (MakeSigningTask[])entries.toArray(aentry);
  }

  public MakeVerifyingTask[] getRuleArray()
  {
    MakeVerifyingTask arule[] = new MakeVerifyingTask[rules.size()];
    return (MakeVerifyingTask[])rules.toArray(arule);
  }

  public byte[] serialize(String indent, String encoding)
  {
    int flags[] = Flags.getFlags();
    XmlWriter xmlwriter = new XmlWriter(indent, encoding);
    // The first line is the result of StringUtil.replace applied to strings[2], strings[1] and the
    // requested encoding.
    xmlwriter.writeString(StringUtil.replace(strings[2], strings[1], encoding), true);
    xmlwriter.writeIndentedValue(strings[3], active);
    MakeSigningTask entry[] = getEntryArray();
    for(int i = 0; i < entry.length; i++)
    {
      xmlwriter.writeRawBytes(entry[i].encodeXML(indent + "", encoding));
      if(flags != null)
      {
        break;
      }
    }

    MakeVerifyingTask arule[] = getRuleArray();
    for(int j = 0; j < arule.length; j++)
    {
      xmlwriter.writeRawBytes(arule[j].encodeXML(indent + "", encoding));
      if(flags != null)
      {
        return xmlwriter.toByteArray();
      }
    }

    // The closing tag uses strings[0], the same value as typeName.
    xmlwriter.writeTag(strings[0]);
    return xmlwriter.toByteArray();
  }

  public static Catalog fromNode(Node node)
    throws XmlException
  {
    Catalog catalog = new Catalog();
    int flags[] = Flags.getFlags();
    catalog.setNode(node);
    NodeList nodelist = node.getChildNodes();
    for(int i = 0; i < nodelist.getLength(); i++)
    {
      if(flags != null)
      {
        break;
      }
      // DOM gives a null local name for text and comment nodes and for elements created without
      // namespace support, so those are skipped.
      String s = nodelist.item(i).getLocalName();
      if(s == null)
      {
        continue;
      }
      // Children whose name matches neither entry nor rule are ignored.
      if(s.equals(strings[6]))
      {
        MakeSigningTask entry = MakeSigningTask.decode(nodelist.item(i));
        catalog.entries.add(entry);
      } else
      {
        if(nodelist.item(i).getLocalName().equals(strings[4]))
        {
          MakeVerifyingTask rule = MakeVerifyingTask.decode(nodelist.item(i));
          catalog.rules.add(rule);
        }
      }
    }

    if(flags != null)
    {
      return catalog;
    }
    // This counts all child nodes, so a node holding only whitespace text passes this check.
    if(nodelist.getLength() == 0)
    {
      throw new XmlException(strings[5]);
    }
    // A catalog with at least one rule is accepted even with no entries; only both lists empty is
    // rejected.
    if(catalog.getRuleArray().length != 0)
    {
      return catalog;
    }
    if(catalog.getEntryArray().length == 0)
    {
      throw new XmlException(strings[7]);
    } else
    {
      return catalog;
    }
  }
}
