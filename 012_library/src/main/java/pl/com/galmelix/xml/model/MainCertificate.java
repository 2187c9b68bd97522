package pl.com.galmelix.xml.model;

/**
 * The main certificate named in a signature container's header.
 */
public class MainCertificate {

    public MainCertificate() {
    }

    /**
     * Keeps the text as given; nothing is decoded or checked here.
     */
    public MainCertificate(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
