/*
 * Groups a status child and an optional bytes child of an OCSP response. decode walks the
 * element's children and sends each one whose local name matches one of two table entries to
 * OCSPResponseStatus.decode or OCSPResponseBytes.decode. The results are stored through the
 * setters. encodeXML writes an opening value, the encoded status, the bytes child when present and
 * a closing tag. Element names and the error message come from a five-entry table that the static
 * initializer reads in two parts with different keys.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element of an OCSP response. The class contains 
 * ocspResponseStatus and ocspResponseBytes properties.
 */

public class OCSPResponse extends BaseXmlNode
{
  public static final String tagName;
  private OCSPResponseStatus ocspResponseStatus;
  private OCSPResponseBytes ocspResponseBytes;

  /**
   * The status is encoded unconditionally, so it must be set first. When
   * DataObject.isUninitialized() is true, both the bytes child and the closing tag are left out.
   */
  public byte []encodeXML(String indent, String encoding)
  {
    boolean overrideCheck = DataObject.isUninitialized();
    XmlWriter w = new XmlWriter(indent, encoding);
    w.writeIndentedValue(strings39[3], ready);

    w.writeRawBytes(ocspResponseStatus.encodeXML(indent, encoding));
    if (!overrideCheck) {
      if (ocspResponseBytes != null) {
        w.writeRawBytes(ocspResponseBytes.encodeXML(indent, encoding));
      }
      w.writeTag(tagName);
    }
    return w.toByteArray();
  }

  public static OCSPResponse decode(Node node) throws XmlException
  {
    OCSPResponse out = new OCSPResponse();
    boolean overrideCheck = DataObject.getInitialized();

    NodeList nodes = node.getChildNodes();
    // Without the flag no child is read.
    int start = nodes.getLength();
    // With the flag set, an element with no children is rejected, the node is recorded and the
    // scan starts at child 0.
    if (overrideCheck) {
      if (nodes.getLength() == 0) throw new XmlException(strings39[4]);
      out.setNode(node);
      start = 0;
    }

    // For children [status, text, bytes], the status is stored, the text node is skipped because
    // its local name is null, and the bytes are stored. A repeated name overwrites the earlier
    // result.
    for (int i = start; i < nodes.getLength(); i++) {
      String local = (overrideCheck && nodes.item(i).getLocalName() != null) ? nodes.item(i).getLocalName() : 
        nodes.item(i).getLocalName();
      if (local == null) {
        continue;
      }
      // Children named by neither entry 2 nor entry 1 are ignored rather than rejected.
      if ((!local.equals(strings39[2])) && 
        (!nodes.item(i).getLocalName().equals(strings39[1])))
        continue;
      Object target = null;
      // Entry 2 picks the status decoder, and any other child that passed the filter is decoded as
      // the bytes element.
      target = (local.equals(strings39[2])) ? 
        (Object)OCSPResponseStatus.decode(nodes.item(i)) : 
        (Object)OCSPResponseBytes.decode(nodes.item(i));
      // If a decoder returned null, neither instanceof test would match and the field would stay
      // as it was.
      if ((target instanceof OCSPResponseStatus)) {
        out.setOcspResponseStatus((OCSPResponseStatus)target);
      } else if ((target instanceof OCSPResponseBytes)) {
        out.setOcspResponseBytes((OCSPResponseBytes)target);
      }
    }
    return out;
  }

  public OCSPResponseStatus getOcspResponseStatus()
  {
    return this.ocspResponseStatus;
  }

  public void setOcspResponseStatus(OCSPResponseStatus ocspResponseStatus)
  {
    this.ocspResponseStatus = ocspResponseStatus;
  }

  public OCSPResponseBytes getOcspResponseBytes()
  {
    return this.ocspResponseBytes;
  }

  public void setOcspResponseBytes(OCSPResponseBytes ocspResponseBytes)
  {
    this.ocspResponseBytes = ocspResponseBytes;
  }

  /**
   * Entry 0 is tagName, 1 and 2 are the child names, 3 is the opening value for encodeXML and 4 is
   * the message for an empty element.
   */
  private static final String[] strings39;

  // Decodes the class's string table, packed in two parts.
  static {
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    char segmentLength = 12;
    int base = 94;
    int index = -1;
    // Between passes the packed string, segment length, key base and index are reset, while count
    // carries on, so the second part fills the slots after the first.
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
              mask = 64;
              break;
            case 1:
              mask = 31;
              break;
            case 2:
              mask = 69;
              break;
            case 3:
              mask = 9;
              break;
            case 4:
              mask = 103;
              break;
            case 5:
              mask = 53;
              break;
            default:
              mask = 99;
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
      segmentLength = 12;
      base = 28;
      index = -1;
    }

    strings39 = decoded;
    tagName = strings39[0];
  }
}
