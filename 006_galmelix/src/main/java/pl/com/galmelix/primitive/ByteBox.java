/*
 * A serializable holder for one byte, set by the constructor and kept in a public field.
 */
package pl.com.galmelix.primitive;

/**
 * @hidden
 */
public class ByteBox implements java.io.Serializable {

    private static final long serialVersionUID = 3476691099601100054L;
    public byte value = 0;
    public ByteBox(byte value) {
        this.value = value;
    }
}
