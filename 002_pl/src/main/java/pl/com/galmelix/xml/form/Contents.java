/*
 * Builds a Contents object from a DOM element. parse checks the element's local name against the
 * lookup table, records the node and index, then scans the children and passes matching ones to
 * TitleNode.parse or NameElement.parse with the same index. The static initializer fills the table
 * and NAME once, so every comparison in parse relies on that block having already run.
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Contents extends XmlBase {

  /**
   * Public element name, taken from slot 2 of the lookup table during class initialization.
   */
  public static final String NAME;

  protected TitleNode content;
  protected NameElement sidebar;
  private static final String[] lookupStrings;

  public static Contents parse(Node node, int index) throws XmlException {
    Contents contents;
    // a non-null guard switches to the alternate traversal below
    String guard[] = TitleNode.getStrings();
    // Rejects any node whose local name differs from slot 1, throwing with the message in slot 4
    // before any child is read.
    if (!node.getLocalName().equals(lookupStrings[1])) {
      throw new XmlException(lookupStrings[4]);
    }
    contents = new Contents();
    contents.setNode(node);
    contents.setIndex(index);
    NodeList children = node.getChildNodes();
    // When guard is null, children with no local name, such as text or comment nodes, are skipped.
    // A slot 0 match becomes the content and a slot 3 match becomes the sidebar, and a later match
    // replaces an earlier one.
    for (int i = 0; i < children.getLength(); i++) {
      String nodeName;
      boolean eq;
      nodeName = children.item(i).getLocalName();
      if (nodeName == null && guard == null) {
        continue;
      }
      eq = (nodeName.equals(lookupStrings[0]));
      if (eq && guard == null) {
        contents.setContent(TitleNode.parse(children.item(i), index));
        continue;
      }
      if (guard == null) {
        eq = children.item(i).getLocalName().equals(lookupStrings[3]);
      }
      if (eq) {
        contents.setSidebar(NameElement.parse(children.item(i), index));
      }
      // With a non-null guard, only the first child is examined, and its slot 0 comparison alone
      // decides whether it becomes the sidebar.
      if (guard != null) {
        break;
      }
    }
    return contents;
  }

  public TitleNode getContent() {
    return content;
  }
  public void setContent(TitleNode content) {
    this.content = content;
  }

  public NameElement getSidebar() {
    return sidebar;
  }
  public void setSidebar(NameElement sidebar) {
    this.sidebar = sidebar;
  }

  // decodes the lookup strings from two encoded blocks, each with its own key
  static {
    String strings[] = new String[5];
    int stringNo1 = 0;
    String temp = "";
    int length1 = "".length();
    char length2 = 18;
    int pos1 = -1;
    int key1 = 114;
    boolean lastBlock = false;
    // Each pass XORs one chunk, whose length is the char just after the previous chunk. For
    // example, position 0 of the first block uses 114 ^ 72 = 58 and position 1 uses 114 ^ 5 = 119.
    while (length1 > 0) {
      pos1++;
      char chars1[] = temp.substring(pos1, pos1 + length2).toCharArray();
      int pos2 = 0;
      do {
        int mask1 =
          switch (pos2 % 7) {
            case 0: yield 72;
            case 1: yield 5;
            case 2: yield 91;
            case 3: yield 66;
            case 4: yield 59;
            case 5: yield 27;
            default: yield 4;
          };
        chars1[pos2] = (char) (chars1[pos2] ^ (key1 ^ mask1));
        pos2++;
      } while (pos2 < chars1.length);
      strings[stringNo1++] = new String(chars1).intern();
      if ((pos1 += length2) < length1) {
        length2 = temp.charAt(pos1);
        continue;
      }
      // When the first block is used up, the second is set up with its own length and key, and
      // lastBlock ends the loop once that block is used up too.
      if (lastBlock) {
        break;
      }
      temp = "";
      length1 = "".length();
      length2 = 23;
      pos1 = -1;
      key1 = 7;
      lastBlock = true;
    }
    lookupStrings = strings;
    NAME = lookupStrings[2];
  }
}
