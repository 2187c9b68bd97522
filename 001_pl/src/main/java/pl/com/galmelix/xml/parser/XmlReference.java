/*
 * Models an element with optional value and label attributes, parsing them from a DOM node and
 * writing them back as a single tag with no nested content. Both parse and encode call
 * XmlParser.parseNodes first. A non-null result handles each attribute independently, while a null
 * result makes the label depend on the value. Tag and attribute names come from the lookup table
 * that the static initializer builds before TAG_NAME is bound.
 */
package pl.com.galmelix.xml.parser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Xml element holding a value and a label attribute.
 */
public class XmlReference extends BaseXmlNode
{
    /**
     * Bound to lookup[4] at the end of the static initializer.
     */
    public static final String TAG_NAME;
    
    /*
     * Constructor, do nothing
     */
    public XmlReference()
    {

    }
    
    private String value = null;
    
    public String getLabel()
    {
        return label;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    private String label = null;

    
    public String getValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }

    /**************************************************************************
     * 
     * Decoded string constants
     * 
     **************************************************************************/
    private static final String[] lookup;
    
    /**
     * Writes prefix joined to lookup[3] as the tag, then the attributes, then writeEnd, producing
     * the whole element in one buffer.
     */
    public byte[] encode(String prefix, String indent, String encoding)
    {
        XmlWriter writer = new XmlWriter(indent, encoding);
        BaseXmlNode[] root = XmlParser.parseNodes();
        
        /**************************************************************
         * 
         * Start writing our tag
         * 
         **************************************************************/
        writer.writeIndented(prefix + lookup[3]);

        /**************************************************************
         * 
         * Without parsed nodes the value alone decides whether the
         * label attribute is written
         * 
         **************************************************************/
        String current = value;
        // With parsed nodes, value and label are each written when non-null; without them the
        // value attribute is never written, and the label attribute is written only when value is
        // non-null.
        if (root != null)
        {
            if (current != null)
            {
                writer.writeAttribute(lookup[0], value);
            }
            
            current = label;
        }
        
        if (current != null)
        {
            writer.writeAttribute(lookup[1], label);
        }
            
        writer.writeEnd();
            
        /**************************************************************
         * 
         * Return the writer into a byte array
         * 
         **************************************************************/
        return writer.toByteArray();
    }
    

    /**
     * Reads only the node's attributes into a new reference, recording node and index; children
     * are not examined.
     */
    public static XmlReference parse(Node node, int index)
            throws XmlException
    {
        XmlReference reference = new XmlReference();

        reference.setNode(node);

        BaseXmlNode[] root = XmlParser.parseNodes();

        reference.setIndex(index);
        
        NamedNodeMap map = node.getAttributes();

        // item starts as the value attribute; with parsed nodes it is replaced by the label
        // attribute, so the check below tests the label, while without them it tests the value
        // attribute.
        Node item = map.getNamedItem(lookup[5]);

        if (root != null)
        {
            if (item != null)
            {
                /**************************************************************
                 * 
                 * When we have a value attribute then we can set it in our
                 * representation
                 * 
                 **************************************************************/
                reference.setValue(map.getNamedItem(lookup[5]).getNodeValue());
            }
            
            item = map.getNamedItem(lookup[2]);
        }
        
        if (item != null)
        {
            /**************************************************************
             * 
             * The Label Attribute
             * 
             **************************************************************/
            reference.setLabel(map.getNamedItem(lookup[2]).getNodeValue());
        }

        return reference;
    }
    

    /**************************************************************************
     * 
     * Decodes the string constants, each pass reads length prefixed chunks
     * 
     **************************************************************************/
    static
    {
      // Same chunked decoding as the entity class with its own masks: the first pass starts with a
      // 3-character chunk and outer mask 36, and the results fill at most six slots.
      String[] values = new String[6];
      int valuesIndex = 0;
      
      String constant = "";
      int constantLength = constant.length();
      char key = 3;
      int index = -1;
      int i = 36;
      boolean lastPass = false;
      
      while (constantLength > 0)
      {
        index++;
        // The first chunk has no length character, so with key 3 it covers positions 0 to 2; later
        // chunks start just past their length character.
        char[] charArray = constant.substring(index, index + key).toCharArray();
        int co = 0;
        
        // the first character is always decoded
        do
        {
          char c = charArray[co];
          // Masks repeat every seven positions, so position 8 uses the case 1 mask, since 8 % 7 is
          // 1; the result is then XORed with i.
          switch (co % 7)
          {
          case 0:
            c ^= 0x46;
            break;
          case 1:
            c ^= 0x41;
            break;
          case 2:
            c ^= 0x62;
            break;
          case 3:
            c ^= 0x64;
            break;
          case 4:
            c ^= 0x2;
            break;
          case 5:
            c ^= 0x5c;
            break;
          default:
            c ^= 0x2a;
            break;
          }
          charArray[co++] = (char) (c ^ i);
        } while (co < charArray.length);
        
        values[valuesIndex++] = new String(charArray).intern();
        index += key;
        if (index < constantLength)
        {
          // The character at index gives the next chunk's length; the loop's index++ then skips
          // it.
          key = constant.charAt(index);
          continue;
        }
        
        // lastPass ends the loop after the second pass instead of restarting it.
        if (lastPass)
        {
          break;
        }
        
        constant = "";
        constantLength = constant.length();
        // The character literal is an octal escape for 7, so the second pass's first chunk is
        // seven characters long, with outer mask 103.
        key = '\07';
        index = -1;
        i = 103;
        lastPass = true;
      }
      
      lookup = values;
      
      TAG_NAME = XmlReference.lookup[4];
    }
    
}
