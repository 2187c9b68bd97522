package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs10.CertificationRequest;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

/**
 * Builds a PKCS#10 certificate request (RFC 2986) whose signature is made
 * outside (on a PKCS#11 token, over a SHA-1 DigestInfo with RSA PKCS#1 v1.5).
 */
public class CertificateUtil {

    /** sha1WithRSAEncryption, 1.2.840.113549.1.1.5 */
    private static final OBJECT_IDENTIFIER SHA1_WITH_RSA = OBJECT_IDENTIFIER.PKCS1.subBranch(5);

    /**
     * The to-be-signed part of the request: version 0, the subject, its
     * public key and an empty attribute set.
     */
    public static org.mozilla.jss.a.a createCertificationRequestInfo(SubjectPublicKeyInfo spki, Name subject) {
        // Version 0 is the only PKCS#10 version. The attribute set is empty, so nothing extra is
        // requested.
        return new org.mozilla.jss.a.a(new INTEGER(0L), subject, spki, new SET());
    }

    /**
     * The request: the info, the signature algorithm and the signature made over the
     * DER encoding of the info.
     */
    public static CertificationRequest createCertificationRequest(org.mozilla.jss.a.a info, byte[] signature)
            throws IOException, InvalidBERException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(info);
        // The NULL parameters are the usual encoding for RSA with SHA-1. The algorithm must match
        // how the signature was made outside.
        seq.addElement(new AlgorithmIdentifier(SHA1_WITH_RSA, new NULL()));
        // The 0 means no unused bits in the last byte, so the signature bytes are taken whole.
        seq.addElement(new BIT_STRING(signature, 0));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The signature must have been made over exactly the DER encoding of info, or the request
        // will not verify.
        seq.encode(out);
        // JSS builds a CertificationRequest from its parts only by decoding
        return (CertificationRequest) CertificationRequest.getTemplate()
                .decode(new ByteArrayInputStream(out.toByteArray()));
    }
}
