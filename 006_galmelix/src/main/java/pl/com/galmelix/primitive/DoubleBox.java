/*
 * A serializable holder for one double, set by the constructor and kept in a public field.
 */
package pl.com.galmelix.primitive;

/**
 * @hidden
 */
public class DoubleBox implements java.io.Serializable {

    private static final long serialVersionUID = 7952318644667175964L;
    public double value = 0;
    public DoubleBox(double value) {
        this.value = value;
    }
}
