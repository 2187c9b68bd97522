package pl.com.galmelix.xml.model;

/**
 * Identifier of the time stamp a signature already carries.
 */
public class TimeStampHolder {

    /**
     * Both fields are set through setters and kept as plain strings.
     */
    private String timeStampId;

    public void setTimeStampId(String timeStampId) {
        this.timeStampId = timeStampId;
    }

    private String time;

    public void setTime(String time) {
        this.time = time;
    }
}
