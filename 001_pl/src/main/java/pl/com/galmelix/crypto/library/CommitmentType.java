/*
 * Maps each XAdES commitment type to its CommitmentTypeId URI and its CAdES OID, and back again.
 * The URI and OID lookups scan the constants in order and fall back to NOT_SET, so callers always
 * get a constant, even for unknown input.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * XAdES commitment types (ETSI TS 101 903, 7.2.6): the URI of CommitmentTypeId and the OID of the
 * CAdES commitment-type-indication (ETSI TS 101 733).
 */
public enum CommitmentType {
    /**
     * Holds a null URI and a null OID, so neither lookup can match it; it is reached only as the
     * fallback.
     */
    NOT_SET(null, null),
    PROOF_OF_ORIGIN("http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin", "1.2.840.113549.1.9.16.6.1"),
    PROOF_OF_RECEIPT("http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt", "1.2.840.113549.1.9.16.6.2"),
    PROOF_OF_DELIVERY("http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery", "1.2.840.113549.1.9.16.6.3"),
    PROOF_OF_SENDER("http://uri.etsi.org/01903/v1.2.2#ProofOfSender", "1.2.840.113549.1.9.16.6.4"),
    PROOF_OF_APPROVAL("http://uri.etsi.org/01903/v1.2.2#ProofOfApproval", "1.2.840.113549.1.9.16.6.5"),
    PROOF_OF_CREATION("http://uri.etsi.org/01903/v1.2.2#ProofOfCreation", "1.2.840.113549.1.9.16.6.6");

    private final String uri;
    private final String oid;

    CommitmentType(String uri, String oid) {
        this.uri = uri;
        this.oid = oid;
    }

    public String getUri() { return uri; }
    /**
     * Builds a new OBJECT_IDENTIFIER on each call; NOT_SET gives null.
     */
    public OBJECT_IDENTIFIER getOID() { return oid == null ? null : new OBJECT_IDENTIFIER(oid); }

    /**
     * An exact, case-sensitive match; a null or unknown value matches nothing and gives NOT_SET.
     */
    public static CommitmentType fromUri(String value) {
        for (CommitmentType t : values()) {
            if (t.uri != null && t.uri.equals(value)) {
                return t;
            }
        }
        return NOT_SET;
    }

    public static CommitmentType fromOid(String value) {
        for (CommitmentType t : values()) {
            if (t.oid != null && t.oid.equals(value)) {
                return t;
            }
        }
        return NOT_SET;
    }
}
