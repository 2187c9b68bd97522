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
}
