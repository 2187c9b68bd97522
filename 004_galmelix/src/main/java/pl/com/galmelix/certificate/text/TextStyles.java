package pl.com.galmelix.certificate.text;

import pl.com.galmelix.util.html.TextStyle;
import pl.com.galmelix.util.html.StyleSpec;

public class TextStyles {
  private static final String[] texts = { decode(""),
      decode(""), decode("") };

  public static final TextStyle plainStyle = new TextStyle(texts[0]);

  public static final StyleSpec boldStyle = new StyleSpec(true);

  public static final StyleSpec indentStyle = new StyleSpec(false, true);

  public static final StyleSpec lineStyle = new StyleSpec(texts[2], true,
      true);

  public static final StyleSpec labelStyle = new StyleSpec(texts[1], true, true);

  private TextStyles() {}

  // Restores a masked text constant by XOR with a repeating five-value key.
  private static String decode(String text) {
    char[] chars = text.toCharArray();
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
