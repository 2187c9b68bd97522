/*
 * Pairs a name and handle with a byte array that identifies an object to HardwareProvider3, and
 * caches the value findObject returns for that array so repeated resolveValue calls can skip the
 * lookup.
 */
package pl.com.galmelix.crypto.provider.hardware.keys;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider3;
import pl.com.galmelix.xml.BaseXmlNode;

public class KeyObject {

    private final String name;
    private final long handle;
    private final byte[] data;
    /**
     * -1 marks the value as not yet resolved; any negative value triggers a lookup.
     */
    private long cachedValue = -1;

    public KeyObject(String name, long handle, byte[] data) {
        this.name = name;
        this.handle = handle;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public long getHandle() {
        return handle;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Asks the provider for the value on first use and caches it.
     */
    public long resolveValue(long sessionHandle, HardwareProvider3 p3) throws ProviderException, PKCS11Exception {
        final BaseXmlNode[] nodes = HardwareChecks.checkStrings();
        final long value = cachedValue;
        // When checkStrings returns an array, the cached value is returned without a lookup, which
        // is -1 if nothing has been resolved yet.
        if (nodes != null) {
            return value;
        }
        if (value < 0) {
            // A negative result is cached too but still counts as unresolved, so the next call
            // queries the provider again.
            cachedValue = p3.findObject(sessionHandle, data);
        }
        return cachedValue;
    }


}
