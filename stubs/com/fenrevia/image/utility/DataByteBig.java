package com.fenrevia.image.utility;

/*
 * Stand-in for the JDeli image library's DataByteBig (outside code, not served by any registry):
 * reads big-endian unsigned values from a byte array; reads past the end give 0.
 */
public class DataByteBig {

    private final byte[] data;
    private int position;

    public DataByteBig(final byte[] data) {
        this.data = data;
    }

    public int getU8() {
        if (position >= data.length) {
            position++;
            return 0;
        }
        return data[position++] & 0xff;
    }

    public int getU16() {
        return (getU8() << 8) | getU8();
    }

    public int getU32() {
        return (getU16() << 16) | getU16();
    }

    public void skip(final int count) {
        position += count;
    }

    public void moveTo(final int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return data.length;
    }
}
