package pl.com.galmelix.xml.element;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class ResourceLocator extends XmlValueElement {
  public static String tagName;

  public byte[] loadBytes(
      String indent,
      String encoding
  ) {
    return toBytes(tagName, indent, encoding);
  }

  public URI toUri() throws URISyntaxException {
    String s = getValue();
    if (s.matches(strings[3]))
      return new File(s).toURI();
    return new URI(s);
  }

  public String resolveBasePath() throws URISyntaxException {
    String basePath = "";
    URI uri = toUri();
    if (uri.getScheme() != null &&
        (uri.getScheme().equalsIgnoreCase(strings[4]) ||
         uri.getScheme().equalsIgnoreCase(strings[1]))) {
      basePath = uri.getScheme() + strings[6] + uri.getAuthority();
    }
    basePath += toUri().getPath();

    if (basePath.startsWith("")) {
      basePath = basePath.substring(1, basePath.length());
    }

    return basePath;
  }

  public static ResourceLocator fromNode(Node node) throws XmlException {
    if (node.getLocalName().equals(strings[5])) {
      ResourceLocator element = new ResourceLocator();
      element.setNode(node);

      Node firstChild = node.getChildNodes().item(0);
      if (firstChild != null) {
        element.setValue(XmlSerializer.passThrough(firstChild.getNodeValue()));
      } else {
        element.setValue("");
      }
      return element;
    }
    throw new XmlException(strings[0]);
  }

  private static String[] strings;

  // Decodes the class's string table.
  static {
    String[] decoded = new String[7];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = ' ';
    int position = -1;
    outer: while (encodedLength > 0) {
      int key = 51;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int mode = -1;
      while (true) {
        int pass = mode;
        int passCopy = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int mask = key;
        int ready;
        if (charCount <= 1) {
          ready = 0;
        } else {
          ready = 1;
        }
        while (true) {
          if (ready != 0) {
            int savedLimit = limit;
            char[] savedBuffer = buffer;
            int savedMask = mask;
            limit = savedLimit;
            if (savedLimit <= index) {
              String text = new String(buffer).intern();
              int limitSnapshot = limit;
              switch (pass) {
                case 0:
                  decoded[count++] = text;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    break;
                  }
                  strings = decoded;
                  tagName = ResourceLocator.strings[2];
                  break outer;
                default:
                  decoded[count++] = text;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    continue outer;
                  }
                  encoded = "";
                  encodedLength = "".length();
                  chunkLength = '\u0003';
                  position = -1;
                  break;
              }
              key = 76;
              position++;
              chunk = encoded.substring(position, position + chunkLength);
              mode = 0;
              break;
            }
            ready = 0;
            continue;
          }
          int xorKey = mask;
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
                salt = 99;
                break;
              case 1:
                salt = 14;
                break;
              case 2:
                salt = 48;
                break;
              case 3:
                salt = 84;
                break;
              case 4:
                salt = 65;
                break;
              case 5:
                salt = 31;
                break;
              default:
                salt = 10;
                break;
            }
            out[slot] = (char) (original ^ (base ^ salt));
            index++;
            if (mask != 0) {
              ready = 1;
              break;
            }
            xorKey = mask;
            target = buffer;
            offset = mask;
          }
        }
      }
    }
  }
}
