/*
 * Holds a CRL value list as an XmlBlock of EncapsulatedCrlValue entries. parse turns each direct
 * child whose local name matches the child name into an entry, in document order. serialize writes
 * the opening tag, then each entry's own bytes, then the closing tag.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The CRL values of a signature's revocation values: a list of encapsulated CRLs
 * (the CRL counterpart of {@link TableList}).
 */
public class CrlValueList extends XmlBlock<EncapsulatedCrlValue> {

  /** Element names (hidden: 0 = child, 1 = this element); left empty. */
  private static final String[] strings = new String[2];

  public CrlValueList() {
    super(new EncapsulatedCrlValue());
  }

  public byte[] serialize(String whitespace, String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndentedValue(whitespace + strings[1], ready);
    // Entries are written in list order, so a parse followed by serialize keeps the document
    // order.
    for (EncapsulatedCrlValue o : elements) {
      writer.writeRawBytes(o.serialize(whitespace, indent + "", encoding));
    }
    writer.writeTag(whitespace + strings[1]);
    return writer.toByteArray();
  }

  /**
   * docVersion becomes this element's index and is passed on to each entry's parse.
   */
  public static CrlValueList parse(Node xmlElement, int docVersion) throws XmlException {
    CrlValueList element = new CrlValueList();
    element.setNode(xmlElement);
    element.setIndex(docVersion);
    NodeList children = xmlElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      // Text and comment nodes have no local name, so the null check skips them.
      String tagId = children.item(i).getLocalName();
      if (tagId != null && tagId.equals(strings[0])) {
        element.elements.add(EncapsulatedCrlValue.parse(children.item(i), docVersion));
      }
    }
    return element;
  }
}
