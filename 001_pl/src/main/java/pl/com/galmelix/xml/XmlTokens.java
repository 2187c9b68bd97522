/*
 * Exposes five string constants, each filled once in a static block. Two decodeTokens calls write
 * into one five-slot array: the second call starts at the index returned by the first. Each
 * TOKEN_n field then takes slot n-1.
 */
package pl.com.galmelix.xml;

public class XmlTokens {

  public static final String TOKEN_2;
  public static final String TOKEN_1;
  public static final String TOKEN_5;
  public static final String TOKEN_4;
  public static final String TOKEN_3;
  
  static {
    String[] tokens = new String[5];
    int count = decodeTokens(tokens, 0, "", 8, 2);
    decodeTokens(tokens, count, "", 6, 52);
    TOKEN_2 = tokens[1];
    TOKEN_1 = tokens[0];
    TOKEN_5 = tokens[4];
    TOKEN_4 = tokens[3];
    TOKEN_3 = tokens[2];
  }

  // XOR-decodes the chunks of source; every chunk after the first is preceded by a char holding its length
  private static int decodeTokens(String[] target, int index, String source, int firstLength, int key) {
    int[] mask = { 98, 121, 15, 70, 35, 104, 75 };
    int length = firstLength;
    int pos = 0;
    while (source.length() > 0) {
      // substring throws StringIndexOutOfBoundsException if a length char points past the end of
      // source.
      char[] chars = source.substring(pos, pos + length).toCharArray();
      int i = 0;
      do {
        // The XOR value is key ^ mask[i % 7]; with key 2 and i = 0 it is 2 ^ 98 = 96.
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        i++;
      } while (i < chars.length);
      target[index++] = new String(chars).intern();
      pos += length;
      if (pos >= source.length()) {
        return index;
      }
      // The char after a chunk gives the next chunk's length and is skipped by pos++.
      length = source.charAt(pos);
      pos++;
    }
    return index;
  }
  
}
