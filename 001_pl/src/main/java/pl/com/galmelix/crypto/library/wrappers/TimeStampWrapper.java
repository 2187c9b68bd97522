package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

/** A time stamp found on a signature: its id, time and the TSA certificate. */
public class TimeStampWrapper {
    private String timeStampId;
    private Date timeStampTime;
    private CertificateInfoWrapper timeStampingCertificate;

    public String getTimeStampId() { return timeStampId; }
    public void setTimeStampId(String value) { timeStampId = value; }
    public Date getTimeStampTime() { return timeStampTime; }
    public void setTimeStampTime(Date value) { timeStampTime = value; }
    public CertificateInfoWrapper getTimeStampingCertificate() { return timeStampingCertificate; }
    public void setTimeStampingCertificate(CertificateInfoWrapper value) { timeStampingCertificate = value; }
}
