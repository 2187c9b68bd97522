/*
 * Abstract base that holds a DOM node, a position index and a readiness flag. A class-wide string
 * array is also kept, and the static block makes sure it exists with two slots before any caller
 * reads it.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class BaseXmlNode {

    protected boolean ready = false;

    protected Node node;

    /**
     * Stays -1 until setIndex is called.
     */
    protected int index = -1;

	public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
	
	  public Node getNode()
	    {
	        return node;
	    }

	    public void setNode(Node node)
	    {
	        this.node = node;
	    }
	    

   static {
   	if(getStrings()==null){
   		setStrings(new String[2]);
   	}
   }
   public static void setStrings(String[] _strings) {
	   BaseXmlNode.strings = _strings;
   }

   private static String[] strings;

   public static String[] getStrings() {
       return strings;
   }
}
