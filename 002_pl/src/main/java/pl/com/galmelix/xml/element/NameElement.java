/*
 * Wraps one text-valued element tied to a DOM node, either built directly from a value or parsed
 * from a node. fromNode checks the node's local name against tagName, takes the first child's
 * value and throws on a mismatch. loadBytes passes a table entry to the inherited toBytes. The
 * static initializer fills the strings table and tagName when the class loads, and every method
 * other than the constructors reads them.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class NameElement extends XmlValueElement {
  public static String tagName;

  /**
   * Sets the value directly and attaches no node, unlike fromNode.
   */
  public NameElement(String value) {
    this.value = value;
  }

  public NameElement() {
  }

  public byte[] loadBytes(
      String indent,
      String encoding
  ) {
    // Table entry 2 is passed on here, not tagName (entry 1).
    return toBytes(strings[2], indent, encoding);
  }

  public static NameElement fromNode(Node node) throws XmlException {
    // The comparison uses the decoded tagName, so a node with any other local name is rejected.
    if (node.getLocalName().equals(tagName)) {
      NameElement element = new NameElement();
      element.setNode(node);

      Node firstChild = node.getChildNodes().item(0);
      // A missing first child gives an empty string value rather than null.
      if (firstChild != null) {
        element.setValue(XmlSerializer.passThrough(firstChild.getNodeValue()));
      } else {
        element.setValue("");
      }
      return element;
    }
    // The exception message is table entry 0.
    throw new XmlException(strings[0]);
  }

  private static String[] strings;

  // Decodes the class's string table.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    // The first chunk's length comes from this char ('&' is 38).
    char chunkLength = '&';
    int position = -1;
    outer: while (encodedLength > 0) {
      position++;
      // The chunk starts one past position, skipping the length char read for it.
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int charCount = chars.length;
      int index = 0;
      int limit = charCount;
      char[] buffer = chars;
      int key = 107;
      int ready;
      if (charCount <= 1) {
        ready = 0;
      } else {
        ready = 1;
      }
      while (true) {
        if (ready == 0) {
          int xorKey = key;
          char[] target = buffer;
          int offset = index;
          while (true) {
            char[] out = target;
            int slot = offset;
            int base = xorKey;
            char original = target[offset];
            int salt;
            // The mask is key ^ salt, with the salt cycling by index % 7: index 0 uses 107 ^ 30 =
            // 117, index 1 uses 107 ^ 18 = 121.
            switch (index % 7) {
              case 0:
                salt = 30;
                break;
              case 1:
                salt = 18;
                break;
              case 2:
                salt = 110;
                break;
              case 3:
                salt = 71;
                break;
              case 4:
                salt = 116;
                break;
              case 5:
                salt = 87;
                break;
              default:
                salt = 32;
                break;
            }
            out[slot] = (char) (original ^ (base ^ salt));
            index++;
            // key is the constant 107, so only one char is transformed per pass before the
            // completion check.
            if (key != 0) {
              break;
            }
            xorKey = key;
            target = buffer;
            offset = key;
          }
          ready = 1;
          continue;
        }
        int savedLimit = limit;
        char[] savedBuffer = buffer;
        int savedKey = key;
        limit = savedLimit;
        // When index reaches the chunk length, the whole buffer has been transformed and is
        // interned into the next slot.
        if (savedLimit <= index) {
          String text = new String(buffer).intern();
          int limitSnapshot = limit;
          decoded[count++] = text;
          // The char right after the chunk gives the next chunk's length.
          if ((position += chunkLength) < encodedLength) {
            chunkLength = encoded.charAt(position);
            break;
          }
          // The table is published only after the last chunk, and tagName is then read from entry
          // 1.
          strings = decoded;
          tagName = NameElement.strings[1];
          break outer;
        }
        ready = 0;
      }
    }
  }
}
