/*
 * Holds a list of FormField items, reads them from a DOM element and writes them back as one
 * enclosing XML block. parse collects the matching child elements in document order. serialize
 * writes an opening line, then each item's bytes, then a closing tag. The tag texts and the error
 * message come from the string table that the static initializer fills.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class FormList extends XmlBlock<FormField> {
  public FormList() {
    super(new FormField());
  }

  public byte[] serialize(String whitespace, String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndentedValue(whitespace + strings[2], ready);
    for (int i = 0; i < elements.size(); i++) {
      FormField o = elements.get(i);
      // Each item writes itself with the same whitespace and indent, and its bytes are appended
      // unchanged, so list order is output order.
      writer.writeRawBytes(o.serialize(whitespace, indent + "", encoding));
    }
    // The closing text is strings[0], the same value published as tagName.
    writer.writeTag(whitespace + strings[0]);
    return writer.toByteArray();
  }

  public static FormList parse(Node xmlElement, int docVersion)
      throws XmlException {
    FormList element = new FormList();
    element.setNode(xmlElement);
    element.setIndex(docVersion);
    NodeList children = xmlElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      String tagId = children.item(i).getLocalName();
      // Text and comment nodes report a null local name, so the null check skips them, and
      // elements with other names are ignored.
      if (tagId != null && tagId.equals(strings[3])) {
        FormField item = FormField.parse(children.item(i), docVersion);
        element.elements.add(item);
      }
    }
    // This fails only when the element has no child nodes at all; whitespace text counts as a
    // child, so a block with no matching items returns an empty list.
    if (children.getLength() == 0)
      throw new XmlException(strings[1]);
    return element;
  }

  public static final String tagName;
  private static final String strings[];
  // Decodes the class's string table, stored in two encoded blocks.
  static {
    String[] s = new String[4];
    int lastString = 0;
    String tmp = "";
    int bLen = tmp.length();
    int scLen = 19;
    int startPos = -1;
    int key = 69;
    boolean secondBlock = false;
    while (bLen > 0) {
      startPos++;
      char[] buf = tmp.substring(startPos, startPos + scLen).toCharArray();
      int readPos = 0;
      do {
        int xorVal;
        switch (readPos % 7) {
          case 0: xorVal = 43; break;
          case 1: xorVal = 26; break;
          case 2: xorVal = 4; break;
          case 3: xorVal = 38; break;
          case 4: xorVal = 30; break;
          case 5: xorVal = 43; break;
          default: xorVal = 30; break;
        }
        buf[readPos] = (char) (buf[readPos] ^ (key ^ xorVal));
        readPos++;
      } while (readPos < buf.length);
      s[lastString++] = new String(buf).intern();
      // The character after each segment gives the next segment's length; once the block is used
      // up, the second block is set up with its own key and start length.
      if ((startPos += scLen) < bLen) {
        scLen = tmp.charAt(startPos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      tmp = "";
      bLen = tmp.length();
      scLen = 19;
      startPos = -1;
      key = 22;
      secondBlock = true;
    }
    strings = s;
    tagName = strings[0];
  }
}
