package pl.com.galmelix.xml.tasks;

import java.net.URI;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * What a time stamp of a task ({@link TimeStamp}) and an archive time stamp ({@link ArchiveTimeStamp}) both hold:
 * the URI of the time-stamp token, its time and the time-stamping authority's certificate. A
 * {@link TimeStampList} holds them.
 */
public class AbstractTimeStamp extends BaseXmlNode {

    /**
     * All three fields start null and the setters accept null, so readers must allow for a time
     * stamp with missing parts.
     */
    protected URI uri;
    protected GMTTime gmtTime;
    protected TimeStampingCertificate timeStampingCertificate;

    public URI getURI() {
        return uri;
    }

    /**
     * The URI is stored as given, with no check.
     */
    public void setURI(URI uri) {
        this.uri = uri;
    }

    public GMTTime getGMTTime() {
        return gmtTime;
    }

    public void setGMTTime(GMTTime gmtTime) {
        this.gmtTime = gmtTime;
    }

    public TimeStampingCertificate getTimeStampingCertificate() {
        return timeStampingCertificate;
    }

    public void setTimeStampingCertificate(TimeStampingCertificate timeStampingCertificate) {
        this.timeStampingCertificate = timeStampingCertificate;
    }

}
