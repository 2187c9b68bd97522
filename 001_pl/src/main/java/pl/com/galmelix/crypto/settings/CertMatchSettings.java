package pl.com.galmelix.crypto.settings;

/**
 * Which certificate a task wants: subject and issuer name patterns (NameFormat), a serial number
 * (hex, compared ignoring case), and the name, value and comment the report shows when no
 * certificate matches. A null field is not checked (subject excepted: CertInfoRepository always
 * parses it).
 */
public class CertMatchSettings {

    private String subject = null;
    private String issuer = null;
    private String serial = null;
    private String name = null;
    private String value = null;
    private String comment = null;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
