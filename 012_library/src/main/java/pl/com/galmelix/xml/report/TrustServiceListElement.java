package pl.com.galmelix.xml.report;

/**
 * Trust list data of the issuer of the signing certificate.
 */
public class TrustServiceListElement extends ReportElement {

    public TrustServiceListElement() {
    }

    /**
     * The trust list data is stored as text; children are added separately.
     */
    public TrustServiceListElement(Object value) {
        super(value);
    }
}
