package pl.com.galmelix.crypto.library.properties;

/** The library's properties made from its CryptoSettings: the label. */
public class LibraryProperties {
    private String label;

    /**
     * The label is stored as given; null is accepted.
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
