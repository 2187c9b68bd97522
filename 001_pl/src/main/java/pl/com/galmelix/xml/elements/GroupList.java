/*
 * Holds a list of Container2 items, reads them from a DOM element and writes them back as one
 * enclosing XML block. parse keeps only the child elements whose local name equals strings[0].
 * serialize wraps the items' own output between an opening line and a closing tag. Unlike FormList
 * and SectionList, parsing never rejects an empty element.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupList extends XmlBlock<Container2> {
  public GroupList() {
    super(new Container2());
  }

  public byte[] serialize(String tabs, String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    // The opening line uses strings[1] and the inherited ready value, while the closing tag uses
    // strings[2], which is also tagName.
    writer.writeIndentedValue(tabs + strings[1], ready);
    for (int i = 0; i < elements.size(); i++) {
      Container2 item = elements.get(i);
      writer.writeRawBytes(item.serialize(tabs, indent + "", encoding));
    }
    writer.writeTag(tabs + strings[2]);
    return writer.toByteArray();
  }

  public static GroupList parse(Node xmlElement, int docVersion)
      throws XmlException {
    GroupList element = new GroupList();
    element.setNode(xmlElement);
    element.setIndex(docVersion);
    NodeList children = xmlElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      String tagId = children.item(i).getLocalName();
      // The null check skips text and comment nodes, whose local name is null.
      if (tagId != null && tagId.equals(strings[0])) {
        Container2 item = Container2.parse(children.item(i), docVersion);
        element.elements.add(item);
      }
    }
    // With no matching children this returns an empty list rather than throwing.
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
    int scLen = 7;
    int startPos = -1;
    while (bLen > 0) {
      startPos++;
      char[] buf = tmp.substring(startPos, startPos + scLen).toCharArray();
      int readPos = 0;
      do {
        int xorVal;
        switch (readPos % 7) {
          case 0: xorVal = 94; break;
          case 1: xorVal = 73; break;
          case 2: xorVal = 116; break;
          case 3: xorVal = 116; break;
          case 4: xorVal = 26; break;
          case 5: xorVal = 21; break;
          default: xorVal = 54; break;
        }
        // Every character is XORed with 36 combined with a value that repeats every seven
        // positions, so the same position in every segment uses the same mask.
        buf[readPos] = (char) (buf[readPos] ^ (36 ^ xorVal));
        readPos++;
      } while (readPos < buf.length);
      s[lastString++] = new String(buf).intern();
      if ((startPos += scLen) < bLen) {
        scLen = tmp.charAt(startPos);
        continue;
      }
      break;
    }
    strings = s;
    tagName = strings[2];
  }
}
