/*
 * Holds a fixed-size character buffer for a Base64DecodingReader and hands out its characters one
 * at a time. The owning reader fills the buffer through the static accessors and sets position and
 * limit, and read and available then work from those two fields.
 */
package pl.com.galmelix.e.base64;

class CharBufferReader {
    /**
     * Index of the last valid character, inclusive; -1 means the buffer holds nothing.
     */
    private int limit;
    private char[] buffer = null;
    final Base64DecodingReader source;
    private int position = 0;
    public CharBufferReader(Base64DecodingReader src, int bufFactor) {
        limit = -1;
        source = src;
        buffer = new char[bufFactor];
    }
    /**
     * Counts the characters left from position through limit, for example 3 when position is 2 and
     * limit is 4, and 0 when limit is negative.
     */
    public int available() {
        boolean skip = Base64EncodingReader.skipCheck;
        int count = limit;
        if (!skip) {
            if (count < 0) {
                return 0;
            }
            count = limit - position;
        }
        return count + 1;
    }
    /**
     * Returns the next character and advances position, or -1 once position has passed limit.
     */
    public int read() {
        boolean skip = Base64EncodingReader.skipCheck;
        int result = position;
        if (!skip) {
            int c = -1;
            if (position <= limit) {
                c = buffer[position];
                position++;
            }
            result = c;
        }
        return result;
    }

    // Accessors for the owning reader
    static char[] getBuffer(CharBufferReader reader) {
        // Static accessors let the owning reader refill the shared buffer and reset its bounds in
        // place.
        return reader.buffer;
    }

    static void setPosition(CharBufferReader reader, int position) {
        reader.position = position;
    }

    static void setLimit(CharBufferReader reader, int limit) {
        reader.limit = limit;
    }
}
