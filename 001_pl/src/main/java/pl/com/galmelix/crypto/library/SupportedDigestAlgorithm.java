/*
 * Ties each supported digest to its JCA name, its OID and its XML digest URI. Lookups from an OID
 * or a URI return null when nothing matches. SHA-256 is the default, and the stored length is the
 * digest size in bytes.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * Digest algorithms the engine signs and verifies with: the name MessageDigest knows
 * (toString()), the OID of the algorithm identifier and the XMLDSig/XMLEnc digest method URI.
 */
public enum SupportedDigestAlgorithm {
    /**
     * The last argument is the output length in bytes, e.g. 32 for SHA-256's 256 bits.
     */
    SHA1("SHA-1", "1.3.14.3.2.26", "http://www.w3.org/2000/09/xmldsig#sha1", 20),
    SHA224("SHA-224", "2.16.840.1.101.3.4.2.4", "http://www.w3.org/2001/04/xmldsig-more#sha224", 28),
    SHA256("SHA-256", "2.16.840.1.101.3.4.2.1", "http://www.w3.org/2001/04/xmlenc#sha256", 32),
    SHA384("SHA-384", "2.16.840.1.101.3.4.2.2", "http://www.w3.org/2001/04/xmldsig-more#sha384", 48),
    SHA512("SHA-512", "2.16.840.1.101.3.4.2.3", "http://www.w3.org/2001/04/xmlenc#sha512", 64);

    private final String jcaName;
    private final String oid;
    private final String xmlAlgorithm;
    private final int digestLength;

    SupportedDigestAlgorithm(String jcaName, String oid, String xmlAlgorithm, int digestLength) {
        this.jcaName = jcaName;
        this.oid = oid;
        this.xmlAlgorithm = xmlAlgorithm;
        this.digestLength = digestLength;
    }

    public static SupportedDigestAlgorithm getDefault() {
        return SHA256;
    }

    /**
     * Builds a new OBJECT_IDENTIFIER on every call.
     */
    public OBJECT_IDENTIFIER getOid() {
        return new OBJECT_IDENTIFIER(oid);
    }

    public String getXmlAlgorithm() {
        return xmlAlgorithm;
    }

    /**
     * Static, so a null algorithm can be passed; it gives 0.
     */
    public static int getDigestLength(SupportedDigestAlgorithm algorithm) {
        return algorithm == null ? 0 : algorithm.digestLength;
    }

    /**
     * An exact dotted-string match, e.g. "2.16.840.1.101.3.4.2.1" gives SHA256; null or unknown
     * input gives null.
     */
    public static SupportedDigestAlgorithm fromOid(String dotted) {
        for (SupportedDigestAlgorithm a : values()) {
            if (a.oid.equals(dotted)) {
                return a;
            }
        }
        return null;
    }

    public static SupportedDigestAlgorithm fromOid(OBJECT_IDENTIFIER oid) {
        return oid == null ? null : fromOid(oid.toDottedString());
    }

    /**
     * An alias of fromOid(OBJECT_IDENTIFIER), just as getFromXMLDSIGConstant is an alias of
     * fromXmlAlgorithm.
     */
    public static SupportedDigestAlgorithm fromOID(OBJECT_IDENTIFIER oid) {
        return fromOid(oid);
    }

    public static SupportedDigestAlgorithm fromXmlAlgorithm(String uri) {
        for (SupportedDigestAlgorithm a : values()) {
            if (a.xmlAlgorithm.equals(uri)) {
                return a;
            }
        }
        return null;
    }

    public static SupportedDigestAlgorithm getFromXMLDSIGConstant(String uri) {
        return fromXmlAlgorithm(uri);
    }

    @Override
    public String toString() {
        return jcaName;
    }
}
