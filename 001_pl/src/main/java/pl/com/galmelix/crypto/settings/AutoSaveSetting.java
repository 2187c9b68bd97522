/*
 * Holds one auto-save flag, false by default. parse fills it from an XML node's text. TOKEN is set
 * once, in the static initializer, by XOR-unmasking a character array.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class AutoSaveSetting {
   public static final String TOKEN;
   private boolean autoSave;

   public AutoSaveSetting() {
      this.autoSave = false;
   }

   public boolean isAutoSave() {
      return this.autoSave;
   }

   public void setAutoSave(boolean autoSave) {
      this.autoSave = autoSave;
   }

   public static AutoSaveSetting parse(Node node) throws XmlException {
      AutoSaveSetting s = new AutoSaveSetting();
      // Only the node's first child supplies the text, which goes through
      // XmlSerializer.passThrough. Boolean.parseBoolean returns true only for "true" in any letter
      // case, so any other text gives false.
      s.setAutoSave(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())));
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
            mask = 4;
            break;
         case 1:
            mask = 66;
            break;
         case 2:
            mask = 26;
            break;
         case 3:
            mask = 21;
            break;
         case 4:
            mask = 95;
            break;
         case 5:
            mask = 47;
            break;
         default:
            mask = 8;
         }

         // The key is 92 ^ mask, and mask repeats every seven indexes; index 8, for example, falls
         // to case 1 and is XORed with 92 ^ 66.
         chars[index] = (char)(chars[index] ^ (92 ^ mask));
         ++index;
      } while(index < length);

      TOKEN = new String(chars).intern();
   }
}
