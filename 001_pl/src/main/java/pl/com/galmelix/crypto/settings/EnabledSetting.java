/*
 * Holds one enabled flag, false until set. parse fills it from an XML node's text. TOKEN is set
 * once, in the static initializer, by XOR-unmasking a character array.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class EnabledSetting {
   public static final String TOKEN;
   private boolean enabled;

   public EnabledSetting() {
      this.enabled = false;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public static EnabledSetting parse(Node node) throws XmlException {
      EnabledSetting s = new EnabledSetting();
      // Only the node's first child supplies the text, passed through XmlSerializer.passThrough.
      // Boolean.parseBoolean returns true only for "true" in any letter case, so any other text
      // gives false.
      s.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())));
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
            mask = 96;
            break;
         case 1:
            mask = 73;
            break;
         case 2:
            mask = 52;
            break;
         case 3:
            mask = 20;
            break;
         case 4:
            mask = 68;
            break;
         case 5:
            mask = 40;
            break;
         default:
            mask = 121;
         }

         // The key is 56 ^ mask, with mask repeating every seven indexes; index 13 falls to the
         // default case and is XORed with 56 ^ 121.
         chars[index] = (char)(chars[index] ^ (56 ^ mask));
         ++index;
      } while(index < length);

      TOKEN = new String(chars).intern();
   }
}
