/*
 * Builds and serializes one value element backed by a DOM node. fromNode accepts a node only when
 * its local name matches tagName and copies its first child's value; any other node makes it
 * throw. loadBytes hands a table entry to the inherited toBytes. Both methods read the strings
 * table and tagName, which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class ItemElement extends XmlValueElement {
  public static String tagName;

  public byte[] loadBytes(
      String indent,
      String encoding
  ) {
    // Table entry 0 is passed on here, not tagName (entry 2), together with the caller's indent
    // and encoding.
    return toBytes(strings[0], indent, encoding);
  }

  public static ItemElement fromNode(Node node) throws XmlException {
    // Only a node whose local name equals the decoded tagName is accepted; any other node falls
    // through to the exception below.
    if (node.getLocalName().equals(tagName)) {
      ItemElement element = new ItemElement();
      element.setNode(node);

      Node firstChild = node.getChildNodes().item(0);
      // An element with no child nodes, such as an empty tag, gets an empty string value rather
      // than null.
      if (firstChild != null) {
        element.setValue(XmlSerializer.passThrough(firstChild.getNodeValue()));
      } else {
        element.setValue("");
      }
      return element;
    }
    // The exception message is table entry 1.
    throw new XmlException(strings[1]);
  }

  private static String[] strings;

  // Decodes the class's string table.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    // The first chunk's length comes from this char literal ('\b' is 8); each later length is read
    // from the char that follows the previous chunk.
    char chunkLength = '\b';
    int position = -1;
    outer: while (encodedLength > 0) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int charCount = chars.length;
      int index = 0;
      int limit = charCount;
      char[] buffer = chars;
      int key = 32;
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
            // Each char is XORed with key ^ salt, and the salt cycles through seven values by
            // index: index 0 uses 32 ^ 64 = 96, index 1 uses 32 ^ 44 = 12.
            switch (index % 7) {
              case 0:
                salt = 64;
                break;
              case 1:
                salt = 44;
                break;
              case 2:
                salt = 2;
                break;
              case 3:
                salt = 124;
                break;
              case 4:
                salt = 121;
                break;
              case 5:
                salt = 47;
                break;
              default:
                salt = 2;
                break;
            }
            out[slot] = (char) (original ^ (base ^ salt));
            index++;
            // Because key stays 32, this exits after one char, so each char is followed by a check
            // on whether the chunk is finished.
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
        if (savedLimit <= index) {
          String text = new String(buffer).intern();
          int limitSnapshot = limit;
          decoded[count++] = text;
          if ((position += chunkLength) < encodedLength) {
            chunkLength = encoded.charAt(position);
            break;
          }
          // After the last chunk the table is published and tagName is taken from entry 2.
          strings = decoded;
          tagName = ItemElement.strings[2];
          break outer;
        }
        ready = 0;
      }
    }
  }
}
