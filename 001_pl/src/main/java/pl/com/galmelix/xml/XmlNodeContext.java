/*
 * Holds a DOM node, an index and a dirty flag for subclasses, plus one class-wide BaseXmlNode
 * array shared by all instances through static accessors.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeContext {
  
  protected Node node;
  protected int index = -1;
  protected boolean dirty = false;

  static {
    // Installs a five-slot array only when none is set yet; setContext can later replace it for
    // every user.
    if(getContext() == null) {
      setContext(new BaseXmlNode[5]);
    }
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public Node getNode() {
    return node;
  }

  public void setNode(Node node) {
    this.node = node;
  }
  
  private static BaseXmlNode[] context;

  public static void setContext(BaseXmlNode[] context) {
    XmlNodeContext.context = context;
  }

  public static BaseXmlNode[] getContext() {
    return context;
  }
}
