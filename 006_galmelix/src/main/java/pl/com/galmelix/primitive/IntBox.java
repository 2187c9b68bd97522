/*
 * A serializable holder for one int, set by the constructor. Each construction flips the static
 * Codec.flag when BooleanBox.active was set on entry.
 */
package pl.com.galmelix.primitive;

import pl.com.galmelix.files.Codec;

/**
 * @hidden
 */
public class IntBox implements java.io.Serializable {

    private static final long serialVersionUID = 9100291634427657247L;
    public int value = 0;
    public IntBox(final int value) {
        boolean active = BooleanBox.active;
        this.value = value;
        if (active) {
            Codec.flag = !Codec.flag;
        }
    }
    
}
