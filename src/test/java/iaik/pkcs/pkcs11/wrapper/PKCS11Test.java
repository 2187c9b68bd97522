package iaik.pkcs.pkcs11.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/**
 * Signs on the SoftHSM2 token as the engine's PKCS#11 providers do (007's Pkcs11Token waits for
 * its own area's classes to compile; this runs the same calls on the wrapper they go through).
 */
class PKCS11Test {

    private static CK_ATTRIBUTE attribute(long type, Object value) {
        CK_ATTRIBUTE a = new CK_ATTRIBUTE();
        a.type = type;
        a.pValue = value;
        return a;
    }

    @Test
    void signsADigestWithTheTokensKeyAndTheCertificateVerifiesIt() throws Exception {
        assumeTrue(SoftHsmToken.make(), "SoftHSM2 is not installed");
        PKCS11 pkcs11 = PKCS11Connector.connectToPKCS11Module(SoftHsmToken.MODULE);
        pkcs11.C_Initialize(null);
        try {
            long[] slots = pkcs11.C_GetSlotList(true);
            assertEquals(1, slots.length);
            assertEquals("Szafir test", new String(pkcs11.C_GetTokenInfo(slots[0]).label).trim());
            long session = pkcs11.C_OpenSession(slots[0], PKCS11Constants.CKF_SERIAL_SESSION, null, null);

            pkcs11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] { attribute(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_CERTIFICATE)) });
            long[] certs = pkcs11.C_FindObjects(session, 100);
            pkcs11.C_FindObjectsFinal(session);
            CK_ATTRIBUTE[] values = { attribute(PKCS11Constants.CKA_VALUE, null), attribute(PKCS11Constants.CKA_ID, null) };
            pkcs11.C_GetAttributeValue(session, certs[0], values);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream((byte[]) values[0].pValue));

            PKCS11Exception wrongPin = assertThrows(PKCS11Exception.class,
                    () -> pkcs11.C_Login(session, PKCS11Constants.CKU_USER, "0000".toCharArray()));
            assertEquals(PKCS11Constants.CKR_PIN_INCORRECT, wrongPin.getErrorCode());
            pkcs11.C_Login(session, PKCS11Constants.CKU_USER, SoftHsmToken.PIN.toCharArray());

            pkcs11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] {
                    attribute(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_PRIVATE_KEY)),
                    attribute(PKCS11Constants.CKA_SIGN, Boolean.TRUE), attribute(PKCS11Constants.CKA_ID, values[1].pValue) });
            long[] keys = pkcs11.C_FindObjects(session, 100);
            pkcs11.C_FindObjectsFinal(session);
            assertEquals(1, keys.length);

            // DigestInfo(SHA-256) of the data, signed with CKM_RSA_PKCS as the providers do
            byte[] data = "document".getBytes("UTF-8");
            byte[] prefix = { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            byte[] digestInfo = new byte[prefix.length + digest.length];
            System.arraycopy(prefix, 0, digestInfo, 0, prefix.length);
            System.arraycopy(digest, 0, digestInfo, prefix.length, digest.length);
            CK_MECHANISM mechanism = new CK_MECHANISM();
            mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
            pkcs11.C_SignInit(session, mechanism, keys[0]);
            byte[] signature = pkcs11.C_Sign(session, digestInfo);
            pkcs11.C_Logout(session);

            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(cert.getPublicKey());
            verifier.update(data);
            assertTrue(verifier.verify(signature));
        } finally {
            pkcs11.C_Finalize(null);
        }
    }

    @Test
    void initializeTwiceIsRefusedAsTheProvidersExpectAndFinalizeStartsOver() throws Exception {
        assumeTrue(SoftHsmToken.make(), "SoftHSM2 is not installed");
        PKCS11 pkcs11 = PKCS11Connector.connectToPKCS11Module(SoftHsmToken.MODULE);
        pkcs11.C_Initialize(null);
        PKCS11Exception again = assertThrows(PKCS11Exception.class,
                () -> PKCS11Connector.connectToPKCS11Module(SoftHsmToken.MODULE).C_Initialize(null));
        assertEquals(PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED, again.getErrorCode());
        pkcs11.C_Finalize(null);
        assertThrows(PKCS11Exception.class, () -> pkcs11.C_GetSlotList(true));
        pkcs11.C_Initialize(null);
        assertEquals(1, pkcs11.C_GetSlotList(true).length);
        pkcs11.C_Finalize(null);
    }
}
