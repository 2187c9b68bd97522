/*
 * Represents a top-level XML element that carries a namespace prefix, optional alias and suffix
 * attributes, an inner Header3 and an optional Footer2. Names come from a twelve-entry string
 * table built when the class loads. parse reads a DOM node, picks a mode from its namespace,
 * copies attributes and prefix, and dispatches child elements. encode reverses this, passing the
 * stored prefix down to the child encoders. Both depend on Flags.current(). encode may also
 * install a flag array, which changes the behaviour of later calls.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlRequest extends BaseXmlNode {

   /**
    * Taken from table entry 5, which encode also appends to the prefix to form the closing tag.
    */
   public static final String rootName;
   /**
    * Namespace prefix written before element names and handed to the child encoders. It starts as
    * table entry 7 until parse or setText replaces it.
    */
   private String text;
   private String alias;
   private String suffix;
   private Header3 inner;
   private Footer2 extra;
      private static final String[] strings;
      static {
      // Twelve-entry table built the same way as in ContentBlock, with its own key sequence,
      // segment length and seeds.
      String[] modes = new String[12];
                 int modeIndex = 0;

                 String data = "";
                 int length = data.length();

                 char key = (char) 33;
                 int index = -1;
                 int seed = 101;
                 int n = -1;
                 String part = length > 0 ? data.substring(++index, index + key) : null;
                 while (length > 0) {

                         char[] chars = part.toCharArray();
                         int l = chars.length;
                         int i = 0;
                         // the first character is decoded before the length is checked
                         do {

                             int v;
                             switch (i % 7) {
                                 case 0:
                                     v = 110;
                                     break;
                                 case 1:
                                     v = 101;
                                     break;
                                 case 2:
                                     v = 3;
                                     break;
                                 case 3:
                                     v = 95;
                                     break;
                                 case 4:
                                     v = 53;
                                     break;
                                 case 5:
                                     v = 106;
                                     break;
                                 default:
                                     v = 92;
                                     break;
                             }

                             chars[i] = (char) (chars[i] ^ (v ^ seed));
                             i++;
                         } while (i < l);

                         modes[modeIndex++] = new String(chars).intern();
                         if (n == 0) {
                             if ((index += key) >= length) {
                                 break;
                             }
                             key = data.charAt(index);
                         } else {
                             if ((index += key) < length) {
                                 key = data.charAt(index);
                                 seed = 101;
                                 part = data.substring(++index, index + key);
                                 continue;
                             }
                             data = "";
                             length = data.length();

                             // Second source begins with a segment of length 2, decoded with seed
                             // 28.
                             key = (char) 2;
                             index = -1;
                         }
                         seed = 28;
                         part = data.substring(++index, index + key);
                         n = 0;

                 }
                 strings = modes;
                 rootName = strings[5];

      }
   
   /**
    * Index values recorded by parse and passed to child parsers.
    */
   public static final int MODE_PLAIN = 0;
   public static final int MODE_QUALIFIED = 1;
   
   {
      this.text = strings[7];
      this.alias = null;
      this.suffix = null;
      this.inner = null;
      this.extra = null;
   }
   
   public String getText() {
      return this.text;
   }
   
   public void setText(String text) {
      this.text = text;
   }
   
   public String getAlias() {
      return this.alias;
   }
   
   public void setAlias(String alias) {
      this.alias = alias;
   }
   
   public String getSuffix() {
      return this.suffix;
   }
   
   public void setSuffix(String suffix) {
      this.suffix = suffix;
   }
   
   public Header3 getInner() {
      return this.inner;
   }
   
   public void setInner(Header3 inner) {
      this.inner = inner;
   }
   
   public Footer2 getExtra() {
      return this.extra;
   }
   
   public void setExtra(Footer2 extra) {
      this.extra = extra;
   }
   
   public byte[] encode(String indent, String encoding) {
      XmlWriter writer = new XmlWriter(indent, encoding);
      int[] flags = Flags.current();
      
      // Opening element is the prefix followed by table entry 6.
      writer.writeIndented(this.text + strings[6]);
      String prefix = strings[9];
      String current = this.text;
      if( flags != null ) {
         // The attribute name gets the prefix minus its last char. For example, text "ab:" gives
         // entry 9 followed by "ab". An empty prefix leaves entry 9 alone.
         if( this.text.length() > 0 )
            prefix += "" + this.text.substring(0, this.text.length() - 1);
         writer.writeAttribute(prefix, strings[0]);
         if( this.alias != null )
            writer.writeAttribute(strings[10], this.alias);
         // With flags present, the suffix attribute is written only when suffix is set. Without
         // flags the test uses text instead, but the value written is still suffix.
         current = this.suffix;
      }
      if( current != null )
         writer.writeAttribute(strings[11], this.suffix);
      writer.writeBlankLine(this.ready);
      // inner has no null check, so an XmlRequest must have a Header3 before encoding.
      writer.writeRawBytes(this.inner.encode(this.text, indent + "", encoding));
      // The Footer2 part and the closing tag are both written only when flags are present.
      if( flags != null ) {
         if( this.extra != null )
            writer.writeRawBytes(this.extra.encode(this.text, indent + "", encoding));
         writer.writeTag(this.text + strings[5]);
      }

      byte[] bytes = writer.toByteArray();
      
      // When BaseXmlNode has no strings, a zeroed five-element array is installed as the flags.
      // From then on Flags.current() is non-null for this and other classes, which switches them
      // into their flagged branches.
      if( BaseXmlNode.getStrings() == null )
         Flags.set(new int[5]);
            
      return bytes;
   }
   
   /**
    * Mode comes from the namespace: a case-insensitive match with entry 3 gives MODE_QUALIFIED
    * when flags are present. A null namespace with flags, or any other namespace, gives
    * MODE_PLAIN.
    */
   public static XmlRequest parse(Node node) throws XmlException {
      XmlRequest v = new XmlRequest();
      
      v.setNode(node);
      String namespace = node.getNamespaceURI();
      int[] flags = Flags.current();
      if( flags != null && namespace == null ) {
         v.setIndex(MODE_PLAIN);
      } else if(namespace.equalsIgnoreCase(strings[3])) {
         v.setIndex(MODE_QUALIFIED);
         // Without flags a matching namespace still ends as MODE_PLAIN.
         if( flags == null )
            v.setIndex(MODE_PLAIN);
      } else {
         v.setIndex(MODE_PLAIN);
      }
      
      NamedNodeMap attributes = node.getAttributes();
      Node attribute = attributes.getNamedItem(strings[11]);
      // Suffix comes from attribute entry 11 and alias from entry 10. attribute is then pointed at
      // the element itself, so the prefix is read from the element. Without flags the prefix is
      // read from the entry 11 attribute node.
      if( flags != null ) {
         if( attribute != null )
            v.setSuffix(attributes.getNamedItem(strings[11]).getNodeValue());
         attribute = attributes.getNamedItem(strings[10]);
         if( attribute != null )
            v.setAlias(attributes.getNamedItem(strings[10]).getNodeValue());
         attribute = node;
      }

      String prefix = attribute.getPrefix();
      // A missing prefix becomes an empty text, so encode writes bare names.
      if( flags != null && prefix == null )
         v.setText("");
      else
         v.setText(prefix + "");
      NodeList nodes = node.getChildNodes();
      
      for( int i = 0; i < nodes.getLength(); i++ ) {
         String localName = nodes.item(i).getLocalName();
         if( flags != null && localName == null )
            continue;
         // Entry 8 fills inner and entry 2 fills extra. Both child parsers receive the mode chosen
         // above.
         boolean matches = localName.equals(strings[8]);
         if( flags != null ) {
            if( matches )
               v.setInner(Header3.parse(nodes.item(i), v.getIndex()));
            matches = nodes.item(i).getLocalName().equals(strings[2]);
         }
         if( matches )
            v.setExtra(Footer2.parse(nodes.item(i), v.getIndex()));
         // Without flags only the first child is examined, and a match on entry 8 is stored as
         // extra, not inner.
         if( flags == null )
            break;
      }
      
      return v;
   }
      
}
