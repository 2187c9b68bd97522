/*
 * A plain bean for one time stamp; SignatureWrapper keeps one as its signature time stamp and a
 * list of them as archive time stamps.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** A time stamp found on a signature: its id, time and the TSA certificate. */
public class TimeStampWrapper {
    private String timeStampId;
    private Date timeStampTime;
    private KeyCertInfo timeStampingCertificate;

    public String getTimeStampId() { return timeStampId; }
    public void setTimeStampId(String value) { timeStampId = value; }
    public Date getTimeStampTime() { return timeStampTime; }
    public void setTimeStampTime(Date value) { timeStampTime = value; }
    public KeyCertInfo getTimeStampingCertificate() { return timeStampingCertificate; }
    /**
     * Stores the KeyCertInfo as given; every field is null until set.
     */
    public void setTimeStampingCertificate(KeyCertInfo value) { timeStampingCertificate = value; }
}
