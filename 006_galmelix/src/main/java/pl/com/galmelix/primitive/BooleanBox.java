/*
 * A serializable holder for one public boolean, plus a static active switch that IntBox and
 * ShortBox read.
 */
package pl.com.galmelix.primitive;

/**
 * @hidden
 */
public class BooleanBox implements java.io.Serializable {

    private static final long serialVersionUID = -359458609603313585L;

    public static boolean active;
    
    public boolean value = false;
    public BooleanBox(boolean value) {
        this.value = value;
    }
}
