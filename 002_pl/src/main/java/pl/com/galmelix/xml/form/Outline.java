/*
 * Builds an Outline object from a DOM element. parse checks the element's local name against the
 * lookup table, records the node and index, then scans the children and passes matching ones to
 * TitleElement.parse or DescriptionElement.parse with the same index. The static initializer fills
 * the table and NAME once, so every comparison in parse relies on that block having already run.
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Outline extends XmlBase {

  /**
   * Public element name, taken from slot 1 of the lookup table during class initialization.
   */
  public static final String NAME;

  protected TitleElement header;
  protected DescriptionElement footer;
  private static final String[] lookupStrings;

  public static Outline parse(Node node, int index) throws XmlException {
    Outline outline;
    // a non-null guard switches to the alternate traversal below
    String guard[] = TitleNode.getStrings();
    // Rejects any node whose local name differs from slot 3, throwing with the message in slot 2
    // before any child is read.
    if (!node.getLocalName().equals(lookupStrings[3])) {
      throw new XmlException(lookupStrings[2]);
    }
    outline = new Outline();
    outline.setNode(node);
    outline.setIndex(index);
    NodeList children = node.getChildNodes();
    // When guard is null, children with no local name are skipped. A slot 0 match becomes the
    // header and a slot 4 match becomes the footer, and a later match overwrites an earlier one.
    for (int i = 0; i < children.getLength(); i++) {
      String nodeName;
      boolean eq;
      nodeName = children.item(i).getLocalName();
      if (nodeName == null && guard == null) {
        continue;
      }
      eq = (nodeName.equals(lookupStrings[0]));
      if (eq && guard == null) {
        outline.setHeader(TitleElement.parse(children.item(i), index));
        continue;
      }
      if (guard == null) {
        eq = children.item(i).getLocalName().equals(lookupStrings[4]);
      }
      if (eq) {
        outline.setFooter(DescriptionElement.parse(children.item(i), index));
      }
      // With a non-null guard, only the first child is examined, and its slot 0 comparison alone
      // decides whether it becomes the footer.
      if (guard != null) {
        break;
      }
    }
    return outline;
  }

  public TitleElement getHeader() {
    return header;
  }
  public void setHeader(TitleElement header) {
    this.header = header;
  }

  public DescriptionElement getFooter() {
    return footer;
  }
  public void setFooter(DescriptionElement footer) {
    this.footer = footer;
  }

  // decodes the lookup strings from two encoded blocks, each with its own key
  static {
    String strings[] = new String[5];
    int stringNo1 = 0;
    String temp = "";
    int length1 = "".length();
    char length2 = 23;
    int pos1 = -1;
    int key1 = 59;
    boolean lastBlock = false;
    // Each pass XORs one chunk, whose length is the char just after the previous chunk. For
    // example, position 0 of the first block uses 59 ^ 106 = 81 and position 1 uses 59 ^ 37 = 30.
    while (length1 > 0) {
      pos1++;
      char chars1[] = temp.substring(pos1, pos1 + length2).toCharArray();
      int pos2 = 0;
      do {
        int mask1 =
          switch (pos2 % 7) {
            case 0: yield 106;
            case 1: yield 37;
            case 2: yield 105;
            case 3: yield 100;
            case 4: yield 70;
            case 5: yield 102;
            default: yield 79;
          };
        chars1[pos2] = (char) (chars1[pos2] ^ (key1 ^ mask1));
        pos2++;
      } while (pos2 < chars1.length);
      strings[stringNo1++] = new String(chars1).intern();
      if ((pos1 += length2) < length1) {
        length2 = temp.charAt(pos1);
        continue;
      }
      // When the first block is used up, the second starts with length 11 and key 22, and
      // lastBlock stops the loop once that block is used up.
      if (lastBlock) {
        break;
      }
      temp = "";
      length1 = "".length();
      length2 = 11;
      pos1 = -1;
      key1 = 22;
      lastBlock = true;
    }
    lookupStrings = strings;
    NAME = lookupStrings[1];
  }
}
