package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateParts;

/** What a time stamp token says: its time, and the TSA certificate (issuer, subject, serial). */
public class TimeStampInfo {
    private Date time;
    private String serial;
    private String issuer;
    private String subject;
    private Certificate asn1Certificate;

    public Date getTime() { return time; }
    /**
     * setDate fills the field that getTime returns.
     */
    public void setDate(Date value) { time = value; }
    public void setSerial(String value) { serial = value; }
    public void setIssuer(String value) { issuer = value; }
    public void setSubject(String value) { subject = value; }
    public void setAsn1Certificate(Certificate value) { asn1Certificate = value; }

    /** The TSA certificate's DER encoding (what the signature readers decode), or null. */
    public byte[] getCertificate() {
        // Null when no certificate was set; otherwise the encoding is made from the held
        // certificate on each call.
        return asn1Certificate == null ? null : CertificateParts.getEncoded(asn1Certificate);
    }
}
