/*
 * Holds the Base64 characters produced by Base64EncodingReader, together with a read cursor
 * (position) and the index of the last valid character (limit). The owner fills the array returned
 * by getBuffer and then sets position to 0 and limit to the last index written. available and read
 * then hand the characters out in order, and read returns -1 once position passes limit.
 */
package pl.com.galmelix.e.base64;

class CharWindow {
  private char[] buffer;
  private int position;
  private int limit;

  final Base64EncodingReader owner;

  public CharWindow(Base64EncodingReader source, int size) {
    owner = source;

    buffer = null;
    position = 0;
    // A limit of -1 means the window is empty.
    limit = -1;
    buffer = new char[size];
  }

  public int available() {
    int result;

    result = limit;
    if (!Base64EncodingReader.skipCheck) {
      if (result < 0) {
        return 0;
      }

      // For example, a limit of 3 and a position of 1 give 3 - 1 + 1 = 3 characters left.
      result = limit - position;
    }

    return result + 1;
  }

  public int read() {
    int result;
    int pos;

    result = -1;

    pos = position;
    if (!Base64EncodingReader.skipCheck) {
      if (pos <= limit) {
        result = buffer[position];
        ++position;
      }

      pos = result;
    }

    return pos;
  }

  public static char[] getBuffer(CharWindow w) {
    return w.buffer;
  }

  public static void setPosition(CharWindow w, int position) {
    w.position = position;
  }


  public static void setLimit(CharWindow w, int limit) {
    w.limit = limit;
  }

}
