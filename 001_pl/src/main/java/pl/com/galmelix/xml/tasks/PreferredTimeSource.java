package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * This class represents an XML element with time source children. This class
 * can be serialized to XML, or deserialized from XML.
 */
public class PreferredTimeSource extends BaseXmlNode {

/**
 * The XML element name
 */

  public static String typeName;
  
/**
 * Public constructor
 */
  public PreferredTimeSource() {
    super();
  }
  
/**
 * Returns the child elements in the order they appear in the XML document
 */  
public Object[] getOrdering() { return ordering; }

  private SystemTime systemTime;

/**
 * Gets the optional SigningTime element
 */
  public SigningTime getSigningTime() {
    return signingTime;
  }

/**
 * Sets the optional SigningTime element
 */
  public void setSigningTime(SigningTime value) {
    this.signingTime = value;
  }

  private SigningTime signingTime;  

/**
 * Gets the optional SystemTime element
 */
  public SystemTime getSystemTime() {
    return systemTime;
  }

/**
 * Sets the optional SystemTime element
 */
  public void setSystemTime(SystemTime value) {
    this.systemTime = value;
  }

  private TimeStampTime timeStampTime;

/**
 * Gets the optional TimeStampTime element
 */
  public TimeStampTime getTimeStampTime() {
    return timeStampTime;
  }

/**
 * Sets the optional TimeStampTime element
 */
  public void setTimeStampTime(TimeStampTime value) {
    this.timeStampTime = value;
  }

  private UserTime userTime;

/**
 * Gets the optional UserTime element
 */
  public UserTime getUserTime() {
    return userTime;
  }

/**
 * Sets the optional UserTime element
 */
  public void setUserTime(UserTime value) {
    this.userTime = value;
  }

/**
 * Serializes this object to an XML document fragment
 *
 * @param indent The indentation string
 * @param encoding The encoding string for the XML document fragment
 */
  public byte[] encodeXML(String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndentedValue(encodedStrings[6], ready);

    for(int i=0; i<ordering.length; i++) {
      Object object = ordering[i];
      if(object==null) continue;

      if(object.getClass().getName().equals(SystemTime.class.getName()))
        writer.writeRawBytes(((SystemTime)ordering[i]).encodeXML(indent, encoding));
      else 
      if(object.getClass().getName().equals(UserTime.class.getName()))
        writer.writeRawBytes(((UserTime)ordering[i]).encodeXML(indent, encoding));
      else 
      if(object.getClass().getName().equals(SigningTime.class.getName()))
        writer.writeRawBytes(((SigningTime)ordering[i]).encodeXML(indent, encoding));
      else if(object.getClass().getName().equals(TimeStampTime.class.getName()))
        writer.writeRawBytes(((TimeStampTime)ordering[i]).encodeXML(indent, encoding));
    }

    writer.writeTag(typeName);
    return writer.toByteArray();
  }

/**
 * Deserializes an XML document fragment to an
 * instance of this object
 *
 * @param node The parsed XML document fragment
 * @exception XmlException If there is a deserialization error
 */
  public static PreferredTimeSource decode(Node node) throws XmlException {
    PreferredTimeSource obj = new PreferredTimeSource();
    obj.setNode(node);
    
    NodeList children = node.getChildNodes();
    int count = 0;
    
    for(int i=0, c=children.getLength(); i<c; i++) {
      String name = children.item(i).getLocalName();
      if(name==null) continue;
      
      if(name.equals(encodedStrings[4])) {
        SigningTime xmlObject = SigningTime.decode(children.item(i));
        obj.setSigningTime(xmlObject);
        obj.ordering[count++] = xmlObject;
      }
      else if(name.equals(encodedStrings[3])) {
        TimeStampTime xmlObject = TimeStampTime.decode(children.item(i));
        obj.setTimeStampTime(xmlObject);
        obj.ordering[count++] = xmlObject;
      }
      else if(name.equals(encodedStrings[2])) {
        UserTime xmlObject = UserTime.decode(children.item(i));
        obj.setUserTime(xmlObject);
        obj.ordering[count++] = xmlObject;
      }
      else if(name.equals(encodedStrings[5])) {
        SystemTime xmlObject = SystemTime.decode(children.item(i));
        obj.setSystemTime(xmlObject);
        obj.ordering[count++] = xmlObject;
      }
    }

    if(children.getLength()==0) throw new XmlException(encodedStrings[1]);
    return obj;
  }

  private Object[] ordering = new Object[4];

  private static String[] encodedStrings;

  // Decodes the string constants of this class from two encoded sources
  static {
    final String[] s = new String[7];
    int j=0; int i = -1; String es = ""; int esL = es.length(); char z = (char)19; int y = 1;
    while (esL > 0) {
      final char[] x = es.substring(++i, i+z).toCharArray();
      int t = 0;
      do {
        int key;
        switch (t % 7) {
          case 0: key = 42; break;
          case 1: key = 19; break;
          case 2: key = 35; break;
          case 3: key = 68; break;
          case 4: key = 74; break;
          case 5: key = 28; break;
          default: key = 13; break;
        }
        x[t]=(char)(x[t]^(52^key));
      } while (++t < x.length);
      s[j++] = new String(x).intern();
      if ((i+=z)<esL) { z = es.charAt(i); continue; }
      if (y == 0) {
        encodedStrings = s;
        typeName = encodedStrings[0];
        break;
      }
      es = ""; esL = es.length(); z = (char)10; i = -1; y = 0;
    }
  }
}
