/*
 * A serializable pair of strings in which either part may be null. The int constructors convert
 * through Integer.toString.
 */
package pl.com.galmelix.model;

public class Tuple implements java.io.Serializable {

    private static final long serialVersionUID = 3899557141955314975L;

    private String first = null;
    private String second = null;
    
    // ************** Section: Constructor ******************

    /**
     * Creates new Tuple.
     */
    public Tuple(String first) {
        this.first = first;
    }

    /**
     * Creates new Tuple.
     */
    public Tuple(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Creates new Tuple.
     */
    public Tuple(int first) {
        // The second part stays null, as in the one-string form.
        this.first = Integer.toString(first);
    }

    /**
     * Creates new Tuple.
     */
    public Tuple(int first, int second) {
        // For example, Tuple(3, -7) stores "3" and "-7".
        this.first = Integer.toString(first);
        this.second = Integer.toString(second);
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

}
