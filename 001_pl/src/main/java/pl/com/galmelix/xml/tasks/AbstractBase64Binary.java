/*
 * Base for value elements carrying binary data. A static initializer rebuilds two element names
 * once into a private table. encodeXML writes the element under the first name, and the second is
 * published as base64Tag.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * Abstract class overriding the encoding method to form the binary data
 * element appropriately.
*/
public abstract class AbstractBase64Binary extends XmlValueElement {

  public final static String base64Tag;

  private static final String[] strings;

  // decodes the element names used by this class
  static {
    String[] cons = new String[2];
    int iter = 0;
    String separator = "";
    int limit = separator.length();
    int maxLength = 12;
    int elements = -1;
    // Each pass restores one chunk of the encoded text and interns it into the next table slot.
    // The character after the chunk gives the length of the following chunk.
    while (limit > 0) {
      int mask = 127;
      elements++;
      char[] letters = separator.substring(elements, elements + maxLength).toCharArray();
      int pos = 0;
      do {
        int salt;
        switch (pos % 7) {
          case 0: salt = 44; break;
          case 1: salt = 97; break;
          case 2: salt = 54; break;
          case 3: salt = 33; break;
          case 4: salt = 107; break;
          case 5: salt = 71; break;
          default: salt = 67; break;
        }
        // Each character is XORed with the mask combined with a salt that repeats every seven
        // positions.
        letters[pos] = (char) (letters[pos] ^ (mask ^ salt));
        pos++;
      } while (pos < letters.length);
      cons[iter++] = new String(letters).intern();
      if ((elements += maxLength) < limit) {
        maxLength = separator.charAt(elements);
        continue;
      }
      break;
    }
    strings = cons;
    base64Tag = strings[1];
  }


  /**
   * Delegates to the inherited toBytes and passes indentation and encoding through unchanged.
   */
  public byte[] encodeXML(String indent, String encoding) {
    return toBytes(strings[0], indent, encoding);
  }

}
