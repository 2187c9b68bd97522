/*
 * Resolves a signature algorithm from what a signature carries: either a full signature OID, or a
 * key algorithm OID that must be joined with the digest. Full OIDs are looked up directly. Key
 * OIDs go through a search by digest and key family (RSA, ECDSA, RSA-PSS), which returns the first
 * constant in declaration order. Combinations with no match give null.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Signature algorithms: the name java.security.Signature knows (toString()), the OID of the
 * signature algorithm identifier and the digest it uses.
 */
public enum SupportedSignatureAlgorithm {
    SHA1withRSA("SHA1withRSA", "1.2.840.113549.1.1.5", SupportedDigestAlgorithm.SHA1),
    SHA2_224withRSA("SHA224withRSA", "1.2.840.113549.1.1.14", SupportedDigestAlgorithm.SHA224),
    SHA2_256withRSA("SHA256withRSA", "1.2.840.113549.1.1.11", SupportedDigestAlgorithm.SHA256),
    SHA2_384withRSA("SHA384withRSA", "1.2.840.113549.1.1.12", SupportedDigestAlgorithm.SHA384),
    SHA2_512withRSA("SHA512withRSA", "1.2.840.113549.1.1.13", SupportedDigestAlgorithm.SHA512),
    /**
     * Both MGF1 entries share the RSASSA-PSS OID and differ only in their digest, which is why the
     * OID lookup skips them.
     */
    SHA2_256withRSAandMGF1("SHA256withRSAandMGF1", "1.2.840.113549.1.1.10", SupportedDigestAlgorithm.SHA256),
    SHA2_512withRSAandMGF1("SHA512withRSAandMGF1", "1.2.840.113549.1.1.10", SupportedDigestAlgorithm.SHA512),
    SHA1withECDSA("SHA1withECDSA", "1.2.840.10045.4.1", SupportedDigestAlgorithm.SHA1),
    SHA2_224withECDSA("SHA224withECDSA", "1.2.840.10045.4.3.1", SupportedDigestAlgorithm.SHA224),
    SHA2_256withECDSA("SHA256withECDSA", "1.2.840.10045.4.3.2", SupportedDigestAlgorithm.SHA256),
    SHA2_384withECDSA("SHA384withECDSA", "1.2.840.10045.4.3.3", SupportedDigestAlgorithm.SHA384),
    SHA2_512withECDSA("SHA512withECDSA", "1.2.840.10045.4.3.4", SupportedDigestAlgorithm.SHA512);

    static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";
    static final String RSASSA_PSS = "1.2.840.113549.1.1.10";
    static final String EC_PUBLIC_KEY = "1.2.840.10045.2.1";

    private final String jcaName;
    private final String oid;
    private final SupportedDigestAlgorithm digest;

    SupportedSignatureAlgorithm(String jcaName, String oid, SupportedDigestAlgorithm digest) {
        this.jcaName = jcaName;
        this.oid = oid;
        this.digest = digest;
    }

    /** The RSA signature algorithm over the given digest. */
    public static SupportedSignatureAlgorithm forDigest(SupportedDigestAlgorithm digest) {
        return byKeyAndDigest(RSA_ENCRYPTION, digest);
    }

    /**
     * Sorts the constants into families, ECDSA by the name suffix and PSS by the OID. For example,
     * id-ecPublicKey with SHA384 gives SHA2_384withECDSA, while RSASSA-PSS with SHA384 gives null
     * because no PSS entry has that digest. A null digest matches nothing.
     */
    private static SupportedSignatureAlgorithm byKeyAndDigest(String keyOid, SupportedDigestAlgorithm digest) {
        boolean ec = EC_PUBLIC_KEY.equals(keyOid);
        boolean pss = RSASSA_PSS.equals(keyOid);
        for (SupportedSignatureAlgorithm a : values()) {
            if (a.digest != digest) {
                continue;
            }
            boolean aEc = a.jcaName.endsWith("ECDSA");
            boolean aPss = a.oid.equals(RSASSA_PSS);
            if (aEc == ec && aPss == pss) {
                return a;
            }
        }
        return null;
    }

    /**
     * The algorithm a signer info names: a full signature OID decides alone; a key algorithm OID
     * (rsaEncryption, id-ecPublicKey, RSASSA-PSS) is joined with the digest algorithm.
     */
    public static SupportedSignatureAlgorithm fromAlgorithm(String dottedOid, SupportedDigestAlgorithm digest) {
        // No OID at all is taken as plain RSA, e.g. null with SHA1 gives SHA1withRSA.
        if (dottedOid == null) {
            return forDigest(digest);
        }
        if (RSA_ENCRYPTION.equals(dottedOid) || EC_PUBLIC_KEY.equals(dottedOid) || RSASSA_PSS.equals(dottedOid)) {
            return byKeyAndDigest(dottedOid, digest);
        }
        // A full signature OID wins over the digest: "1.2.840.113549.1.1.11" with SHA512 still
        // gives SHA2_256withRSA.
        return fromOid(dottedOid);
    }

    public static SupportedSignatureAlgorithm fromAlgorithm(AlgorithmIdentifier algId, SupportedDigestAlgorithm digest) {
        return fromAlgorithm(algId == null ? null : algId.getOID().toDottedString(), digest);
    }

    public static SupportedSignatureAlgorithm fromAlgorithm(OBJECT_IDENTIFIER oid, SupportedDigestAlgorithm digest) {
        return fromAlgorithm(oid == null ? null : oid.toDottedString(), digest);
    }

    public static SupportedSignatureAlgorithm fromOid(String dottedOid) {
        for (SupportedSignatureAlgorithm a : values()) {
            // A bare PSS OID maps to no single constant, so it gives null here.
            if (a.oid.equals(dottedOid) && !RSASSA_PSS.equals(dottedOid)) {
                return a;
            }
        }
        return null;
    }

    public static SupportedSignatureAlgorithm fromAlgorithmIdentifier(AlgorithmIdentifier algId) {
        // Unlike fromAlgorithm, a null identifier gives null here rather than an RSA default.
        return algId == null ? null : fromOid(algId.getOID().toDottedString());
    }

    @Override
    public String toString() {
        return jcaName;
    }
}
