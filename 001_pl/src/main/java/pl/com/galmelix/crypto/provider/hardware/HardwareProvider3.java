package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

/** A hardware provider that finds a token object of the given data in a session (keys.KeyObject asks it once). */
public interface HardwareProvider3 extends HardwareProvider2 {
    /**
     * Returns the PKCS#11 object handle found in the given open session.
     */
    long findObject(long sessionHandle, byte[] data) throws ProviderException, PKCS11Exception;
}
