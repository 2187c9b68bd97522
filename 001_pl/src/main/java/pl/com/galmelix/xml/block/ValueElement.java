/*
 * Wraps one XML element that carries a single text value, using inherited XmlValueElement support.
 * encode passes strings[0] as the element name to the inherited toBytes. decode accepts a node
 * only when its local name equals strings[1], and reads the text of its first child through
 * XmlSerializer.passThrough. The strings table is built once by the static initializer.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class ValueElement
  extends XmlValueElement
{
  public static final String tagName;
  
  public byte[] encode(String indent, String encoding)
  {
    return toBytes(strings[0], indent, encoding);
  }
  
  public static ValueElement decode(Node node)
    throws XmlException
  {
    // A node with a null local name raises NullPointerException rather than XmlException, and an
    // element with no children fails at item(0).
    if (node.getLocalName().equals(strings[1]))
    {
      ValueElement res = new ValueElement();
      res.setNode(node);
      res.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
      return res;
    }
    // Any node with another name is rejected with the message in strings[2].
    throw new XmlException(strings[2]);
  }
  
  private static final String[] strings;
  
  // decodes the packed string table
  static
  {
    // Three slots; each character is XORed with 24 ^ mask, mask cycling with k % 7, and the first
    // chunk is 18 characters long.
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 18;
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
          mask = 3;
          break;
        case 1: 
          mask = 110;
          break;
        case 2: 
          mask = 17;
          break;
        case 3: 
          mask = 105;
          break;
        case 4: 
          mask = 61;
          break;
        case 5: 
          mask = 43;
          break;
        default: 
          mask = 49;
          break;
        }
        chars[k] = ((char)(chars[k] ^ (24 ^ mask)));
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
    // tagName holds the same string that decode compares against, so callers can match child
    // elements by it.
    tagName = strings[1];
  }
}
