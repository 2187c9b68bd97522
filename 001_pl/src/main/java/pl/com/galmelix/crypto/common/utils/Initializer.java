package pl.com.galmelix.crypto.common.utils;

import java.security.Security;

import org.apache.xml.security.Init;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Prepares the engine for a program that uses it on its own (a console tool's {@code main}): registers the
 * BouncyCastle provider, as the desktop program does at its start, and initializes the XML-security library the
 * trust-list and XAdES code relies on.
 */
public class Initializer {

    public static void initialize() {
        // Checked first, so repeated calls keep a single BouncyCastle instance registered.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // XML-security is initialized on every call, after the provider is in place.
        Init.init();
    }
}
