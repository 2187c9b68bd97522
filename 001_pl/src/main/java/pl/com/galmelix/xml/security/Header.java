package pl.com.galmelix.xml.security;

/**
 * The namespace prefix the XML-signature elements (transforms, digest and encryption methods) are written
 * with; the signers set it before they build a signature.
 */
public class Header {

    /**
     * Defaults to no prefix. This is shared static state, so a change applies to every later
     * write.
     */
    private static String prefix = "";

    public static String getPrefix() {
        return prefix;
    }

    public static void setPrefix(String value) {
        prefix = value;
    }
}
