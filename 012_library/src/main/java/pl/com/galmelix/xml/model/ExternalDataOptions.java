package pl.com.galmelix.xml.model;

/**
 * Where a verification report points at data it names (detached data, a signature's time stamp):
 * mode 0 adds no reference, mode 1 an empty inline value, any other mode a file under the location.
 */
public class ExternalDataOptions {

    /**
     * There is no setter for the mode, so a new instance has mode 0 and adds no reference.
     */
    private int mode;
    private String location;

    public int getMode() {
        return mode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
