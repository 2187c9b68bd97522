/*
 * A serializable holder for one float, set by the constructor and kept in a public field.
 */
package pl.com.galmelix.primitive;

/**
 * @hidden
 */
public class FloatBox implements java.io.Serializable {

    private static final long serialVersionUID = -5310876176789747495L;
    public float value = 0;
    public FloatBox(float value) {
        this.value = value;
    }
}
