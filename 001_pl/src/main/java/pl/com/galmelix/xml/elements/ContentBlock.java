/*
 * Builds and reads one XML block made of a signer part, an optional signature part, an optional
 * token part and a closing tag. Element names come from a string table filled once when the class
 * loads. encode concatenates the children's own byte output, and parse walks the DOM children,
 * handing each one whose local name matches to Body.parse. Both methods read Flags.current(), and
 * a null result changes which parts are written and how many children are examined.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentBlock extends BaseBlock {

   /**
    * Set from table entry 2, the same name encode writes as the closing tag after the prefix.
    */
   public static final String label;
      private static final String[] strings;
      static {
      // Fills a five-entry table. Each segment of data is preceded by one char giving its length,
      // and each char of a segment is XORed with a seven-step key combined with seed.
      String[] modes = new String[5];
                 int modeIndex = 0;

                 String data = "";
                 int length = data.length();

                 char key = (char) 23;
                 int index = -1;
                 int seed = 100;
                 int n = -1;
                 // The first segment's length comes from the initial key, not from data, so there
                 // is no leading length char before it.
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
                                     v = 92;
                                     break;
                                 case 1:
                                     v = 122;
                                     break;
                                 case 2:
                                     v = 21;
                                     break;
                                 case 3:
                                     v = 86;
                                     break;
                                 case 4:
                                     v = 81;
                                     break;
                                 case 5:
                                     v = 10;
                                     break;
                                 default:
                                     v = 42;
                                     break;
                             }

                             chars[i] = (char) (chars[i] ^ (v ^ seed));
                             i++;
                         } while (i < l);

                         modes[modeIndex++] = new String(chars).intern();
                         // n is -1 for the first source. When that runs out, the loop switches to
                         // a second source with first length 11 and seed 90. With n at 0, reaching
                         // the end of data ends the loop instead of switching again.
                         if (n == 0) {
                             if ((index += key) >= length) {
                                 break;
                             }
                             key = data.charAt(index);
                         } else {
                             if ((index += key) < length) {
                                 key = data.charAt(index);
                                 seed = 100;
                                 part = data.substring(++index, index + key);
                                 continue;
                             }
                             data = "";
                             length = data.length();

                             key = (char) 11;
                             index = -1;
                         }
                         seed = 90;
                         part = data.substring(++index, index + key);
                         n = 0;

                 }
                 strings = modes;
                 label = strings[2];

      }


   
   public ContentBlock() {
      super();
   }
   
   /**
    * Writes the opening element, then the children at the same indent, then the closing tag, and
    * returns all of it as one byte array.
    */
   public byte[] encode(String prefix, String indent, String encoding) {
      XmlWriter writer = new XmlWriter(indent, encoding);
      writer.writeIndentedValue(prefix +strings[3], ready);
      int[] flags = Flags.current();
      
      // The signer is written whatever the flags are, so signer must be set before encode is
      // called.
      writer.writeRawBytes(signer.toBytes(prefix, indent + "", encoding));
      // The signature part is emitted only when flags are present and a signature block is
      // attached. The token part below depends only on whether it is set.
      if( flags != null && signatureBlock != null )
         writer.writeRawBytes(signatureBlock.toBytes(prefix, indent + "", encoding));
      if( tokenBlock != null )
         writer.writeRawBytes(tokenBlock.toBytes(prefix, indent + "", encoding));
      writer.writeTag(prefix +strings[2]);

      return writer.toByteArray();
   }
   
   /**
    * index is stored on the block and also passed unchanged to each Body.parse call.
    */
   public static ContentBlock parse(Node node, int index) throws XmlException {
      ContentBlock content = new ContentBlock();
      int[] flags = Flags.current();
      
      content.setNode(node);
      content.setIndex(index);
      NodeList nodes = node.getChildNodes();
      
      for( int i = 0; i < nodes.getLength(); i++ ) {
         String localName = nodes.item(i).getLocalName();
         // Children without a local name, such as text or comment nodes, are skipped when flags
         // are present.
         if( flags != null && localName == null )
            continue;
         boolean matches = localName.equals(strings[1]);
         // With flags present, one child can match entries 1, 4 or 0, which fill item, entry and
         // child list respectively. The last comparison decides the setChildList call below.
         if( flags != null ) {
            if( matches )
               content.setItem(Body.parse(nodes.item(i), index));
            matches = nodes.item(i).getLocalName().equals(strings[4]);
            if( matches )
               content.setEntry(Body.parse(nodes.item(i), index));
            matches = nodes.item(i).getLocalName().equals(strings[0]);
         }
         if( matches )
            content.setChildList(Body.parse(nodes.item(i), index));
         // Without flags only the first child is examined. In that case a match on entry 1 goes to
         // setChildList rather than setItem.
         if( flags == null )
            break;
      }
      return content;
   }
   
}
