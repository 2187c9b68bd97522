/*
 * Shared HTML attribute objects for the certificate formatters, three of which take strings
 * restored at class load by decode.
 */
package pl.com.galmelix.certificate.text;

import pl.com.galmelix.util.html.HTMLAlignAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class TextStyles {
  /**
   * texts is declared first because static initializers run in text order, and plainStyle,
   * lineStyle and labelStyle read it.
   */
  private static final String[] texts = { decode(""),
      decode(""), decode("") };

  public static final HTMLAlignAttributes plainStyle = new HTMLAlignAttributes(texts[0]);

  /**
   * CertificateText applies this style to every bold label.
   */
  public static final HTMLTextAttributes boldStyle = new HTMLTextAttributes(true);

  public static final HTMLTextAttributes indentStyle = new HTMLTextAttributes(false, true);

  public static final HTMLTextAttributes lineStyle = new HTMLTextAttributes(texts[2], true,
      true);

  public static final HTMLTextAttributes labelStyle = new HTMLTextAttributes(texts[1], true, true);

  private TextStyles() {}

  // Restores a masked text constant by XOR with a repeating five-value key.
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    // Position i is XORed with the key at i % 5, from 68, 95, 102, 97 and 112.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 68;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 102;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 112;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
