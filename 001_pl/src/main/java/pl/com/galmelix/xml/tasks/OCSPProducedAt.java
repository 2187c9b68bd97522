/*
 * Maps one XML element with a text value to and from an object. decode checks the node's local
 * name against tagName, records the node and sets the value. encodeXML passes the stored value to
 * the inherited toBytes under a tag name from the string table. Both tagName and that tag name
 * come from the table the static initializer builds, so that block runs before either method can
 * be used.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * Value element holding the production time of an OCSP response.
 */

public class OCSPProducedAt extends XmlValueElement
{
  /**
   * Assigned once in the static block from table entry 2; decode compares each node's local name
   * against it.
   */
  public static final String tagName;
  
  public OCSPProducedAt()
  {
  }

  public OCSPProducedAt(String s)
  {
    this.value = s;
  }

  /**
   * The element name comes from table entry 0 rather than from tagName.
   */
  public byte []encodeXML(String namespace, String extraAttr)
  {
    return toBytes(strings[0], namespace, extraAttr);
  }

  /**
   * A wrong local name throws before any object exists. Otherwise the result always carries the
   * node, and its value comes from the first child when the flag is set and a child exists.
   */
  public static OCSPProducedAt decode(Node node) throws XmlException
  {
    boolean overrideCheck = DataObject.getInitialized();
    if (!node.getLocalName().equals(tagName)) {
      throw new XmlException(strings[1]);
    }

    OCSPProducedAt prop = new OCSPProducedAt();
    prop.setNode(node);
    // item(0) returns null for a childless node, which the null test below guards against.
    Node vNode = node.getChildNodes().item(0);
    if (overrideCheck) {
      if (vNode != null) {
        prop.setValue(XmlSerializer.passThrough(vNode.getNodeValue()));
        return prop;
      }
    } 
    // Reached when the flag is false or there is no child.
    prop.setValue("");
    return prop;
  }

  private static final String[] strings;

  // Decodes the class's string table.
  static {
    // Each segment is XORed position by position with a key that repeats every seven characters,
    // then interned into the next slot of the three-entry table.
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = 14;
    int index = -1;
    while (packedLength > 0) {
      index++;
      char[] chars = packed.substring(index, index + segmentLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 65;
            break;
          case 1:
            mask = 102;
            break;
          case 2:
            mask = 9;
            break;
          case 3:
            mask = 56;
            break;
          case 4:
            mask = 26;
            break;
          case 5:
            mask = 100;
            break;
          default:
            mask = 7;
            break;
        }
        chars[k] = (char) (chars[k] ^ (29 ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      // The character after a segment gives the next segment's length, and the loop stops at the
      // end of the packed string.
      if ((index += segmentLength) < packedLength) {
        segmentLength = packed.charAt(index);
        continue;
      }
      break;
    }

    strings = decoded;
    tagName = strings[2];
  }

}
