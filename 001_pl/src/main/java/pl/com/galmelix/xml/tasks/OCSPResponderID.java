/*
 * Maps one XML element with a text value to and from an object. decode checks the node's local
 * name against tagName, keeps the node and takes the first child's text when the flag allows.
 * encodeXML passes the stored value to the inherited toBytes. The tag names and the mismatch
 * message all come from a table the static initializer fills, so that block runs before either
 * method can be used.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * Value element holding the responder id of an OCSP response.
 */

public class OCSPResponderID extends XmlValueElement
{
  /**
   * Assigned in the static block from table entry 1 and used only for the name check in decode.
   */
  public static final String tagName;
  
  public OCSPResponderID()
  {
  }

  public OCSPResponderID(String s)
  {
    this.value = s;
  }

  /**
   * The element name comes from table entry 2, not from tagName.
   */
  public byte []encodeXML(String namespace, String extraAttr)
  {
    return toBytes(strings[2], namespace, extraAttr);
  }

  /**
   * Entry 0 is the mismatch message. When the flag is false or the node has no child, the value
   * falls back to an empty string.
   */
  public static OCSPResponderID decode(Node node) throws XmlException
  {
    boolean overrideCheck = DataObject.getInitialized();
    if (!node.getLocalName().equals(tagName)) {
      throw new XmlException(strings[0]);
    }

    OCSPResponderID prop = new OCSPResponderID();
    prop.setNode(node);
    // A childless node gives null here, so the value read below needs the guard.
    Node vNode = node.getChildNodes().item(0);
    if (overrideCheck) {
      if (vNode != null) {
        prop.setValue(XmlSerializer.passThrough(vNode.getNodeValue()));
        return prop;
      }
    } 
    prop.setValue("");
    return prop;
  }

  private static final String[] strings;

  // Decodes the class's string table.
  static {
    // Each segment of the packed string is XORed with a key that cycles every seven positions and
    // interned into the next table slot.
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = 44;
    int index = -1;
    while (packedLength > 0) {
      index++;
      char[] chars = packed.substring(index, index + segmentLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 74;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 108;
            break;
          case 3:
            mask = 13;
            break;
          case 4:
            mask = 57;
            break;
          case 5:
            mask = 122;
            break;
          default:
            mask = 58;
            break;
        }
        chars[k] = (char) (chars[k] ^ (7 ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      // The character after a segment sets the next segment's length, and reaching the end of the
      // packed string ends decoding.
      if ((index += segmentLength) < packedLength) {
        segmentLength = packed.charAt(index);
        continue;
      }
      break;
    }

    strings = decoded;
    tagName = strings[1];
  }
}
