/*
 * Groups a list of Stamp references and a list of TimestampInfo extras under one XML element named
 * rootName. encode writes every reference and then every extra inside that element. decode fills
 * both lists from the element's children, matching local names against Stamp.tagName and
 * TimestampInfo.elementName. Both directions branch on Guard.isEnabled(), and the name and message
 * parts come from the strings table built in the static initializer.
 */
package pl.com.galmelix.xml.block;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureInfo
  extends BaseXmlNode
{
  /**
   * A raw list; getReferences copies it into a Stamp[] through toArray, so every element must be a
   * Stamp or that copy throws ArrayStoreException.
   */
  private ArrayList references = new ArrayList();
  private ArrayList<TimestampInfo> extras = new ArrayList();
  
  public Stamp[] getReferences()
  {
    Stamp[] stamps = new Stamp[this.references.size()];
    return (Stamp[])this.references.toArray(stamps);
  }
  
  /**
   * Keeps the caller's list object rather than copying it, so later addReference calls also change
   * that caller's list.
   */
  public void setReferences(ArrayList references0)
  {
    this.references = references0;
  }
  
  public TimestampInfo[] getExtras()
  {
    TimestampInfo[] infos = new TimestampInfo[this.extras.size()];
    return this.extras.toArray(infos);
  }
  
  public void addExtra(TimestampInfo info)
  {
    this.extras.add(info);
  }
  
  public void addReference(Stamp stamp)
  {
    this.references.add(stamp);
  }
  
  /**
   * With the flag off, start stays at references.size(), so the reference loop writes nothing and
   * the extras loop writes at most one entry before returning without a closing tag.
   */
  public byte[] encode(String indent, String encoding)
  {
    boolean h = Guard.isEnabled();
    XmlWriter writer = new XmlWriter(indent, encoding);
    int start = this.references.size();
    if (h)
    {
      // nothing to write when both lists are empty
      if (start <= 0)
      {
        if (this.extras.size() <= 0) {
          return writer.toByteArray();
        }
      }
      writer.writeIndentedValue(rootName, ready);
      start = 0;
    }
    // getReferences() builds a new array on each call, so this loop copies the list twice per
    // iteration.
    for (int k = start; k < getReferences().length; k++)
    {
      Stamp current = getReferences()[k];
      writer.writeRawBytes(current.serialize(indent + "", encoding));
      if (!h) {
        return writer.toByteArray();
      }
    }
    TimestampInfo[] extras0 = getExtras();
    for (int n = 0; n < extras0.length; n++)
    {
      TimestampInfo current = extras0[n];
      writer.writeRawBytes(current.encode(indent + "", encoding));
      if (!h) {
        return writer.toByteArray();
      }
    }
    writer.writeTag(rootName);
    return writer.toByteArray();
  }
  
  /**
   * Children whose names match neither tag are ignored; matching ones are appended in document
   * order. Any exception becomes an XmlException whose message is built from strings[2], rootName
   * and strings[0].
   */
  public static SignatureInfo decode(Node node)
    throws XmlException
  {
    boolean h = Guard.isEnabled();
    try
    {
      SignatureInfo info = new SignatureInfo();
      info.setNode(node);
      NodeList childNodes = node.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        String local = childNodes.item(i).getLocalName();
        if (h)
        {
          if (local == null) {
            continue;
          }
          local = childNodes.item(i).getLocalName();
        }
        boolean matches = local.equals(Stamp.tagName);
        if (h)
        {
          if (matches)
          {
            Stamp st = Stamp.parse(childNodes.item(i));
            info.addReference(st);
            continue;
          }
          matches = childNodes.item(i).getLocalName().equals(TimestampInfo.elementName);
        }
        if (matches)
        {
          TimestampInfo sti = TimestampInfo.parse(childNodes.item(i));
          info.addExtra(sti);
        }
        if (!h) {
          break;
        }
      }
      return info;
    }
    catch (Exception ex)
    {
      throw new XmlException(strings[2] + rootName + strings[0]);
    }
  }
  
  private static final String[] strings;
  public static String rootName;
  
  // decodes the packed string table
  static
  {
    // Three slots; each character is XORed with 35 ^ mask, mask cycling with k % 7, and the first
    // chunk is 5 characters long.
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 5;
    int pos = -1;
    for (; packedLength > 0;)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int mask;
        switch (k % 7)
        {
        case 0: 
          mask = 65;
          break;
        case 1: 
          mask = 88;
          break;
        case 2: 
          mask = 59;
          break;
        case 3: 
          mask = 51;
          break;
        case 4: 
          mask = 52;
          break;
        case 5: 
          mask = 9;
          break;
        default: 
          mask = 75;
          break;
        }
        chars[k] = ((char)(chars[k] ^ (35 ^ mask)));
        k++;
      }
      while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(pos);
    }
    strings = decoded;
    rootName = strings[1];
  }
}
