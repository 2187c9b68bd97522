/*
 * Builds a small signed CRL with Bouncy Castle, decodes it into the library's CrlStructure, and
 * checks the two uses a CAdES signer makes of it. The identifier from DigestAttributes.createCrlId
 * is encoded and read back as Bouncy Castle's CrlValidatedID. A CrlHolder is put in a SET and
 * round-tripped through JSS encoding. The builder's DER bytes are the reference for both the hash
 * and the round trip.
 */
package pl.com.galmelix.x509.signing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Date;

import org.bouncycastle.asn1.esf.CrlValidatedID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.SET;

import pl.com.galmelix.asn1.CrlHolder;
import pl.com.galmelix.asn1.CrlStructure;

/** The references and values of a CRL a CAdES signer adds: CrlValidatedID and the SignedData's crls entry. */
class CrlReferenceTest {

    @Test
    void crlIsReferencedAndCarried() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        KeyPair kp = kpg.generateKeyPair();
        // The time is a whole number of seconds, so it still compares equal once encoded; the same
        // Date serves as the revocation date and as the expected crlIssuedTime.
        Date thisUpdate = new Date(1_700_000_000_000L);
        X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=CA, C=PL"), thisUpdate);
        // One entry, for serial 10 with reason code 1, so the CRL has a revoked certificate list.
        builder.addCRLEntry(BigInteger.TEN, thisUpdate, 1);
        // CRL number 42 is what the identifier's crlNumber must carry below.
        builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(42)));
        byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
        CrlStructure crl = CrlStructure.decode(der);

        CrlValidatedID id = CrlValidatedID.getInstance(ASN1Util.encode(DigestAttributes.createCrlId(crl)));
        // The hash must be SHA-1 over the whole DER encoding, signature included.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(der), id.getCrlHash().getHashValue());
        assertEquals(new X500Name("CN=CA, C=PL"), id.getCrlIdentifier().getCrlIssuer());
        assertEquals(thisUpdate, id.getCrlIdentifier().getCrlIssuedTime().getDate());
        assertEquals(BigInteger.valueOf(42), id.getCrlIdentifier().getCrlNumber());

        SET crls = new SET();
        crls.addElement(new CrlHolder(crl));
        // Decoding through a SET-OF template of CrlHolder makes each element come back as a
        // CrlHolder, so the cast below holds.
        SET back = (SET) ASN1Util.decode(new SET.OF_Template(CrlHolder.getTemplate()), ASN1Util.encode(crls));
        assertArrayEquals(der, ((CrlHolder) back.elementAt(0)).getCrl().getEncoded());
    }
}
