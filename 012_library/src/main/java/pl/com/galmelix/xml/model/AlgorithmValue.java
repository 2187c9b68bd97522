/*
 * A mutable holder for one algorithm name, set through the constructor or the setter, and null
 * until either sets it.
 */
package pl.com.galmelix.xml.model;

/**
 * Name of a signature algorithm option.
 */
public class AlgorithmValue {

    public AlgorithmValue() {
    }

    public AlgorithmValue(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
