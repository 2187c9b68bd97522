/*
 * Reads one DOM element into a string-to-string map. The static initializer builds a private
 * string table and the public nameTag before parse runs. parse checks the element's local name
 * against one table entry and throws XmlException otherwise. It then walks the direct children,
 * turns each child whose local name matches another entry into an OptionEntry, and stores that
 * entry's key and value.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class ParamMap extends pl.com.galmelix.xml.XmlBase {
   public static String nameTag;
   private static String[] strings;

   // Decodes the class's string table.
   static {
      // Four slots: parse reads indices 1 to 3, and nameTag takes index 0.
      String[] decoded = new String[4];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0011';
      int offset = -1;
      // Each pass cuts a chunk whose length comes from the character just before it, so offset
      // always lands on the next length character after a chunk is consumed.
      decode: while (encodedLength > 0) {
         int key = 28;
         offset++;
         String chunk = encoded.substring(offset, offset + chunkLength);
         int mode = -1;
         while (true) {
            int currentMode = mode;
            int savedMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int pos = 0;
            int limit = charCount;
            char[] buffer = chars;
            int currentKey = key;
            int checkEnd;
            if (charCount <= 1) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while (true) {
               if (checkEnd != 0) {
                  int limitCopy = limit;
                  char[] bufferCopy = buffer;
                  int keyCopy = currentKey;
                  limit = limitCopy;
                  if (limitCopy <= pos) {
                     String value = new String(buffer).intern();
                     int limitValue = limit;
                     // The first source runs with mode -1 and takes the default branch; when that
                     // source is used up, decoding switches to a second source with key 35 and
                     // mode 0. Once that is used up too, case 0 publishes the table.
                     switch (currentMode) {
                        case 0:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(offset);
                              break;
                           }
                           strings = decoded;
                           nameTag = ParamMap.strings[0];
                           break decode;
                        default:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(offset);
                              continue decode;
                           }
                           encoded = "";
                           encodedLength = ""
                                   .length();
                           chunkLength = '\u0011';
                           offset = -1;
                           break;
                     }
                     key = 35;
                     offset++;
                     chunk = encoded.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }
                  checkEnd = 0;
                  continue;
               }
               int keyValue = currentKey;
               char[] target = buffer;
               int index = pos;
               while (true) {
                  char[] targetArray = target;
                  int targetIndex = index;
                  int keyPart = keyValue;
                  char original = target[index];
                  int mask;
                  // The mask depends on the position modulo 7 and is combined with the key. For
                  // example, position 8 gives 8 % 7 = 1, so mask 27; with key 28, 28 ^ 27 = 7, and
                  // that character is XORed with 7.
                  switch (pos % 7) {
                     case 0:
                        mask = 61;
                        break;
                     case 1:
                        mask = 27;
                        break;
                     case 2:
                        mask = 24;
                        break;
                     case 3:
                        mask = 32;
                        break;
                     case 4:
                        mask = 70;
                        break;
                     case 5:
                        mask = 81;
                        break;
                     default:
                        mask = 8;
                        break;
                  }
                  targetArray[targetIndex] = (char) (original ^ (keyPart ^ mask));
                  pos++;
                  if (currentKey != 0) {
                     checkEnd = 1;
                     break;
                  }
                  keyValue = currentKey;
                  target = buffer;
                  index = currentKey;
               }
            }
         }
      }
   }

   /**
    * Starts empty, so getValues returns a usable map before parse or setValues replaces it.
    */
   private HashMap<String, String> values = new HashMap<>();

   public HashMap<String, String> getValues() {
      return this.values;
   }

   public void setValues(HashMap<String, String> values) {
      this.values = values;
   }

   public static ParamMap parse(Node node) throws Exception {
      // When this marker is null, parsing stops at the first child.
      XmlBase[] guards = ElementFactory.getElements();
      // The name is checked before any child is read, so a wrongly named element throws without
      // building anything.
      if (!node.getLocalName().equals(strings[2])) {
         throw new XmlException(strings[3]);
      } else {
         ParamMap params = new ParamMap();
         // Keys come from OptionEntry, and put overwrites, so a repeated key keeps the value of
         // the last matching child.
         HashMap map = new HashMap<>();
         NodeList childNodes = node.getChildNodes();
         int i = 0;

         while (i < childNodes.getLength()) {
            Node child = childNodes.item(i);
            if (guards == null) {
               return params;
            }

            // The null check skips nodes that have no local name, such as text and whitespace
            // nodes between elements. Only direct children are inspected; deeper nodes are left to
            // OptionEntry.parse.
            String localName = child.getLocalName();
            if (localName != null && localName.equals(strings[1])) {
               OptionEntry entry = OptionEntry.parse(child);
               map.put(entry.getKey(), entry.getValue());
            }

            ++i;
            if (guards == null) {
               break;
            }
         }

         // If no child matches, the result carries an empty map rather than null.
         params.setValues(map);
         return params;
      }
   }
}
