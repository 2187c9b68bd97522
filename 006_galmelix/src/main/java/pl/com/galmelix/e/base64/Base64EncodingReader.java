/*
 * Encodes the bytes of an InputStream as Base64 characters that can be read through the Reader
 * API. fillBuffer reads one block of bytes and turns each group of three bytes into four
 * characters in a CharWindow. read and ready drain that window and refill it once it is empty. The
 * public static skipCheck flag is read by this class, the two window classes and both decoding
 * classes. close also closes the source stream.
 */
package pl.com.galmelix.e.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import pl.com.galmelix.util.ParameterValidator;

public class Base64EncodingReader extends Reader {

  /**
   * 49152 bytes encode to exactly 65536 characters, so a full read block always fits in the
   * window.
   */
  private static final int READ_BUFFER_SIZE = 48 * 1024;
  private static final int WINDOW_SIZE = 64 * 1024;

  private char[] encodeTable = null;
  private InputStream source = null;
  private byte[] readBuffer = new byte[READ_BUFFER_SIZE];
  private CharWindow window = new CharWindow(this, WINDOW_SIZE);

  public Base64EncodingReader(InputStream source) {
    ParameterValidator.assertNotNull(messages[1], source);
    this.source = source;
    encodeTable = Base64.getEncodeTable();
  }

  /**
   * Zamyka czytadło oraz wszelkie związane z nim strumienie.
   */
  public void close() throws IOException {
    source.close();
  }

  public void mark(int readAheadLimit) throws IOException {
    throw new RuntimeException(messages[0]);
  }

  public boolean markSupported() {
    return false;
  }

  /**
   * Refills the window when it is empty, so this call may block on the source while it reads the
   * next block.
   */
  public boolean ready() throws IOException {
    int value = window.available();

    if (!skipCheck && (value > 0)) {
      return true;
    }

    fillBuffer();

    value = window.available();

    while (!skipCheck && (value > 0)) {
      return true;
    }

    value = 0;

    return ((value & 1) > 0);
  }

  public int read(char[] buffer, int offset, int length) throws IOException {
    int charsRead = 0;
    int value;

    for (int currentChar = 0; currentChar < length; currentChar++) {
      value = window.available();

      if (value == 0) {
        fillBuffer();
        value = window.available();

        if (value == 0) {
          return (charsRead > 0) ? charsRead : -1; // EOF
        }
      }

      value = window.read();
      buffer[offset + currentChar] = (char) value;
      charsRead++;
    }

    return charsRead;
  }

  /**
   * Ponawia odczytywanie z ostatniej sekwencji porównań
   * znaczników(marks).
   * 
   * @throws IOException
   */
  public void reset() throws IOException {
    source.reset();
  }

  public long skip(long n) throws IOException {
    throw new RuntimeException(messages[0]);
  }

  private void fillBuffer() throws IOException {
    int bufferStart = 0;
    int bytesRead;
    int charsCount;
    int currentByte = 0;
    int byte1;
    int byte2;
    int byte3;
    int decodedChar1;
    int decodedChar2;
    int decodedChar3;
    int decodedChar4;
    char[] buffer;

    // readNBytes returns fewer bytes than asked only at the end of the stream, and 49152 is a
    // multiple of 3. Every block but the last therefore encodes without padding, so '=' can only
    // appear at the very end of the output.
    bytesRead = source.readNBytes(readBuffer, 0, readBuffer.length);

    if (bytesRead <= 0) {
      return;
    }

    // Number of characters that carry data, rounded up: 4 bytes give (16+2)/3 = 6, and the last
    // group's two other positions become '='.
    charsCount = (bytesRead * 4 + 2) / 3;

    while (currentByte < bytesRead) {
      // Masking with 0xff makes the signed byte 0-255, so the right shifts bring in no sign bits.
      byte1 = readBuffer[currentByte++] & 0xff;
      // A missing second or third byte counts as zero.
      byte2 = (currentByte >= bytesRead) ? 0 : (readBuffer[currentByte++] & 0xff);
      byte3 = (currentByte >= bytesRead) ? 0 : (readBuffer[currentByte++] & 0xff);

      decodedChar1 = byte1 >>> 2;
      decodedChar2 = ((byte1 & 3) << 4) | (byte2 >>> 4);
      decodedChar3 = ((byte2 & 0xf) << 2) | (byte3 >>> 6);
      decodedChar4 = byte3 & 0x3f;

      buffer = window.getBuffer(window);
      buffer[bufferStart++] = encodeTable[decodedChar1];

      buffer = window.getBuffer(window);
      buffer[bufferStart++] = encodeTable[decodedChar2];

      // Pozycje poza długością wyniku wypełniane są znakiem dopełnienia '='.
      buffer = window.getBuffer(window);
      buffer[bufferStart] = (bufferStart < charsCount) ? encodeTable[decodedChar3] : '=';
      bufferStart++;

      buffer = window.getBuffer(window);
      buffer[bufferStart] = (bufferStart < charsCount) ? encodeTable[decodedChar4] : '=';
      bufferStart++;
    }

    window.setPosition(window, 0);
    window.setLimit(window, bufferStart - 1);
  }

  /**
   * Read by every class in this package that is shown here; while it stays false, each class
   * follows the branches described in its comments.
   */
  public static boolean skipCheck = false;

  private static final String[] messages;

  static {
    String[] tmp_messages = new String[2];


    //0:
    tmp_messages[0] = "".intern();

    //1:
    tmp_messages[1] = "".intern();


    messages = tmp_messages;
  }

}
