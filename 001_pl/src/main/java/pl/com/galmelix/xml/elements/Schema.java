/*
 * Holds a signature's revocation values as two optional lists: CRL values and OCSP values. parse
 * picks them out of the element's children by local name. toBytes rebuilds the element from them:
 * opening tag, CRL list, OCSP list, closing tag, with each name prefixed by the caller's
 * whitespace string.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The revocation values of a signature: its CRL values and its OCSP values.
 */
public class Schema extends BaseXmlNode {

  /** Element names (hidden: 0 = this element, 1 = CRL values, 2 = OCSP values); left empty. */
  private static final String[] strings = new String[3];

  private CrlValueList crlValues = null;
  private TableList ocspValues = null;

  public CrlValueList getCrlValues() {
    return crlValues;
  }

  public TableList getOcspValues() {
    return ocspValues;
  }

  public byte[] toBytes(String whitespace, String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndentedValue(whitespace + strings[0], ready);
    if (crlValues != null) {
      // CRL values are always written before OCSP values, whatever their order in the source. A
      // list that is absent is skipped, and the children keep the same indent as this element.
      writer.writeRawBytes(crlValues.serialize(whitespace, indent + "", encoding));
    }
    if (ocspValues != null) {
      writer.writeRawBytes(ocspValues.serialize(whitespace, indent + "", encoding));
    }
    writer.writeTag(whitespace + strings[0]);
    return writer.toByteArray();
  }

  public static Schema parse(Node xmlElement, int docVersion) throws XmlException {
    Schema element = new Schema();
    element.setNode(xmlElement);
    element.setIndex(docVersion);
    NodeList children = xmlElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      String tagId = children.item(i).getLocalName();
      // Text, comment and other nodes with no local name are passed over.
      if (tagId == null) {
        continue;
      }
      if (tagId.equals(strings[1])) {
        // A repeated child of either kind replaces the one parsed before it. docVersion is passed
        // down unchanged to both lists.
        element.crlValues = CrlValueList.parse(children.item(i), docVersion);
      } else if (tagId.equals(strings[2])) {
        element.ocspValues = TableList.parse(children.item(i), docVersion);
      }
    }
    return element;
  }
}
