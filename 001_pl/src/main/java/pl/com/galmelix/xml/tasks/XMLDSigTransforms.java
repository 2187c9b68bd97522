/*
 * Turns a DOM node into an XMLDSigTransforms object that holds either a URI child or a
 * Base64Binary child, and writes it back out through the inherited encoder. decode records the
 * node and scans its children for the first recognised element. It then rejects a node that has no
 * children at all. Both methods look up names by index in the strings array, which the static
 * initializer fills once and which also sets namespace.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class XMLDSigTransforms extends DataObject{
   private static final String[] strings;
   public static final String namespace;

   public byte[] encodeXML(final String indent, final String encoding) {
      // Passes strings[3] ahead of indent and encoding to the three-argument encodeXML inherited
      // from DataObject.
      return encodeXML(XMLDSigTransforms.strings[3], indent, encoding);
   }

   public static XMLDSigTransforms decode(final Node baseNode) throws XmlException {
      final XMLDSigTransforms xmlObject = new XMLDSigTransforms();
      // The child scan runs only when DataObject.isUninitialized() returns false; otherwise the
      // object comes back with just its node set.
      final boolean state = DataObject.isUninitialized();
      xmlObject.setNode(baseNode);
      final NodeList nodeList = baseNode.getChildNodes();
      // only the first URI or Base64Binary child is taken
      for (int i = 0; i < nodeList.getLength() && !state; ++i) {
         final String localName = nodeList.item(i).getLocalName();
         // getLocalName returns null for text, comment and other non-element children, and for
         // nodes made with DOM Level 1 calls, so these are skipped.
         if (localName == null) {
            continue;
         }
         if (localName.equals(XMLDSigTransforms.strings[4])) {
            final URI uri = URI.decode(nodeList.item(i));
            xmlObject.setURI(uri);
            break;
         }
         if (localName.equals(XMLDSigTransforms.strings[1])) {
            final Base64Binary binary = Base64Binary.decode(nodeList.item(i));
            xmlObject.setBase64Binary(binary);
            break;
         }
      }
      // This check runs after the loop and counts any child, so a node holding only whitespace
      // text passes with neither a URI nor a binary set.
      if (nodeList.getLength() == 0) {
         throw new XmlException(XMLDSigTransforms.strings[0]);
      }
      return xmlObject;
   }

   static {
      final String[] decoded = new String[5];
      int count = 0;
      String encoded = "";
      int length = "".length();
      char chunkLength = '.';
      int position = -1;
      int key = 77;
      boolean lastPart = false;
      while (length > 0) {
         ++position;
         final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         // every character is xored with the part key and a mask cycling over seven positions
         do {
            final int mask;
            switch (index % 7) {
               case 0:
                  mask = 94;
                  break;
               case 1:
                  mask = 18;
                  break;
               case 2:
                  mask = 12;
                  break;
               case 3:
                  mask = 52;
                  break;
               case 4:
                  mask = 60;
                  break;
               case 5:
                  mask = 97;
                  break;
               default:
                  mask = 10;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < length) {
            chunkLength = encoded.charAt(position);
            continue;
         }
         if (lastPart) {
            break;
         }
         encoded = "";
         length = "".length();
         chunkLength = '\u0011';
         position = -1;
         key = 71;
         lastPart = true;
      }
      // namespace is read from this array, so the array must be assigned before that line.
      strings = decoded;
      namespace = strings[2];
   }
}
