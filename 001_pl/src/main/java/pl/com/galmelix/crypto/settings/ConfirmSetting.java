/*
 * Holds one confirmation flag, false until set. parse fills it from an XML node's text. TOKEN is
 * set once, in the static initializer, by XOR-unmasking a character array.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class ConfirmSetting {
   public static final String TOKEN;
   private boolean confirmed;

   public ConfirmSetting() {
      this.confirmed = false;
   }

   public boolean isConfirmed() {
      return this.confirmed;
   }

   public void setConfirmed(boolean confirmed) {
      this.confirmed = confirmed;
   }

   public static ConfirmSetting parse(Node node) throws XmlException {
      ConfirmSetting s = new ConfirmSetting();
      // Only the node's first child supplies the text, passed through XmlSerializer.passThrough.
      // Boolean.parseBoolean returns true only for "true" in any letter case, so any other text
      // leaves the flag false.
      s.setConfirmed(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())));
      return s;
   }

   static {
      // the token is stored XOR-masked; the first character is unmasked before the length is checked
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      if (length > 0) do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 78;
            break;
         case 1:
            mask = 111;
            break;
         case 2:
            mask = 81;
            break;
         case 3:
            mask = 31;
            break;
         case 4:
            mask = 50;
            break;
         case 5:
            mask = 66;
            break;
         default:
            mask = 32;
         }

         // The key is 116 ^ mask, with mask cycling through seven values by index; index 9, for
         // example, takes case 2 and is XORed with 116 ^ 81.
         chars[index] = (char)(chars[index] ^ (116 ^ mask));
         ++index;
      } while(index < length);

      TOKEN = new String(chars).intern();
   }
}
