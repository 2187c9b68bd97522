/*
 * Holds a list of EncapsulatedOcspValue items, reads them from a DOM element and writes them back
 * as one enclosing XML block. parse adds one item for each child element named strings[0], in
 * document order, and accepts an element with no matches. serialize writes the opening line, each
 * item's bytes, and then the closing tag.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TableList extends XmlBlock<EncapsulatedOcspValue> {
  public TableList() {
    super(new EncapsulatedOcspValue());
  }

  public byte[] serialize(String whitespace, String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndentedValue(whitespace + strings[1], ready);
    int i = 0;
    // The loop checks the bound before reading each element, so an empty list still produces the
    // opening line followed directly by the closing tag.
    do {
      if(i>=elements.size()) {
        // The closing tag, strings[2], is written only on the exit path, after the last item has
        // been appended.
        writer.writeTag(whitespace + strings[2]);
        break;
      }

      EncapsulatedOcspValue o = elements.get(i);
      // The item's bytes are copied unchanged, with the same whitespace and indent as this block.
      writer.writeRawBytes(o.serialize(whitespace, indent + "", encoding));
      i++;
    } while (true);
    return writer.toByteArray();
  }

  public static TableList parse(Node xmlElement, int docVersion)
      throws XmlException {
    TableList element = new TableList();
    element.setNode(xmlElement);
    element.setIndex(docVersion);
    NodeList children = xmlElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      String tagId = children.item(i).getLocalName();
      // getLocalName is null for text and comment nodes, which the null check filters out.
      if (tagId != null && tagId.equals(strings[0])) {
        element.elements.add(EncapsulatedOcspValue.parse(children.item(i), docVersion));
      }
    }
    return element;
  }

  public static final String tagName;
  private static final String strings[];
  // Decodes the class's string table.
  static {
    String[] s = new String[3];
    int lastString = 0;
    String tmp = "";
    int bLen = tmp.length();
    int scLen = 21;
    int startPos = -1;
    while (bLen > 0) {
      startPos++;
      char[] buf = tmp.substring(startPos, startPos + scLen).toCharArray();
      int readPos = 0;
      do {
        int xorVal;
        switch (readPos % 7) {
          case 0: xorVal = 20; break;
          case 1: xorVal = 122; break;
          case 2: xorVal = 108; break;
          case 3: xorVal = 88; break;
          case 4: xorVal = 127; break;
          case 5: xorVal = 83; break;
          default: xorVal = 10; break;
        }
        // Each character is XORed with 34 combined with one of seven values chosen by its position
        // modulo 7.
        buf[readPos] = (char) (buf[readPos] ^ (34 ^ xorVal));
        readPos++;
      } while (readPos < buf.length);
      s[lastString++] = new String(buf).intern();
      if ((startPos += scLen) < bLen) {
        // The character following a segment gives the next segment's length, and the loop stops
        // once this single block is used up.
        scLen = tmp.charAt(startPos);
        continue;
      }
      break;
    }
    strings = s;
    tagName = strings[2];
  }
}
