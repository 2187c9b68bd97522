/*
 * Serializes a security method element in two forms through XmlWriter, taking its tag and
 * attribute names from a class-level string table that the static initializer fills once. Both
 * methods read the shared context from XmlValueElement. Only when that context is non-null do they
 * add the keyName attribute (if it is set) and finish the element. With a null context the output
 * holds only the opening text. Each call builds a fresh writer, so no output state carries over
 * between calls.
 */
package pl.com.galmelix.xml.security;

import pl.com.galmelix.xml.XmlWriter;

public class DefaultEncryptor extends XmlSecurityMethod {
   /**
    * Filled by the static initializer before any instance can exist; the methods below read slots
    * 0 to 3.
    */
   private static final String[] STRINGS;

   @Override
   public byte[] writeAttribute(String indent, String encoding) {
      String context = XmlValueElement.getContext();
      XmlWriter writer = new XmlWriter(indent, encoding);
      writer.writeIndented(Header.getPrefix() + STRINGS[1]);

      if(context != null) {
         if(this.keyName != null) {
            writer.writeAttribute(STRINGS[3], this.keyName);
         }

         // The inherited dirty field is handed to the writer before the closing tag, which uses
         // Header's prefix just like the opening text does.
         writer.writeBlankLine(this.dirty);
         writer.writeTag(Header.getPrefix() + STRINGS[2]);
      }

      return writer.toByteArray();
   }

   @Override
   public byte[] encryptWithKey(String tagPrefix, String indent, String encoding) {
      String context = XmlValueElement.getContext();
      XmlWriter writer = new XmlWriter(indent, encoding);
      // Unlike writeAttribute, the caller supplies the tag prefix instead of Header.getPrefix().
      writer.writeIndented(tagPrefix + STRINGS[2]);

      if(context != null) {
         if(this.keyName != null) {
            writer.writeAttribute(STRINGS[0], this.keyName);
         }

         writer.writeEnd();
      }

      return writer.toByteArray();
   }

   // decodes the packed string table
   static {
      String[] strings = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Each segment is XORed char by char with seed ^ key, where key cycles through seven
      // constants by index mod 7; for example index 8 uses key 24, and with seed 76 the mask is 76
      // ^ 24 = 84.
      int segmentLength = '\t';
      int position = -1;
      int seed = 76;
      boolean secondPart = false;

      while (packedLength > 0) {
         ++position;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 5;
               break;
            case 1:
               key = 24;
               break;
            case 2:
               key = 29;
               break;
            case 3:
               key = 15;
               break;
            case 4:
               key = 93;
               break;
            case 5:
               key = 36;
               break;
            default:
               key = 97;
               break;
            }

            chars[index] = (char)(chars[index] ^ (seed ^ key));
            ++index;
         } while(index < chars.length);

         strings[count++] = (new String(chars)).intern();
         position += segmentLength;
         // The char right after a segment gives the next segment's length; the ++position at the
         // top of the loop then steps past that length char.
         if(position < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }

         if(secondPart) {
            break;
         }

         // When the first packed part runs out, decoding restarts on a second part with seed 28;
         // the flag makes the end of that part leave the loop.
         secondPart = true;
         packed = "";
         packedLength = "".length();
         segmentLength = '\t';
         position = -1;
         seed = 28;
      }

      STRINGS = strings;
   }
}
