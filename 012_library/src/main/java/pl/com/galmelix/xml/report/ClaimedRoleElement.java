package pl.com.galmelix.xml.report;

/**
 * The role the signer claims (XAdES claimed role).
 */
public class ClaimedRoleElement extends ReportElement {

    public ClaimedRoleElement() {
    }

    /**
     * The claimed role is stored as text; null leaves the value unset.
     */
    public ClaimedRoleElement(Object value) {
        super(value);
    }
}
