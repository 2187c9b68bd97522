/*
 * Builds XML output in memory. Each write method encodes its text with the chosen charset and
 * appends the bytes to one ByteArrayOutputStream, which toByteArray returns at the end. Markup
 * pieces, escape entities and the default encoding come from a tokens table filled once in a
 * static block. Errors inside writes are printed and swallowed, so callers never see an exception
 * and the output may be partial. Line breaks come only from writeNewLine, which checks SdkSettings
 * on every call.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.properties.internal.SdkSettings;

public class XmlWriter {

  /**
   * This default is always replaced in the constructor.
   */
  private String encoding = tokens[5];
  private ByteArrayOutputStream buffer = null;
  private String indent = EMPTY;
  
  public XmlWriter(String indent, String encoding) {
    super();
    this.buffer = new ByteArrayOutputStream();
    this.indent = indent;
    // A non-null encoding is kept unless it equals tokens[6] or tokens[9], ignoring case. Null or
    // either match falls back to tokens[3].
    if((encoding != null) && ((!encoding.equalsIgnoreCase(tokens[6])) && (!encoding.equalsIgnoreCase(tokens[9])))) {
      this.encoding = encoding;
    } else {
      this.encoding = tokens[3];
    }
  }
  
  public void writeDeclaration(boolean immediately) {
    try {
      buffer.write(new String(tokens[0]).getBytes(encoding));
      writeNewLine();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void write(String txt) {
    writeString(txt, false);
  }
  
  /**
   * When immediately is true, a line break follows the value. A null value fails inside the try
   * and is only printed.
   */
  public void writeString(String value, boolean immediately) {
    try {
      buffer.write(value.getBytes(encoding));
      if (immediately) {
        writeNewLine();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void writeEscaped(String value) {
    try {
      StringBuffer sb = new StringBuffer();
      // Each of the chars & < > ' " becomes its own token; for example, in a<b the < becomes
      // tokens[11], and all other chars are copied as they are.
      for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        if (c == '&') {
          sb.append(tokens[8]);
          continue;
        }
        if (c == '<') {
          sb.append(tokens[11]);
          continue;
        }
        if (c == '>') {
          sb.append(tokens[12]);
          continue;
        }
        if (c == '\'') {
          sb.append(tokens[1]);
          continue;
        }
        if (c == '\"') {
          sb.append(tokens[10]);
          continue;
        }
        sb.append(c);
      }
      // The escaped text is encoded once, after the whole string is built.
      buffer.write(sb.toString().getBytes(encoding));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Bytes are appended as given, with no charset conversion.
   */
  public void writeBytes(byte[] bytes) {
    try {
      buffer.write(bytes);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void writeIndented(String elementValue) {
    try {
      buffer.write(indent.getBytes(encoding));
      buffer.write(EMPTY.getBytes(encoding));
      buffer.write(elementValue.getBytes(encoding));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void writeEnd() {
    try {
      buffer.write(tokens[2].getBytes(encoding));
      writeNewLine();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void writeBlankLine(boolean immediately) {
    try {
      buffer.write(EMPTY.getBytes(encoding));
      if (immediately) {
        writeNewLine();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void writeIndentedValue(String element, boolean immediately) {
    try {
      buffer.write(indent.getBytes(encoding));
      buffer.write(new String("" + element + EMPTY).getBytes(encoding));
      if (immediately) {
        writeNewLine();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes the indent, then tokens[4] followed by the tag, then a line break.
   */
  public void writeTag(String tag) {
    try {
      buffer.write(indent.getBytes(encoding));
      buffer.write(new String(tokens[4] + tag + EMPTY).getBytes(encoding));
      writeNewLine();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Does nothing if name or value is null. Otherwise it writes a space, the name, tokens[14] and
   * the escaped value.
   */
  public void writeAttribute(String name, String value) {
    if ((name != null) && (value != null)) {
      write(" ");
      write(name);
      write(tokens[14]);
      writeEscaped(value);
      write(EMPTY);
    }
  }
  
  public void writeRaw(String xml) {
    try {
      buffer.write(xml.getBytes(encoding));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void writeRawBytes(byte[] xml) {
    try {
      buffer.write(xml);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void writeComment(String comment) {
    try {
      buffer.write(new String(tokens[13] + comment + tokens[7]).getBytes(encoding));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Skipped when SdkSettings reports one-line output. The setting is read on every call, so a
   * change affects later writes.
   */
  private void writeNewLine() throws UnsupportedEncodingException, IOException {
    if (!SdkSettings.isXmlOutputOneLine()) {
      buffer.write("\n".getBytes(encoding));
    }
  }
  
  public byte[] toByteArray() {
    return buffer.toByteArray();
  }
  
  public static final String EMPTY = "";

  private static final String[] tokens;
  
  static {
    // Fifteen slots: the first decodeTokens call fills from index 0, and the second continues at
    // the index the first returned.
    String[] decoded = new String[15];
    int count = decodeTokens(decoded, 0, "", 38, 108);
    decodeTokens(decoded, count, "", 4, 36);
    tokens = decoded;
  }

  // XOR-decodes the chunks of source; every chunk after the first is preceded by a char holding its length
  private static int decodeTokens(String[] target, int index, String source, int firstLength, int key) {
    int[] mask = { 42, 23, 125, 121, 21, 20, 48 };
    int length = firstLength;
    int pos = 0;
    while (source.length() > 0) {
      char[] chars = source.substring(pos, pos + length).toCharArray();
      int i = 0;
      do {
        // The XOR value is key ^ mask[i % 7]; with key 108 and i = 0 it is 108 ^ 42 = 70.
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        i++;
      } while (i < chars.length);
      target[index++] = new String(chars).intern();
      pos += length;
      if (pos >= source.length()) {
        return index;
      }
      // The char after a chunk holds the next chunk's length and is skipped by pos++.
      length = source.charAt(pos);
      pos++;
    }
    return index;
  }
}
