/*
 * Decodes Base64 text from a Reader into bytes. The source is wrapped in Base64DecodingReader, so
 * decodeChunk only sees alphabet characters and '='. decodeChunk reads up to BUFFER_SIZE
 * characters, strips the trailing '=' and turns each group of four characters into at most three
 * bytes in a ByteWindow. Both read methods drain that window and call decodeChunk again once it is
 * empty. close leaves the source open.
 */
package pl.com.galmelix.e.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import pl.com.galmelix.util.ParameterValidator;

public class Base64DecodingStream extends InputStream {

  private static final int BUFFER_SIZE = 64 * 1024;
  /**
   * 65536 characters decode to at most 49152 bytes, so one full charBuffer always fits in the
   * window.
   */
  private static final int WINDOW_SIZE = 3 * BUFFER_SIZE / 4;

  private byte[] decodeTable = null;
  private Reader source = null;
  private char[] charBuffer = new char[BUFFER_SIZE];
  private ByteWindow window = new ByteWindow(this, WINDOW_SIZE);

  public Base64DecodingStream(Reader source) {
    ParameterValidator.assertNotNull(messages[1], source);
    this.source = new Base64DecodingReader(source);
    decodeTable = Base64.getDecodeTable();
  }

  /**
   * Nie zamyka źródła (obiektu przekazanego do konstruktora).
   */
  public void close() throws IOException {
  }

  public synchronized void mark(int readLimit) {
    throw new RuntimeException(messages[0]);
  }

  public boolean markSupported() {
    return false;
  }

  public int read() throws IOException {
    boolean skipCheck = Base64EncodingReader.skipCheck;
    int value = window.available();

    if (!skipCheck) {
      if (value == 0) {
        decodeChunk();
        value = window.available();

        if (value == 0) {
          return -1; // EOF
        }
      }

      value = window.read();
    }

    return value;
  }

  public int read(byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  /**
   * Returns a partial count at end of input, -1 only when no byte was read, and 0 when length is
   * 0.
   */
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int bytesRead = 0;
    int value;

    for (int currentByte = 0; currentByte < length; currentByte++) {
      value = window.available();

      if (value == 0) {
        decodeChunk();
        value = window.available();

        if (value == 0) {
          return (bytesRead > 0) ? bytesRead : -1; // EOF
        }
      }

      value = window.read();
      buffer[offset + currentByte] = (byte) value;
      bytesRead++;
    }

    return bytesRead;
  }

  /**
   * Ponawia odczytywanie z ostatniej sekwencji porównań
   * znaczników(marks).
   */
  public synchronized void reset() throws IOException {
    // Base64DecodingReader does not override reset, so this reaches Reader's default reset, which
    // throws IOException.
    source.reset();
  }

  public long skip(long n) throws IOException {
    throw new RuntimeException(messages[0]);
  }

  private void decodeChunk() throws IOException {
    int bufferStart = 0;
    int charsRead;
    int decodedTriplets;
    int currentChar;

    charsRead = source.read(charBuffer);

    // On end of input the window is left empty, and callers report end of stream.
    if (charsRead <= 0) {
      return;
    }

    // Pomija końcowe znaki dopełnienia '='.
    while ((charsRead > 0) && (charBuffer[charsRead - 1] == '=')) {
      charsRead--;
    }

    // Number of data bytes in this chunk, not of groups: "QUI" (after stripping "QUI=") gives 9/4
    // = 2, and "QQ" gives 6/4 = 1.
    decodedTriplets = charsRead * 3 / 4;
    currentChar = 0;

    while (currentChar < charsRead) {
      byte b1;
      byte b3;
      byte b4;
      int decodedByte1;
      int decodedByte2;
      int decodedByte3;
      byte[] buffer;

      int c1 = charBuffer[currentChar++];
      int c2 = charBuffer[currentChar++];
      // A missing third or fourth character is read as 'A', so a short tail still decodes as a
      // full group, and the bufferStart checks below drop the extra bytes.
      int c3 = currentChar < charsRead ? charBuffer[currentChar++] : 'A';
      int c4 = currentChar < charsRead ? charBuffer[currentChar++] : 'A';

      b1 = decodeTable[c1];

      byte b2 = decodeTable[c2];

      b3 = decodeTable[c3];
      b4 = decodeTable[c4];

      // Four 6-bit values are packed into three bytes (6+2, 4+4 and 2+6 bits). For example, the
      // values 16, 20, 9 and 3 give 65, 66 and 67.
      decodedByte1 = (b1 << 2) | (b2 >>> 4);
      decodedByte2 = ((b2 & 0xf) << 4) | (b3 >>> 2);
      decodedByte3 = ((b3 & 0x3) << 6) | b4;

      buffer = window.getBuffer(window);

      buffer[bufferStart++] = (byte) decodedByte1;

      // Bytes past the computed count are skipped, so stripped padding adds no zero bytes.
      if (bufferStart < decodedTriplets) {
        buffer[bufferStart++] = (byte) decodedByte2;
      }

      if (bufferStart < decodedTriplets) {
        buffer[bufferStart++] = (byte) decodedByte3;
      }
    }

    window.setPosition(window, 0);
    // When only '=' was read, bufferStart stays 0, the limit becomes -1 and the window reads as
    // empty.
    window.setLimit(window, bufferStart - 1);
  }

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
