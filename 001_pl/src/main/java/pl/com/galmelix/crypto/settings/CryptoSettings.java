/*
 * Holds one crypto settings record, a label plus an optional ConfigEntry, and moves it between XML
 * and other forms. encode writes the record as XML bytes through an XmlWriter, and the ConfigEntry
 * writes its own XML section into the middle. fromNode rebuilds a record from the child elements
 * of a DOM node. toProperties carries only the label over into a LibraryProperties. The tag names
 * come from the string table that the static initializer fills.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.LibraryProperties;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlValueElement;

public class CryptoSettings {
  public static final String rootTag;
  private static String labelTag;
  private String label;
  private ConfigEntry config = null;

  /**
   * Shared table of tag and text constants that the static initializer fills; rootTag and labelTag
   * are slots 1 and 2 of it.
   */
  private static final String[] strings;

  // Decodes the string table used by this class.
  static {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 20;
    int position = -1;
    int key = 109;
    boolean lastBlock = false;

    // Each pass takes one chunk, XORs every char with the key combined with a mask that repeats
    // every 7 positions, and stores the interned result. The char right after a chunk gives the
    // next chunk's length. A second packed block with its own key and first length is read once
    // the first is used up.
    while (packedLength > 0) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 72;
          break;
        case 1:
          mask = 111;
          break;
        case 2:
          mask = 26;
          break;
        case 3:
          mask = 14;
          break;
        case 4:
          mask = 64;
          break;
        case 5:
          mask = 14;
          break;
        default:
          mask = 16;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (lastBlock) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      chunkLength = 4;
      position = -1;
      key = 5;
      lastBlock = true;
    }

    strings = decoded;
    rootTag = strings[1];
    labelTag = strings[2];
  }

  public ConfigEntry getConfig() {
    return this.config;
  }

  public void setConfig(ConfigEntry config) {
    this.config = config;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Writes the strings[3] header and the opening root tag first. The config's bytes come next when
   * a config is set, then the escaped label inside its own element, then the closing root tag.
   */
  public byte[] encode(String encoding) throws Exception {
    XmlWriter writer = new XmlWriter("", encoding);
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    writer.writeIndentedValue(strings[3], true);
    writer.writeIndented(strings[1]);
    writer.writeBlankLine(true);

    // Without the settings nodes only the opening part is written.
    if (nodes != null) {
      if (this.config != null) {
        writer.writeRawBytes(this.config.encode(encoding));
      }

      writer.writeIndentedValue(labelTag, false);
      writer.writeEscaped(this.label);
      writer.writeTag(labelTag);
      writer.writeTag(strings[1]);
    }

    return writer.toByteArray();
  }

  /**
   * Scans the direct children in order. A label element sets the label from the text of its first
   * child, and a strings[0] element is handed to ConfigEntry.fromNode. If either element repeats,
   * the last one wins.
   */
  public static CryptoSettings fromNode(Node node) throws XmlException {
    CryptoSettings settings = new CryptoSettings();
    node.getAttributes();
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    NodeList childNodes = node.getChildNodes();
    int index = 0;

    while (index < childNodes.getLength()) {
      String localName = childNodes.item(index).getLocalName();
      if (nodes != null) {
        // Text and other nodes with no local name are skipped before any tag comparison.
        if (localName == null) {
          index++;
          continue;
        }

        localName = childNodes.item(index).getLocalName();
      }

      boolean matches = localName.equals(labelTag);
      if (nodes != null) {
        if (matches) {
          Node textNode = childNodes.item(index).getChildNodes().item(0);
          settings.setLabel(XmlValueElement.textOf(textNode));
          index++;
          continue;
        }

        matches = childNodes.item(index).getLocalName().equals(strings[0]);
      }

      if (matches) {
        settings.setConfig(ConfigEntry.fromNode(childNodes.item(index)));
      }

      index++;
      // With no settings nodes, only the first child is examined.
      if (nodes == null) {
        break;
      }
    }

    return settings;
  }

  public LibraryProperties toProperties() {
    LibraryProperties properties = new LibraryProperties();
    properties.setLabel(this.label);
    return properties;
  }
}
