/*
 * CAdES revocation references and values made by BouncyCastle are decoded with generic JSS types
 * from this package and encoded again. Equal bytes show that the templates keep every field, tag
 * and order. Each test pairs one structure with the type that reads it: a CRL reference with
 * PairSequence and TripleSequence, a hash with algorithm with ChoiceValue, a certificate reference
 * with UserPair, and revocation values with OptionalTriple.
 */
package pl.com.galmelix.asn1.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.esf.CrlIdentifier;
import org.bouncycastle.asn1.esf.CrlListID;
import org.bouncycastle.asn1.esf.CrlOcspRef;
import org.bouncycastle.asn1.esf.CrlValidatedID;
import org.bouncycastle.asn1.esf.OtherHash;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.RevocationValues;
import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;

/** CAdES revocation references (RFC 5126) made by bcpkix, read by the 002 types and written back unchanged. */
class CadesRefsTest {

    @Test
    void crlReferenceIsReadAndWrittenBack() throws Exception {
        // The CRL's issuer, issue time and CRL number 7.
        CrlIdentifier identifier = new CrlIdentifier(new X500Name("CN=CA, C=PL"),
                new ASN1UTCTime(new Date(1_700_000_000_000L)), BigInteger.valueOf(7));
        // Built from a bare 20-byte array, this is the plain-hash alternative, not algorithm plus
        // value.
        CrlValidatedID bc = new CrlValidatedID(new OtherHash(new byte[20]), identifier);
        byte[] der = bc.getEncoded();

        // The first member is the hash and the second the identifier, whose trailer holds the CRL
        // number and whose body holds the time.
        PairSequence pair = (PairSequence) ASN1Util.decode(PairSequence.getInstance(), der);
        assertEquals(7, pair.getSecond().getTrailer().intValue());
        // UTCTime stores whole seconds, so the milliseconds are divided away before comparing with
        // 1_700_000_000.
        assertEquals(1_700_000_000L, pair.getSecond().getBody().toDate().getTime() / 1000); // jss.jar keeps the clock's ms
        assertArrayEquals(new byte[20], ((OCTET_STRING) pair.getFirst().getValue()).toByteArray());
        assertArrayEquals(der, ASN1Util.encode(pair));

        // Only the CRL list is given; the null OCSP and other parts are omitted, so TripleSequence
        // has to accept absent optional members.
        byte[] ref = new CrlOcspRef(new CrlListID(new CrlValidatedID[] { bc }), null, null).getEncoded();
        TripleSequence triple = (TripleSequence) ASN1Util.decode(TripleSequence.getInstance(), ref);
        assertArrayEquals(ref, ASN1Util.encode(triple));
    }

    @Test
    void otherHashWithAlgorithm() throws Exception {
        // The algorithm-and-value alternative: SHA-256 with a 32-byte zero hash.
        OtherHash bc = new OtherHash(new OtherHashAlgAndValue(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
                new DEROctetString(new byte[32])));
        // Decoding with the ChoiceValue template yields a ChoiceSecondary for this alternative,
        // which is wrapped again in a ChoiceValue to encode it.
        ChoiceSecondary hash = (ChoiceSecondary) ASN1Util.decode(ChoiceValue.getInstance(), bc.getEncoded());
        assertArrayEquals(bc.getEncoded(), ASN1Util.encode(new ChoiceValue(hash)));
    }

    @Test
    void certificateReferenceAndRevocationValues() throws Exception {
        // Issuer as a directory name CN=CA and serial 99.
        IssuerSerial issuer = new IssuerSerial(
                new GeneralNames(new GeneralName(new X500Name("CN=CA"))),
                BigInteger.valueOf(99));
        byte[] certId = new OtherCertID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1), new byte[20], issuer).getEncoded();
        UserPair pair = (UserPair) ASN1Util.decode(UserPair.getInstance(), certId);
        assertArrayEquals(certId, ASN1Util.encode(pair));

        KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
        // A CRL with no entries, only issuer and this-update time, signed with a fresh EC key.
        CertificateList crl = CertificateList.getInstance(
                new X509v2CRLBuilder(new X500Name("CN=CA"), new Date())
                        .build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate()))
                        .getEncoded());
        // Only CRL values are present; the certificate values and other values are null and left
        // out.
        byte[] values = new RevocationValues(new CertificateList[] { crl },
                null, null).getEncoded();
        OptionalTriple triple = (OptionalTriple) ASN1Util.decode(OptionalTriple.getInstance(), values);
        // The first member holds the one CRL.
        assertEquals(1, triple.getFirst().getCrls().size());
        assertArrayEquals(values, ASN1Util.encode(triple));
    }
}
