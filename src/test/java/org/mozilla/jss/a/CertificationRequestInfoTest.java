package org.mozilla.jss.a;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

/** The fork's PKCS#10 CertificationRequestInfo (a) and its template (b), the structure CertUtils' requests are built on. */
class CertificationRequestInfoTest {

    @Test
    void encodesAPkcs10RequestInfoAndReadsItBack() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        X500Principal subject = new X500Principal("CN=Jan Kowalski, O=Firma, C=PL");
        Name name = (Name) ASN1Util.decode(Name.getTemplate(), subject.getEncoded());

        a info = new a(new INTEGER(0), name, new SubjectPublicKeyInfo(pair.getPublic()), new SET());
        byte[] der = ASN1Util.encode(info);

        CertificationRequestInfo bc = CertificationRequestInfo.getInstance(der);
        assertEquals(0, bc.getVersion().intValueExact());
        assertArrayEquals(subject.getEncoded(), bc.getSubject().getEncoded());
        assertArrayEquals(pair.getPublic().getEncoded(), bc.getSubjectPublicKeyInfo().getEncoded());
        assertEquals(0, bc.getAttributes().size());

        a back = (a) ASN1Util.decode(a.e(), der);
        assertArrayEquals(subject.getEncoded(), ASN1Util.encode(back.b()));
        assertArrayEquals(pair.getPublic().getEncoded(), ASN1Util.encode(back.c()));
        assertArrayEquals(der, ASN1Util.encode(back));
    }
}
