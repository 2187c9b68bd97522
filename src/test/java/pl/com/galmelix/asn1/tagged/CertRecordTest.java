/*
 * An attribute certificate body is built from this package's generic tagged records and encoded
 * with JSS. BouncyCastle then parses the bytes as AttributeCertificateInfo, so the record layout
 * is checked by an independent reader. The CertRecord constructor takes the fields in the
 * structure's order, as the checks on serial, validity, attributes and extensions show. The DER is
 * decoded again with CertRecordDecoder and re-encoded, which must give the same bytes.
 */
package pl.com.galmelix.asn1.tagged;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.x509.AttCertIssuer;
import org.bouncycastle.asn1.x509.AttributeCertificateInfo;
import org.bouncycastle.asn1.x509.V2Form;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AVA;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.GeneralName;

/** An attribute certificate body (RFC 5755) built from the tagged records and read by bcpkix and decoded back. */
class CertRecordTest {

    /**
     * One GeneralNames entry of choice 4, a directory name holding only a CN.
     */
    private static SEQUENCE names(String cn) throws Exception {
        Name name = new Name();
        name.addCommonName(cn);
        SEQUENCE names = new SEQUENCE();
        names.addElement(new GeneralName(4, name));
        return names;
    }

    @Test
    void attributeCertificateInfoIsRfc5755() throws Exception {
        // Names plus serial 1234 become the holder's base certificate ID; the null third member
        // leaves that optional part out.
        TaggedTriple holderCert = new TaggedTriple(names("CA"), new INTEGER(1234), null);
        NameRecord holder = new NameRecord(holderCert, null, null);
        // BouncyCastle reads this wrapper as a V2Form issuer whose issuerName is CN=Issuer.
        Flags issuer = new Flags(new TaggedChain(names("Issuer"), null, null));
        AlgorithmIdentifier alg = new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.13"));
        // The second instant is 86400000 ms, one day, after the first; only the end is checked.
        Date from = new Date(1_700_000_000_000L);
        Date to = new Date(1_700_086_400_000L);
        SET values = new SET();
        values.addElement(new UTF8String("role"));
        SEQUENCE attributes = new SEQUENCE();
        attributes.addElement(new Attribute(new OBJECT_IDENTIFIER("2.5.4.72"), values));
        SEQUENCE extensions = new SEQUENCE();
        extensions.addElement(new Extension(new OBJECT_IDENTIFIER("2.5.29.56"), false,
                new OCTET_STRING(new byte[] { 5, 0 })));
        CertRecord record = new CertRecord(new INTEGER(1), holder, issuer, alg, new INTEGER(99),
                new SignatureInfo(new GeneralizedTime(from), new GeneralizedTime(to)), attributes, null, extensions);
        byte[] der = ASN1Util.encode(record);

        AttributeCertificateInfo bc = AttributeCertificateInfo.getInstance(der);
        assertEquals(BigInteger.valueOf(1234), bc.getHolder().getBaseCertificateID().getSerial().getValue());
        AttCertIssuer bcIssuer = bc.getIssuer();
        assertEquals("CN=Issuer", V2Form.getInstance(bcIssuer.getIssuer()).getIssuerName().getNames()[0].getName().toString());
        assertEquals(BigInteger.valueOf(99), bc.getSerialNumber().getValue());
        assertEquals(to, bc.getAttrCertValidityPeriod().getNotAfterTime().getDate());
        assertEquals(1, bc.getExtensions().getExtensionOIDs().length);
        // The regex keeps the text between the opening bracket and the first comma, that is, the
        // attribute type from the sequence's string form.
        assertEquals("2.5.4.72", bc.getAttributes().getObjectAt(0).toString().replaceAll("\\[([0-9.]+),.*", "$1"));

        // Read back by position, the generic getters do not follow the field meanings:
        // getExtensions gives the serial 99, and getName().getOwner().getSecond() gives the holder
        // serial 1234.
        CertRecord back = (CertRecord) ASN1Util.decode(new CertRecordDecoder(), der);
        assertEquals(99, back.getExtensions().intValue());
        assertEquals(1, back.getTail().size());
        assertEquals(1234, back.getName().getOwner().getSecond().intValue());
        // Identical bytes show the decoder lost and reordered nothing.
        assertArrayEquals(der, ASN1Util.encode(back));

    }
}
