/*
 * Holds the bytes decoded by Base64DecodingStream, together with a read cursor (position) and the
 * index of the last valid byte (limit). The owner writes straight into the array returned by
 * getBuffer and then sets position to 0 and limit to the last index written. available and read
 * then drain the bytes in order until position passes limit.
 */
package pl.com.galmelix.e.base64;

class ByteWindow {
  private byte[] buffer;
  private int position;
  private int limit;

  final Base64DecodingStream owner;

  public ByteWindow(Base64DecodingStream source, int size) {
    owner = source;

    buffer = null;
    position = 0;
    // A limit of -1 means the window is empty.
    limit = -1;
    buffer = new byte[size];
  }

  public int available() {
    int result = limit;

    if (!Base64EncodingReader.skipCheck) {
      if (result < 0)
        return 0;

      // For example, a limit of 2 and a position of 0 give 2 - 0 + 1 = 3 bytes left.
      result = limit - position;
    }
    return result + 1;
  }

  public int read() {
    int result = -1;
    int pos = position;

    if (!Base64EncodingReader.skipCheck) {
      if (pos <= limit) {
        // Bajt zwracany bez znaku (0-255).
        result = buffer[position] & 0xff;
        ++position;
      }

      pos = result;
    }
    return pos;
  }

  public static byte[] getBuffer(ByteWindow w) {
    return w.buffer;
  }

  public static void setPosition(ByteWindow w, int position) {
    w.position = position;
  }


  public static void setLimit(ByteWindow w, int limit) {
    w.limit = limit;
  }

}
