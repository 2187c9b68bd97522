/*
 * Wraps the single BasicOCSPResponse carried inside an OCSP response's bytes element. decode scans
 * the children for the one whose local name matches a table entry, decodes it through
 * BasicOCSPResponse.decode and stores it with the setter. encodeXML writes an opening value, the
 * nested response and a closing tag. All names and the error message come from a four-entry table
 * built in two passes by the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element of the OCSP response bytes. The class contains a 
 * basicOCSPResponse property.
 */

public class OCSPResponseBytes extends BaseXmlNode
{
  public static final String tagName;
  private BasicOCSPResponse basicOCSPResponse;

  /**
   * basicOCSPResponse must be set before this call, because it is encoded with no null check
   * between the opening value from entry 2 and the closing tag.
   */
  public byte []encodeXML(String indent, String encoding)
  {
    XmlWriter w = new XmlWriter(indent, encoding);
    w.writeIndentedValue(strings40[2], ready);

    w.writeRawBytes(basicOCSPResponse.encodeXML(indent, encoding));
    w.writeTag(tagName);
    return w.toByteArray();
  }

  public static OCSPResponseBytes decode(Node node) throws XmlException
  {
    OCSPResponseBytes out = new OCSPResponseBytes();
    boolean overrideCheck = DataObject.getInitialized();

    NodeList nodes = node.getChildNodes();
    // Without the flag no child is read.
    int start = nodes.getLength();
    // With the flag set, a childless element throws using entry 0, the node is recorded and the
    // scan starts at the first child.
    if (overrideCheck) {
      if (nodes.getLength() == 0) throw new XmlException(strings40[0]);
      out.setNode(node);
      start = 0;
    }

    // Only children whose local name equals entry 1 are decoded. Text nodes and other names are
    // skipped.
    for (int i = start; i < nodes.getLength(); i++) {
      String local = (overrideCheck && nodes.item(i).getLocalName() != null) ? nodes.item(i).getLocalName() : 
        nodes.item(i).getLocalName();
      if (local == null || !local.equals(strings40[1])) {
        continue;
      }

      Object target = BasicOCSPResponse.decode(nodes.item(i));
      if ((target instanceof BasicOCSPResponse)) out.setBasicOCSPResponse((BasicOCSPResponse)target);

      // With the flag set, the first matching child ends the scan and later matches are ignored.
      // Without it, each match would overwrite the previous one.
      if (overrideCheck) return out;

    }

    return out;
  }

  public BasicOCSPResponse getBasicOCSPResponse()
  {
    return this.basicOCSPResponse;
  }

  public void setBasicOCSPResponse(BasicOCSPResponse basicOCSPResponse)
  {
    this.basicOCSPResponse = basicOCSPResponse;
  }

  /**
   * Entry 0 is the empty-element message, 1 is the child name, 2 is the opening value for
   * encodeXML and 3 is tagName.
   */
  private static final String[] strings40;

  // Decodes the class's string table, packed in two parts.
  static {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    char segmentLength = 46;
    int base = 21;
    int index = -1;
    // The second pass starts over with a segment length of 17 and a key base of 67, and appends
    // after the entries from the first part.
    for (int part = 0; part < 2; part++) {
      int packedLength = packed.length();
      while (packedLength > 0) {
        index++;
        char[] chars = packed.substring(index, index + segmentLength).toCharArray();
        int k = 0;
        do {
          int mask;
          switch (k % 7) {
            case 0:
              mask = 16;
              break;
            case 1:
              mask = 16;
              break;
            case 2:
              mask = 107;
              break;
            case 3:
              mask = 125;
              break;
            case 4:
              mask = 52;
              break;
            case 5:
              mask = 121;
              break;
            default:
              mask = 27;
              break;
          }
          chars[k] = (char) (chars[k] ^ (base ^ mask));
          k++;
        } while (k < chars.length);
        decoded[count++] = new String(chars).intern();
        if ((index += segmentLength) < packedLength) {
          segmentLength = packed.charAt(index);
          continue;
        }
        break;
      }
      packed = "";
      segmentLength = 17;
      base = 67;
      index = -1;
    }

    strings40 = decoded;
    tagName = strings40[3];
  }
}
