/*
 * Maps one DOM element to its text content plus one optional attribute, and writes it back out as
 * bytes. fromNode copies both values straight from the node. serialize emits strings13[0] through
 * a fresh XmlWriter, then the attribute when one was read, then the text, and ends with
 * writeTag(elementName).
 */
package pl.com.galmelix.xml.config;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends BaseXmlNode {

  public static String elementName;

  /**
   * Five entries. fromNode uses 1 and 3, serialize uses 0, 2 and 4, and entry 4 also becomes
   * elementName.
   */
  private static String[] strings13;

  // decodes the class's string table
  static {
    String[] array = new String[5];
    int i = 0;
    String s = "";
    int j = "".length();
    char c = 11;
    int k = -1;
    outer:
    for (; j > 0;) {
      int l = 13;
      k++;
      String string = s.substring(k, k + c);
      int pass = -1;
      for(;;) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        int pos = 0;
        do {
          chars[pos] = (char) (chars[pos] ^ (l ^ (pos % 7 == 0 ? 25 : (pos % 7 == 1 ? 37 : (pos % 7 == 2 ? 71 : (pos % 7 == 3 ? 43: (pos % 7 == 4 ? 64 : (pos % 7 == 5 ? 121 : 54))))))));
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
            strings13 = array;
            elementName = strings13[4];
            break outer;
          default:
            array[i++] = intern;
            if ((k += c) < j) {
              c = s.charAt(k);
              continue outer;
            }
            s = "";
            j = "".length();
            c = 28;
            k = -1;
            break;
        }
        l = 18;
        k++;
        string = s.substring(k, k + c);
        pass = 0;
      }
    }
  }

  public Item() {
  }
  
  private String text;

  /**
   * Has no accessor. Only fromNode sets it, and it stays null when the attribute is missing, which
   * makes serialize leave the attribute out.
   */
  private String attributeValue;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public static Item fromNode(Node parentNode) throws Exception {
    // DOM text and comment nodes report a null local name, so they are rejected here before any
    // field is read.
    if (parentNode.getLocalName() == null) throw new XmlException(strings13[3]);
    Item result = new Item();
    Node attributeValueSrc;
    if ((attributeValueSrc = parentNode.getAttributes().getNamedItem(strings13[1])) != null) {
      result.attributeValue = attributeValueSrc.getNodeValue();
    }
    // getTextContent joins the text of all descendants, so any nested markup is flattened into one
    // string.
    result.text = parentNode.getTextContent();
    return result;
  }

  public byte[] serialize(String indent, String encoding) {
    // Each call builds a new writer from the given indent and encoding and returns its bytes;
    // nothing is cached between calls.
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndented(strings13[0]);
    if (attributeValue != null) {
      writer.writeAttribute(strings13[2], attributeValue);
    }
    writer.writeBlankLine(ready);
    writer.write(text);
    writer.writeTag(strings13[4]);
    return writer.toByteArray();
  }
  
}
