/*
 * Reads a DOM element into an ordered list of Item objects and writes the list back out as bytes.
 * fromNode picks the matching child elements and hands each to Item.fromNode. serialize writes
 * strings12[2] and then appends each item's own serialized bytes, using the same indent and
 * encoding, before writeTag(elementName). The list is shared state: serialize reads whatever
 * fromNode or setItems last stored.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends BaseXmlNode {

  public static String elementName;

  /**
   * Four entries. Entry 0 is elementName and the closing writeTag name, 1 is the child name
   * matched, 2 opens serialize, and 3 is the error message.
   */
  private static String[] strings12;

  // decodes the class's string table
  static {
    String[] array = new String[4];
    int i = 0;
    String s = "";
    int j = "".length();
    char c = '\b';
    int k = -1;
    outer:
    for (; j > 0;) {
      int l = 54;
      k++;
      String string = s.substring(k, k + c);
      int pass = -1;
      for(;;) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        int pos = 0;
        do {
          chars[pos] = (char) (chars[pos] ^ (l ^ (pos % 7 == 0 ? 85 : (pos % 7 == 1 ? 111 : (pos % 7 == 2 ? 12 : (pos % 7 == 3 ? 70: (pos % 7 == 4 ? 80 : (pos % 7 == 5 ? 76 : 82))))))));
          pos++;
        } while (pos < length);
        String intern = new String(chars).intern();
        switch (pass) {
          case 0:
            array[i++] = intern;
            if ((k += c) < j) {
              c = s.charAt(k);
              break;
            }
            strings12 = array;
            elementName = strings12[0];
            break outer;
          default:
            array[i++] = intern;
            if ((k += c) < j) {
              c = s.charAt(k);
              continue outer;
            }
            s = "";
            j = "".length();
            c = '\b';
            k = -1;
            break;
        }
        l = 72;
        k++;
        string = s.substring(k, k + c);
        pass = 0;
      }
    }
  }

  public ItemList() {
  }
  
  /**
   * Null after the constructor until setItems or fromNode assigns a list.
   */
  private ArrayList<Item> items;

  public ArrayList<Item> getItems() {
    return items;
  }

  public void setItems(ArrayList<Item> items) {
    this.items = items;
  }

  public static ItemList fromNode(Node parentNode) throws Exception {
    if (parentNode.getLocalName() == null) throw new XmlException(strings12[3]);
    ItemList result = new ItemList();
    // The list is created even when no child matches, so fromNode always leaves items non-null,
    // possibly empty.
    ArrayList<Item> tmpItems = new ArrayList<Item>();
    NodeList childNodes = parentNode.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      // Only children whose local name equals strings12[1] become items, in document order. Other
      // children, and nodes with no local name, are ignored.
      if (childNodes.item(i).getLocalName() != null && childNodes.item(i).getLocalName().equals(strings12[1])) {
        tmpItems.add(Item.fromNode(childNodes.item(i)));
      }
    }
    result.setItems(tmpItems);
    return result;
  }

  public byte[] serialize(String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndentedValue(strings12[2], ready);
    // Calling serialize before items is set throws NullPointerException here, so an ItemList built
    // with the constructor needs setItems first. Item bytes are copied in list order without
    // re-encoding.
    for (Item singleResult : items) {
      writer.writeRawBytes(singleResult.serialize(indent, encoding));
    }
    writer.writeTag(strings12[0]);
    return writer.toByteArray();
  }
  
}
