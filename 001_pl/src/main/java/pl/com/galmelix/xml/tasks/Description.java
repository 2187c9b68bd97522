package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlValueElement;

/** Элемент типа Description. 
 *  <br> Item of type Description.
 *  <br> Element tipu Description. */
public class Description extends XmlValueElement {
	
	public static final String ELEMENT_NAME;
  
  /** The code. */
  private String code;
  
  public Description() {
    
  }
  public Description(String context, int code) {
    this.value = context;
    this.code = Integer.toString(code);   
  }
  
  public String getCode() {
    return code;
  }
  
  public void setCode(String code) {
    this.code = code;
  }

  public byte[] encodeXML(String indent, String encoding) {  	
    final boolean init = DataObject.getInitialized();
    XmlWriter writer = new XmlWriter(indent, encoding);
    {
      writer.writeIndented(lookupStrings[4]); 
      if (init) {
        if (code != null) {
          writer.writeAttribute(lookupStrings[1], code);
        }
        writer.writeBlankLine(ready);	
        if (value != null)   
        writer.writeEscaped(value);
      } else if (code != null) {
        // without the flag the value is written only when a code is set
        writer.writeEscaped(value);
      }
      writer.writeTag(lookupStrings[3]);
    }
    return writer.toByteArray();
  }
  
  /** Description for XML Object creating and initializing.
   *  @param node the node
   *  @return the description
   *  @throws XmlException the xml exception */
  public static Description decode(Node node) throws XmlException { 
    final boolean init = DataObject.getInitialized();
    if (node.getLocalName().equals(lookupStrings[3])) {
  	  Description description = new Description();
  	  description.setNode(node);
  	  NamedNodeMap map = node.getAttributes();
  	  Node stateObj = map.getNamedItem(lookupStrings[2]);
  	  // with the flag cleared the content is looked up on the attribute node
  	  Node contentSource = stateObj;
  	  if (init) {
  	    if (stateObj != null) {
  	      description.setCode(map.getNamedItem(lookupStrings[2]).getNodeValue());
  	    }
  	    contentSource = node;
  	  }
  	  Node firstChild = contentSource.getChildNodes().item(0);
  	  if (init && firstChild != null) {
  	    description.setContext(XmlSerializer.passThrough(firstChild.getNodeValue()));
  	  } else {
  	    description.setContext("");
  	  }
  	  return description;
	  } else {
	  throw new XmlException(lookupStrings[0]);       
    }
  }

  private static final String[] lookupStrings;
  // decodes the lookup strings
  static {
   String[] s = new String[5];
   int n = 0;
   String q = "";
   int s2 = q.length();
   char v = 40;
   int k = -1;
   int o = 6;
   boolean secondPart = false;
   while (s2 > 0){
   k++;
   char[] c = q.substring(k, k + v).toCharArray();
   int h = 0;
   do {
    c[h] = (char)(c[h] ^ (o ^ (h%7==0 ? 76 : (h % 7==1 ? 23: (h%7==2 ? 43: (h%7==3 ? 86: (h%7==4 ? 21: (h%7==5 ? 21: 114))))))));
   } while (++h < c.length);
   s[n++] = new String(c).intern();
   k += v;
   if (k < s2) {
   v = q.charAt(k);
   continue;
   }
   if (secondPart) {
   break;
   }
   q = "";
   s2 = q.length();
   k = -1;
   v = 11;
   o = 107;
   secondPart = true;
   }
   lookupStrings = s;
   ELEMENT_NAME = lookupStrings[3];
  }
}
