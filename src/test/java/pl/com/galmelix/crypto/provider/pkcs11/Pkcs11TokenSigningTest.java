package pl.com.galmelix.crypto.provider.pkcs11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 * A signer's call on the SoftHSM2 token's key: KeyCertInfo.getPrivateProvider().signData reaches
 * 007's Pkcs11Token (its login asks the PIN through the PasswordContainer, a refused PIN is asked
 * again) and gives a signature the token's certificate verifies. The key's KeyCertInfo is built here
 * as Pkcs11TokenManager.loadCertificates builds it, because the real listing stops before it: its
 * certInfo.setCert needs KeyCertInfo's hidden PEM marker (strings[18]), so getKeyCertInfos() is empty.
 */
class Pkcs11TokenSigningTest {

    @Test
    void signDataThroughTheKeysPrivateProviderAsksThePinAgainAfterAWrongOne() throws Exception {
        assumeTrue(SoftHsmToken.make(), "SoftHSM2 is not installed");
        Pkcs11Token token = new Pkcs11Token();
        token.setModuleName(SoftHsmToken.MODULE);
        token.initialize();
        List<Boolean> resets = new ArrayList<>();
        // the PIN dialog, given to the container as the library's SigningAdapter(IPasswordHandler) does
        PasswordContainer.getInstance((key, container, reset) -> {
            resets.add(reset);
            container.setPasswordValidity(key, (reset ? SoftHsmToken.PIN : "0000").toCharArray(), 1);
        });
        try {
            long slot = token.getPkcs11().C_GetSlotList(true)[0];
            KeyCertInfo key = new KeyCertInfo();
            key.setCertID(new byte[] { 1 });
            key.setSlotID(slot);
            key.setSession(token.getPkcs11().C_OpenSession(slot, 4L, null, null));
            key.setPrivateProvider(token);

            byte[] data = "zażółć".getBytes(StandardCharsets.UTF_8);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
            byte[] signature = key.getPrivateProvider().signData(hash, SupportedDigestAlgorithm.SHA256, key,
                    PasswordContainer.getInstance());

            assertEquals(List.of(false, true), resets);
            assertTrue(SoftHsmToken.verifies(data, signature));
        } finally {
            PasswordContainer.getInstance(null, true);
            token.stop();
        }
    }
}
