/*
 * Holds one BooleanSetting entry that parse builds from the first child whose local name equals
 * TAG_NAMES[1]. Both tag names come from the static initializer, and TOKEN is TAG_NAMES[0].
 * Whether Settings.getNodes() returns null decides how many children parse examines.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

public class CertSetting {
   public static final String TOKEN;
   /**
    * Stays null when no child matches; it is package-private, and parse assigns it directly.
    */
   BooleanSetting entry = null;
   private static final String[] TAG_NAMES;

   public BooleanSetting getEntry() {
      return this.entry;
   }

   public static CertSetting parse(Node node) throws XmlException {
      CertSetting s = new CertSetting();
      BaseXmlNode[] settingsNodes = Settings.getNodes();
      NodeList nodes = node.getChildNodes();
      int index = 0;

      while(index < nodes.getLength()) {
         String localName = nodes.item(index).getLocalName();
         // With settings nodes, children that have no local name are skipped. Without them, only
         // the first child is tested, and the loop then returns.
         if (settingsNodes == null || localName != null) {
            if (localName.equals(TAG_NAMES[1])) {
               s.entry = BooleanSetting.fromXml(nodes.item(index));
               // With settings nodes the first match ends the scan, so later matching children are
               // ignored.
               if (settingsNodes != null) {
                  return s;
               }
            }
         }

         ++index;
         if (settingsNodes == null) {
            return s;
         }
      }

      return s;
   }

   static {
      // the names come from an XOR-masked block of length-prefixed parts
      String[] names = new String[2];
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      // Parts follow the same length-prefixed layout: the first is 9 characters, and the character
      // after each part gives the next part's length.
      int partLength = 9;
      int position = -1;

      while(length > 0) {
         ++position;
         char[] chars = encoded.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 15;
               break;
            case 1:
               mask = 44;
               break;
            case 2:
               mask = 102;
               break;
            case 3:
               mask = 89;
               break;
            case 4:
               mask = 34;
               break;
            case 5:
               mask = 53;
               break;
            default:
               mask = 16;
            }

            // The key is 23 ^ mask, with mask picked by index mod 7; index 7 restarts at case 0.
            chars[index] = (char)(chars[index] ^ (23 ^ mask));
            ++index;
         } while(index < chars.length);

         names[count++] = new String(chars).intern();
         position += partLength;
         if (position < length) {
            partLength = encoded.charAt(position);
            continue;
         }

         // There is a single block, so the loop ends once its parts are used up.
         break;
      }

      TAG_NAMES = names;
      TOKEN = TAG_NAMES[0];
   }
}
