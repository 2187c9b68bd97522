package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class LabelElement extends XmlValueElement {
  public static String tagName;

  public LabelElement(String value) {
    this.value = value;
  }

  public LabelElement() {
  }

  public byte[] loadBytes(
      String indent,
      String encoding
  ) {
    return toBytes(strings[1], indent, encoding);
  }

  public static LabelElement fromNode(Node labelNode) throws XmlException {
    if (labelNode.getLocalName().equals(tagName)) {
      LabelElement labelElement = new LabelElement();
      labelElement.setNode(labelNode);

      Node firstChild = labelNode.getChildNodes().item(0);
      if (firstChild != null) {
        labelElement.setValue(XmlSerializer.passThrough(firstChild.getNodeValue()));
      } else {
        labelElement.setValue("");
      }
      return labelElement;
    }
    throw new XmlException(strings[2]);
  }

  private static String[] strings;

  // Decodes the class's string table.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '\u0007';
    int position = -1;
    outer: while (encodedLength > 0) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int charCount = chars.length;
      int index = 0;
      int limit = charCount;
      char[] buffer = chars;
      int key = 37;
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
            switch (index % 7) {
              case 0:
                salt = 20;
                break;
              case 1:
                salt = 3;
                break;
              case 2:
                salt = 20;
                break;
              case 3:
                salt = 33;
                break;
              case 4:
                salt = 122;
                break;
              case 5:
                salt = 119;
                break;
              default:
                salt = 117;
                break;
            }
            out[slot] = (char) (original ^ (base ^ salt));
            index++;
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
          strings = decoded;
          tagName = LabelElement.strings[0];
          break outer;
        }
        ready = 0;
      }
    }
  }
}
