/*
 * Builds a Document3 from a DOM element. The static block fills the private table strings14 and
 * the public rootName. fromNode then uses entries of that table to check the element's own local
 * name and to match each child element to one of six parse calls. Each matched child goes to the
 * parse method of its type (InfoType, ListBody.LangTexts, Dictionary, ValueList or Territory), and
 * the result is stored through the matching setter.
 */
package pl.com.galmelix.xml.config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.InfoType;
import pl.com.galmelix.xml.elements.ListBody;
import pl.com.galmelix.xml.elements.Territory;

public class Document3 extends BaseXmlNode {

  /**
   * Assigned only inside the static block, from entry 3 of strings14.
   */
  public static String rootName;

  /**
   * Holds up to nine strings. fromNode reads entries 0, 1, 2, 4, 5, 7 and 8 as element names and
   * entry 6 as the error message, and entry 3 feeds rootName.
   */
  private static String[] strings14;

  // decodes the class's string table
  static {
    String[] array = new String[9];
    int i = 0;
    String s = "";
    int j = "".length();
    char c = 18;
    int k = -1;
    outer:
    for (; j > 0;) {
      int l = 30;
      k++;
      String string = s.substring(k, k + c);
      int pass = -1;
      for(;;) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        int pos = 0;
        do {
          // Each char is XORed with the current l and with one of seven constants chosen by pos %
          // 7. For example, pos 8 gets the same constant as pos 1.
          chars[pos] = (char) (chars[pos] ^ (l ^ (pos % 7 == 0 ? 84 : (pos % 7 == 1 ? 114 : (pos % 7 == 2 ? 33 : (pos % 7 == 3 ? 106: (pos % 7 == 4 ? 1 : (pos % 7 == 5 ? 36 : 123))))))));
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
            strings14 = array;
            rootName = strings14[3];
            break outer;
          default:
            array[i++] = intern;
            if ((k += c) < j) {
              c = s.charAt(k);
              continue outer;
            }
            s = "";
            j = "".length();
            c = 15;
            k = -1;
            break;
        }
        l = 109;
        k++;
        string = s.substring(k, k + c);
        pass = 0;
      }
    }
  }

  public Document3() {
  }
  
  /**
   * Each field stays null when its child element is absent. text and header share the type
   * InfoType but are filled from different child names.
   */
  private InfoType text;

  private Territory format;

  private ValueList style;

  private Dictionary footer;

  private ListBody.LangTexts layout;

  private InfoType header;

  public InfoType getText() {
    return text;
  }

  public void setText(InfoType text) {
    this.text = text;
  }

  public Territory getFormat() {
    return format;
  }

  public void setFormat(Territory format) {
    this.format = format;
  }

  public ValueList getStyle() {
    return style;
  }

  public void setStyle(ValueList style) {
    this.style = style;
  }

  public Dictionary getFooter() {
    return footer;
  }

  public void setFooter(Dictionary footer) {
    this.footer = footer;
  }

  public ListBody.LangTexts getLayout() {
    return layout;
  }

  public void setLayout(ListBody.LangTexts layout) {
    this.layout = layout;
  }

  public InfoType getHeader() {
    return header;
  }

  public void setHeader(InfoType header) {
    this.header = header;
  }

  public static Document3 fromNode(Node parentNode) throws Exception {
    // Only an element whose local name equals strings14[1] is accepted. Any other name skips the
    // whole block and reaches the XmlException at the end.
    if (parentNode.getLocalName().equals(strings14[1])) {
      Document3 result = new Document3();
      NodeList childNodes = parentNode.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++) {
        // The null checks skip children that have no local name, such as text or comment nodes. A
        // repeated child name replaces the earlier value, because each match just calls the setter
        // again, so the last occurrence wins.
        if (childNodes.item(i).getLocalName() != null && childNodes.item(i).getLocalName().equals(strings14[4])) {
          result.setHeader(InfoType.parse(childNodes.item(i)));
        } else if (childNodes.item(i).getLocalName() != null && childNodes.item(i).getLocalName().equals(strings14[0])) {
          result.setLayout(ListBody.LangTexts.parse(childNodes.item(i)));
        } else if (childNodes.item(i).getLocalName() != null && childNodes.item(i).getLocalName().equals(strings14[2])) {
          result.setFooter(Dictionary.parse(childNodes.item(i)));
        } else if (childNodes.item(i).getLocalName() != null && childNodes.item(i).getLocalName().equals(strings14[8])) {
          result.setStyle(ValueList.parse(childNodes.item(i)));
        } else if (childNodes.item(i).getLocalName() != null && childNodes.item(i).getLocalName().equals(strings14[7])) {
          result.setFormat(Territory.parse(childNodes.item(i)));
        } else if (childNodes.item(i).getLocalName() != null && childNodes.item(i).getLocalName().equals(strings14[5])) {
          result.setText(InfoType.parse(childNodes.item(i)));
        }
      }
      // Unmatched child names are ignored rather than rejected, so an element with no known
      // children still yields a Document3 with all fields null.
      return result;
    }
    throw new XmlException(strings14[6]);
  }
  
}
