package pl.com.galmelix.xml.model;

/**
 * A time-stamp request of the task list: the data to time-stamp (location or bytes).
 */
public class TimestampRequest {

    /**
     * The data to time-stamp, in the SourceDocument form of location or bytes.
     */
    private SourceDocument data;

    public SourceDocument getData() {
        return data;
    }

    public void setData(SourceDocument data) {
        this.data = data;
    }
}
