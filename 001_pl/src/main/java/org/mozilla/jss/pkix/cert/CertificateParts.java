package org.mozilla.jss.pkix.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * The parts of a {@link Certificate} as they stand in its DER encoding:
 * <pre>
 * Certificate ::= SEQUENCE {
 *   tbsCertificate      TBSCertificate,
 *   signatureAlgorithm  AlgorithmIdentifier,
 *   signatureValue      BIT STRING }
 * </pre>
 * (JSS's Certificate keeps them but gives out only the decoded TBSCertificate.)
 */
public final class CertificateParts {

    private static final SEQUENCE.Template TEMPLATE = new SEQUENCE.Template();

    static {
        // The TBSCertificate is kept as ANY so that getInfoEncoding returns its bytes exactly as
        // they stand in the encoding. These are the bytes the signature covers, not a rebuilt
        // structure.
        TEMPLATE.addElement(ANY.getTemplate());
        TEMPLATE.addElement(AlgorithmIdentifier.getTemplate());
        TEMPLATE.addElement(BIT_STRING.getTemplate());
    }

    private CertificateParts() {
    }

    /** The certificate's DER encoding. */
    public static byte[] getEncoded(Certificate certificate) {
        return ASN1Util.encode(certificate);
    }

    /** The DER encoding of the TBSCertificate, the bytes the signature covers. */
    public static byte[] getInfoEncoding(Certificate certificate) {
        return ((ANY) parts(certificate).elementAt(0)).getEncoded();
    }

    /** The signature algorithm of the outer certificate structure. */
    public static AlgorithmIdentifier getAlgId(Certificate certificate) {
        return (AlgorithmIdentifier) parts(certificate).elementAt(1);
    }

    /** The signature value's bits. */
    public static byte[] getSignature(Certificate certificate) {
        return ((BIT_STRING) parts(certificate).elementAt(2)).getBits();
    }

    /**
     * Every getter encodes the whole certificate and decodes it again, so reading several parts
     * costs one round trip per part.
     */
    private static SEQUENCE parts(Certificate certificate) {
        try {
            return (SEQUENCE) ASN1Util.decode(TEMPLATE, getEncoded(certificate));
        } catch (InvalidBERException e) {
            // the encoding was made from a decoded certificate, so it decodes again
            throw new IllegalStateException(e);
        }
    }
}
