package pl.com.galmelix.xml.schema;

/**
 * The options a verification request asks the report to answer with: its items are option
 * elements (a signing identifier, a sign stamp, a policy, a time-stamp holder), the first one the
 * report knows is used.
 */
public class ResponseTypeElement {

    /**
     * Starts empty rather than null; setItems stores the array it is given as is.
     */
    private Object[] items = new Object[0];

    public Object[] getItems() {
        return items;
    }

    public void setItems(Object[] items) {
        this.items = items;
    }
}
