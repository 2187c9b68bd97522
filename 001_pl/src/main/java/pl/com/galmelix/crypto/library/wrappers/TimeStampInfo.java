package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import org.mozilla.jss.pkix.cert.Certificate;

/** What a time stamp token says: time, serial, the TSA certificate. */
public class TimeStampInfo {
    private Date time;
    private String serial;
    private Certificate asn1Certificate;
    private CertificateInfoWrapper certificate;

    public Date getTime() { return time; }
    public void setTime(Date value) { time = value; }
    public String getSerial() { return serial; }
    public void setSerial(String value) { serial = value; }
    public Certificate getAsn1Certificate() { return asn1Certificate; }
    public void setAsn1Certificate(Certificate value) { asn1Certificate = value; }
    public CertificateInfoWrapper getCertificate() { return certificate; }
    public void setCertificate(CertificateInfoWrapper value) { certificate = value; }
}
