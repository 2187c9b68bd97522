/*
 * Runs Pkcs11Provider against a SoftHSM2 token prepared by SoftHsmToken; each test is skipped when
 * make() returns false. The first test expects generateCertRequest to throw ProviderException. It
 * then logs in on its own session and checks the private key left on the token: found by CKA_ID
 * equal to the extended subject, with a 2048-bit modulus and exponent 65537. The second test
 * checks isAvailable on a provider with no module loaded and on an initialized one that must still
 * sign afterwards. Both tests install a PasswordContainer handler that supplies the PIN, and clear
 * it and stop the provider in finally.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * 005's Pkcs11Provider on the SoftHSM2 token: generateCertRequest makes the request's key pair on the token.
 * The request itself stops after the key pair, at the KeyFactory its hidden strings[3] names. isAvailable
 * releases only a module it loaded itself: an initialized provider still signs after the check.
 */
class Pkcs11ProviderTest {

    @Test
    void certRequestKeyPairIs2048BitsWithExponent65537() throws Exception {
        // Without SoftHSM2 the test is reported as skipped, not failed.
        assumeTrue(SoftHsmToken.make(), "SoftHSM2 is not installed");
        Pkcs11Provider provider = new Pkcs11Provider();
        provider.setModuleName(SoftHsmToken.MODULE);
        provider.initialize();
        // The handler answers every PIN request with SoftHsmToken.PIN through setPasswordValidity.
        PasswordContainer.getInstance((key, container, reset) -> container.setPasswordValidity(key, SoftHsmToken.PIN.toCharArray(), 1));
        try {
            PKCS11 pkcs11 = provider.getPkcs11();
            // C_GetSlotList(true) lists only slots with a token present; the first such slot is
            // used.
            long slot = pkcs11.C_GetSlotList(true)[0];
            KeyCertInfo key = new KeyCertInfo();
            key.setCertID(new byte[] { 1 });
            key.setSlotID(slot);
            key.setBasicSubject("CN=Test Signer,O=Szafir test,C=PL");
            key.setExtendedSubject("CN=Test Signer,O=Szafir test,C=PL");

            // The throw is expected. The search below shows that the key pair was left on the
            // token anyway.
            assertThrows(ProviderException.class, () -> provider.generateCertRequest(key));

            long session = pkcs11.C_OpenSession(slot, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
            // Logging in as the user lets the object search see private objects.
            pkcs11.C_Login(session, PKCS11Constants.CKU_USER, SoftHsmToken.PIN.toCharArray());
            // the new private key, found by the ID the provider gives it (the key's extended subject)
            CK_ATTRIBUTE type = new CK_ATTRIBUTE();
            type.type = PKCS11Constants.CKA_CLASS;
            type.pValue = Long.valueOf(PKCS11Constants.CKO_PRIVATE_KEY);
            CK_ATTRIBUTE id = new CK_ATTRIBUTE();
            id.type = PKCS11Constants.CKA_ID;
            id.pValue = key.getExtendedSubject();
            pkcs11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] { type, id });
            // Up to 10 handles are fetched, and exactly one must match. So one private key carries
            // this ID, not zero and not several.
            long[] made = pkcs11.C_FindObjects(session, 10);
            pkcs11.C_FindObjectsFinal(session);
            assertEquals(1, made.length);
            CK_ATTRIBUTE modulus = new CK_ATTRIBUTE();
            modulus.type = PKCS11Constants.CKA_MODULUS;
            CK_ATTRIBUTE exponent = new CK_ATTRIBUTE();
            exponent.type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
            pkcs11.C_GetAttributeValue(session, made[0], new CK_ATTRIBUTE[] { modulus, exponent });
            // PKCS#11 gives modulus and exponent as unsigned big-endian bytes, hence BigInteger(1,
            // ...).
            assertEquals(2048, new BigInteger(1, (byte[]) modulus.pValue).bitLength());
            assertEquals(BigInteger.valueOf(65537), new BigInteger(1, (byte[]) exponent.pValue));
        } finally {
            // The finally block runs after a failed assertion too, so the container is reset and
            // the module stopped after every run.
            PasswordContainer.getInstance(null, true);
            provider.stop();
        }
    }

    @Test
    void isAvailableLeavesAnInitializedProviderSigning() throws Exception {
        assumeTrue(SoftHsmToken.make(), "SoftHSM2 is not installed");
        Pkcs11Provider probe = new Pkcs11Provider(); // a check with no module loaded leaves none loaded
        probe.setModuleName(SoftHsmToken.MODULE);
        assertTrue(probe.isAvailable());
        // Still null after the check: the probe loaded nothing it keeps.
        assertNull(probe.getPkcs11());

        Pkcs11Provider provider = new Pkcs11Provider();
        provider.setModuleName(SoftHsmToken.MODULE);
        provider.initialize();
        PasswordContainer.getInstance((key, container, reset) -> container.setPasswordValidity(key, SoftHsmToken.PIN.toCharArray(), 1));
        try {
            KeyCertInfo key = new KeyCertInfo(); // the token's key as loadCertificates would list it
            key.setCertID(new byte[] { 1 });
            key.setSlotID(provider.getPkcs11().C_GetSlotList(true)[0]);
            // Setting this provider as the key's private provider makes signData below go through
            // the initialized provider.
            key.setPrivateProvider(provider);

            // This check runs on a provider that has its module loaded; the signature below shows
            // it still works afterwards.
            assertTrue(provider.isAvailable());

            byte[] data = "zażółć".getBytes(StandardCharsets.UTF_8);
            // The SHA-256 digest of the UTF-8 bytes is signed. SoftHsmToken.verifies checks the
            // signature against the original data.
            byte[] signature = key.getPrivateProvider().signData(MessageDigest.getInstance("SHA-256").digest(data),
                    SupportedDigestAlgorithm.SHA256, key, PasswordContainer.getInstance());
            assertTrue(SoftHsmToken.verifies(data, signature));
        } finally {
            PasswordContainer.getInstance(null, true);
            provider.stop();
        }
    }
}
