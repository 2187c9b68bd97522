/*
 * Represents a chapter element that writes itself to XML bytes and is rebuilt from a DOM node.
 * encode writes, in order: the active value, either the locator's loaded bytes or the fallback's
 * encoding, the body content, and a closing tag. parse attaches the node and sorts the child
 * elements into locators, values and the body. Both methods branch on Style.currentFlags() and
 * read element names from the static childNames table, which the static initializer fills.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.Body;
import pl.com.galmelix.xml.block.ValueElement;
import pl.com.galmelix.xml.element.ResourceLocator;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Chapter extends BaseElement {
   /**
    * Written after the locator or fallback part in encode, and replaced by each child whose name
    * matches childNames[1] in parse.
    */
   private Body content = null;
   /**
    * Assigned childNames[5] when the static initializer finishes, so it equals the closing tag
    * name that encode writes.
    */
   public static String tagName;
   /**
    * Indices used by this class: 0 is the active value name, 1 the body child, 2 a value child, 3
    * a locator child, 4 the empty-element message and 5 the tag name.
    */
   private static String[] childNames;

   public Body getContent() {
      return this.content;
   }

   public void setContent(Body content) {
      this.content = content;
   }

   public byte[] encode(String indent, String encoding) {
      XmlWriter xw = new XmlWriter(indent, encoding);
      // When the flags are null, the active value is not written and the fallback is encoded
      // whether or not a locator exists.
      int[] flags = Style.currentFlags();
      if (flags != null) {
         xw.writeIndentedValue(childNames[0], this.active);
         // A locator takes precedence; its bytes are copied in raw instead of being encoded again.
         if (this.getLocator() != null) {
            xw.writeRawBytes(this.getLocator().loadBytes(indent + "", encoding));
         } else {
            xw.writeRawBytes(this.getFallback().encode(indent + "", encoding));
         }
      } else {
         xw.writeRawBytes(this.getFallback().encode(indent + "", encoding));
      }

      // The body follows the header part and precedes the closing tag, so the output order is
      // value, locator or fallback, content, tag.
      xw.writeRawBytes(this.content.encode(indent + "", encoding));
      xw.writeTag(childNames[5]);
      return xw.toByteArray();
   }

   public static Chapter parse(Node n) throws XmlException {
      Chapter c = new Chapter();
      c.setNode(n);
      int[] flags = Style.currentFlags();
      NodeList nlc = n.getChildNodes();

      // With null flags no child is examined, and the returned Chapter carries only its node.
      if (flags != null) {
         for (int i = 0; i < nlc.getLength(); ++i) {
            String ipn = nlc.item(i).getLocalName();
            // DOM returns a null local name for nodes such as text nodes, so they are skipped
            // before any equals call.
            if (ipn == null) {
               continue;
            }

            ipn = nlc.item(i).getLocalName();
            // Locators and values accumulate through add calls, while a later body child
            // overwrites an earlier one through setContent.
            if (ipn.equals(childNames[3])) {
               c.addLocator(ResourceLocator.fromNode(nlc.item(i)));
               continue;
            }

            ipn = nlc.item(i).getLocalName();
            if (ipn.equals(childNames[2])) {
               c.addValue(ValueElement.decode(nlc.item(i)));
               continue;
            }

            ipn = nlc.item(i).getLocalName();
            if (ipn.equals(childNames[1])) {
               c.setContent(Body.parse(nlc.item(i)));
            }
         }
      }

      try {
         // All child nodes count here, including text, so only an element with no children at all
         // is rejected, with childNames[4] as the message.
         if (nlc.getLength() == 0) {
            throw new XmlException(childNames[4]);
         }

         return c;
      } catch (XmlException e) {
         // rethrow returns the same exception object, so the caller sees the original message.
         throw rethrow(e);
      }
   }

   // Decodes the string table.
   static {
      // Six slots, one for each name index used by encode and parse.
      String[] decoded = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0010';
      int offset = -1;
      outer:
      while (packedLength > 0) {
         int key = 47;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int mode = -1;
         while (true) {
            int currentMode = mode;
            char[] buffer = chunk.toCharArray();
            int limit = buffer.length;
            int pos = 0;
            int currentKey = key;
            int pending;
            if (limit <= 1) {
               pending = 0;
            } else {
               pending = 1;
            }

            while (true) {
               if (pending != 0) {
                  if (limit <= pos) {
                     String value = new String(buffer).intern();
                     switch (currentMode) {
                     case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           break;
                        }

                        // The table and tagName are published only after the last entry is stored,
                        // so they stay null until decoding completes.
                        childNames = decoded;
                        tagName = Chapter.childNames[5];
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           continue outer;
                        }

                        packed = "";
                        packedLength = "".length();
                        chunkLength = '-';
                        offset = -1;
                        break;
                     }

                     key = 105;
                     offset++;
                     chunk = packed.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }

                  pending = 0;
                  continue;
               }

               int stepKey = currentKey;
               char[] target = buffer;
               int index = pos;
               while (true) {
                  char current = target[index];
                  int mask;
                  switch (pos % 7) {
                  case 0:
                     mask = 40;
                     break;
                  case 1:
                     mask = 8;
                     break;
                  case 2:
                     mask = 36;
                     break;
                  case 3:
                     mask = 54;
                     break;
                  case 4:
                     mask = 94;
                     break;
                  case 5:
                     mask = 7;
                     break;
                  default:
                     mask = 4;
                     break;
                  }

                  // Each character is XORed with the current key and a mask chosen by position
                  // modulo 7, so the masks repeat every seven characters.
                  target[index] = (char) (current ^ (stepKey ^ mask));
                  pos++;
                  if (currentKey != 0) {
                     pending = 1;
                     break;
                  }

                  stepKey = currentKey;
                  target = buffer;
                  index = currentKey;
               }
            }
         }
      }
   }

   /**
    * Passes the exception through unchanged.
    */
   private static XmlException rethrow(XmlException a) {
      return a;
   }
}
