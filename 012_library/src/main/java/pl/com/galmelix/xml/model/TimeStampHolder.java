package pl.com.galmelix.xml.model;

/**
 * Identifier of the time stamp a signature already carries.
 */
public class TimeStampHolder {

    private String timeStampId;

    public String getTimeStampId() {
        return timeStampId;
    }

    public void setTimeStampId(String timeStampId) {
        this.timeStampId = timeStampId;
    }

    private String time;

    /** The time of the time stamp, formatted as the report writes dates. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
