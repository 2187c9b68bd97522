/*
 * Models an envelope XML element with three parts: an AlgorithmNames header, a Content body and a
 * BinaryElement trailer. fromNode assigns each part from the child whose local name matches it.
 * serialize writes the active value, then header, content and trailer in that fixed order, then
 * the closing tag. Names and the error message come from the strings table built once in the
 * static block.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope
  extends XmlBase
{

  public static final String typeName;
  /**
   * serialize calls header.encode unconditionally, so a header must be set first; content and
   * trailer are skipped when null.
   */
  private AlgorithmNames header = null;
  private Content content = null;
  private BinaryElement trailer = null;
  /**
   * Indices 0, 1 and 4 name the header, content and trailer children, 3 is typeName and the
   * closing tag, 5 is the first written value, and 2 is the error message.
   */
  private static final String strings[];
  static
  {
    String decoded[] = new String[6];
    // The count returned by the first block marks where the second block starts.
    int count = decodeStrings("", '\017', 46, decoded, 0);
    decodeStrings("", '\022', 10, decoded, count);
    strings = decoded;
    typeName = strings[3];
  }

  // Decodes a block of XOR-encoded strings; every string after the first is preceded by its length
  private static int decodeStrings(String data, int length, int key, String out[], int index)
  {
    int mask[] = {116, 89, 69, 49, 71, 6, 46};
    int pos = 0;
    while (data.length() > 0) {
      char chars[] = data.substring(pos, pos + length).toCharArray();
      int j = 0;
      do
      {
        // Each character is combined with the key and a mask element that repeats every seven
        // positions.
        chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
        j++;
      }
      while(j < chars.length);
      out[index++] = new String(chars).intern();
      pos += length;
      if(pos >= data.length())
      {
        return index;
      }
      // The next length is read from the data itself, and pos then skips that character.
      length = data.charAt(pos);
      pos++;
    }
    return index;
  }

  public Envelope()
  {
  }

  public Content getContent()
  {
    return content;
  }

  public void setContent(Content content1)
  {
    content = content1;
  }

  public BinaryElement getTrailer()
  {
    return trailer;
  }

  public void setTrailer(BinaryElement binaryelement)
  {
    trailer = binaryelement;
  }

  public AlgorithmNames getHeader()
  {
    return header;
  }

  public void setHeader(AlgorithmNames algorithmnames)
  {
    header = algorithmnames;
  }

  public byte[] serialize(String indent, String encoding)
  {
    XmlWriter xmlwriter = new XmlWriter(indent, encoding);
    int flags[] = Flags.getFlags();
    xmlwriter.writeIndentedValue(strings[5], active);
    xmlwriter.writeRawBytes(header.encode(indent + "", encoding));
    if(flags == null && content != null)
    {
      // Content is written through loadBytes rather than encode.
      xmlwriter.writeRawBytes(content.loadBytes(indent + "", encoding));
    }
    if(trailer != null)
    {
      xmlwriter.writeRawBytes(trailer.encode(indent + "", encoding));
    }
    xmlwriter.writeTag(strings[3]);
    return xmlwriter.toByteArray();
  }

  public static Envelope fromNode(Node node)
    throws XmlException
  {
    Envelope envelope = new Envelope();
    envelope.setNode(node);
    int flags[] = Flags.getFlags();
    NodeList nodelist = node.getChildNodes();
    for(int i = 0; i < nodelist.getLength(); i++)
    {
      if(flags != null)
      {
        break;
      }
      String s = nodelist.item(i).getLocalName();
      if(s == null)
      {
        continue;
      }
      // A repeated child name overwrites the earlier value, so the last occurrence wins.
      if(s.equals(strings[0]))
      {
        envelope.setHeader(AlgorithmNames.fromNode(nodelist.item(i)));
      } else
      {
        if(nodelist.item(i).getLocalName().equals(strings[1]))
        {
          envelope.setContent(Content.fromNode(nodelist.item(i)));
        } else
        {
          if(nodelist.item(i).getLocalName().equals(strings[4]))
          {
            envelope.setTrailer(BinaryElement.fromNode(nodelist.item(i)));
          }
        }
      }
    }
    // Only a node with no children fails; a missing header is not detected here and only surfaces
    // when serialize runs.
    if(nodelist.getLength() == 0)
    {
      throw new XmlException(strings[2]);
    } else
    {
      return envelope;
    }
  }
}
