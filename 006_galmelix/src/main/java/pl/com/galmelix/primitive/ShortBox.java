/*
 * A serializable holder for one short, set by the constructor. When Codec.flag is set,
 * construction inverts BooleanBox.active from its value on entry.
 */
package pl.com.galmelix.primitive;

import pl.com.galmelix.files.Codec;

/**
 * @hidden
 */
public class ShortBox implements java.io.Serializable {

    private static final long serialVersionUID = 4787026455035407055L;
    public short value = 0;
    public ShortBox(final short value) {
        boolean active = BooleanBox.active;
        this.value = value;
        if (Codec.flag) {
            BooleanBox.active = !active;
        }
    }
    
}
