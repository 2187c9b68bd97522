/*
 * Holds a label, a single value and an ordered list of distinct values for one trust-list entry;
 * addValue reads the shared Settings2 flags before it appends anything.
 */
package pl.com.galmelix.trustlist;

import java.util.ArrayList;

public class Entry {

    private ArrayList<String> values;
    private String label;
    private String value;

    public Entry() {

        values = new ArrayList<String>();
    }

    /**
     * Ignores null and any value already present; contains compares by equals over a linear scan.
     * Nothing is added while the Settings2 flags are non-null.
     */
    public void addValue(String value) {

        int[] flags = Settings2.getFlags();

        if (value != null) {
            boolean exists = values.contains(value);
            if (flags != null || exists) {
                return;
            }
            values.add(value);
        }
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
