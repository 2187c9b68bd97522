/*
 * A serializable holder for one long, set by the constructor and kept in a public field.
 */
package pl.com.galmelix.primitive;

/**
 * @hidden
 */
public class LongBox implements java.io.Serializable {

    private static final long serialVersionUID = -5123136157961671736L;
    public long value = 0;
    public LongBox(long value) {
        this.value = value;
    }
}
