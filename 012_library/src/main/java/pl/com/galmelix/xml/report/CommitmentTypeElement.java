package pl.com.galmelix.xml.report;

/**
 * The commitment type the signature declares.
 */
public class CommitmentTypeElement extends ReportElement {

    public CommitmentTypeElement() {
    }

    /**
     * The commitment type is kept as its text form only.
     */
    public CommitmentTypeElement(Object value) {
        super(value);
    }
}
