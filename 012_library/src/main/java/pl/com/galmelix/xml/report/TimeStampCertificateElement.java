package pl.com.galmelix.xml.report;

import java.net.URI;

import pl.com.galmelix.xml.tasks.AbstractCertificateType;

/**
 * A signed reference or a time stamp of a signature in a verification report: its id, its time
 * and the certificate it was made with; the report's time-stamp certificate uses the certificate
 * fields alone.
 */
public class TimeStampCertificateElement extends AbstractCertificateType {

    /**
     * All three fields start null; a writer of the report has to allow for any of them being
     * unset.
     */
    private DateTimeElement time;
    private URI uri;
    /**
     * This stays null when the element is used only for its inherited certificate fields.
     */
    private CertificateContent content;

    public DateTimeElement getTime() {
        return time;
    }

    public void setTime(DateTimeElement time) {
        this.time = time;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public CertificateContent getContent() {
        return content;
    }

    public void setContent(CertificateContent content) {
        this.content = content;
    }
}
