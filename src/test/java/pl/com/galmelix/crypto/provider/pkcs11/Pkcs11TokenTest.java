package pl.com.galmelix.crypto.provider.pkcs11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.HardwareProvider;

/**
 * 007's Pkcs11Token (the provider ProviderManager makes for a hardware entry of the PKCS#11
 * settings) on the SoftHSM2 token. The signing job stops after initialize(): the token's
 * certificate becomes no KeyCertInfo, as KeyCertInfo.setCert needs its hidden certificate
 * marker (strings[18]), so there is no key to sign with (README, crypto notes).
 */
class Pkcs11TokenTest {

    @Test
    void initializeOpensTheTokenOfTheSettingsLibraryAndStopFinalizesIt() throws Exception {
        assumeTrue(SoftHsmToken.make(), "SoftHSM2 is not installed");
        // the library as a hardware entry of the settings holds it; module name made as ProviderManager does
        HardwareProvider settings = new HardwareProvider("", new File(SoftHsmToken.MODULE).toURI());
        Pkcs11Token token = new Pkcs11Token();
        // The settings keep the library as a URI. Turning it back into a path gives the module
        // name, the same round trip a settings entry goes through.
        token.setModuleName(new File(settings.getLibrary()).getPath());
        token.initialize();
        try {
            long[] slots = token.getPkcs11().C_GetSlotList(true);
            // SoftHsmToken makes a single token, so exactly one slot has a token present.
            assertEquals(1, slots.length);
            // PKCS#11 pads the token label with blanks to its fixed width, hence the trim.
            assertEquals("Szafir test", new String(token.getPkcs11().C_GetTokenInfo(slots[0]).label).trim());
        } finally {
            token.stop();
        }
        // stop() drops the module handle as well as finalizing the module.
        assertNull(token.getPkcs11());
    }
}
