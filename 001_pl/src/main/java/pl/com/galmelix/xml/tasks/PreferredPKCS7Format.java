package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * This class represents an XML value element. This class can be serialized to
 * XML, or deserialized from XML.
 */
public class PreferredPKCS7Format extends XmlValueElement {

/**
 * The XML element name
 */

  public static String typeName;

/**
 * Public constructor
 */
  public PreferredPKCS7Format() {
    super();
  }
  
/**
 * Serializes this object to an XML document fragment
 *
 * @param indent The indentation string
 * @param encoding The encoding string for the XML document fragment
 */
  public byte[] encodeXML(String indent, String encoding) {
    return super.toBytes(typeName, indent, encoding);
  }

/**
 * Deserializes an XML document fragment to an
 * instance of this object
 *
 * @param node The parsed XML document fragment
 * @exception XmlException If there is a deserialization error
 */
  public static PreferredPKCS7Format decode(Node node) throws XmlException {
    if (node.getLocalName().equals(encodedStrings[2])) {
      PreferredPKCS7Format obj = new PreferredPKCS7Format();
      obj.setNode(node);
      Node ch = node.getChildNodes().item(0);
      
      if(ch!=null) obj.setValue(XmlSerializer.passThrough(ch.getNodeValue()));
      else obj.setValue("");
      return obj;
    }
    else throw new XmlException(encodedStrings[0]);
  }

  private static String[] encodedStrings;

  // Decodes the string constants of this class
  static {
      final String[] s = new String[3];
      int j=0; int i = -1; String es = ""; int esL = es.length(); char z = (char)49;
      while (esL > 0) {
          final char[] x = es.substring(++i, i+z).toCharArray();
          int t = 0;
          do {
              int key;
              switch (t % 7) {
                  case 0: key = 56; break;
                  case 1: key = 36; break;
                  case 2: key = 23; break;
                  case 3: key = 118; break;
                  case 4: key = 32; break;
                  case 5: key = 100; break;
                  default: key = 39; break;
              }
              x[t]=(char)(x[t]^(92^key));
          } while (++t < x.length);
          s[j++] = new String(x).intern();
          if ((i+=z)<esL) { z = es.charAt(i); continue; }
          encodedStrings = s;
          typeName = encodedStrings[1];
          break;
      }
  }
}
