package pl.com.galmelix.crypto.library;

/** XML canonicalization methods; toString() gives the algorithm URI. */
public enum CanonicalMode {
    C14N_OMMIT_COMMENTS("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"),
    C14N_WITH_COMMENTS("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"),
    C14N11_OMMIT_COMMENTS("http://www.w3.org/2006/12/xml-c14n11"),
    C14N11_WITH_COMMENTS("http://www.w3.org/2006/12/xml-c14n11#WithComments"),
    C14N_EXC_OMMIT_COMMENTS("http://www.w3.org/2001/10/xml-exc-c14n#"),
    C14N_EXC_WITH_COMMENTS("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");

    private final String uri;

    CanonicalMode(String uri) {
        this.uri = uri;
    }

    public String getAlgorithm() {
        return uri;
    }

    /** The mode of an algorithm URI, or null. */
    public static CanonicalMode fromName(String algorithm) {
        // Exact, case-sensitive match, so a URI must carry its exact fragment; the exclusive forms
        // need the trailing '#'.
        for (CanonicalMode m : values()) {
            if (m.uri.equals(algorithm)) {
                return m;
            }
        }
        return null;
    }

    /** The mode named by its constant or its algorithm URI, or null. */
    public static CanonicalMode fromString(String value) {
        // Constant names are tried before URIs; null or a string matching neither gives null.
        for (CanonicalMode m : values()) {
            if (m.name().equals(value)) {
                return m;
            }
        }
        return fromName(value);
    }

    public static boolean isCanonical(String algorithm) {
        // True only for the six URIs above, exactly as written.
        return fromName(algorithm) != null;
    }

    @Override
    public String toString() {
        return uri;
    }
}
