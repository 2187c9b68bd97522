/*
 * Checks that CAPIProvider$CRYPT_KEY_PROV_INFO.getProvParams reads cProvParam CRYPT_KEY_PROV_PARAM
 * structures one after the other in native memory, starting at rgProvParam.
 */
package pl.com.galmelix.crypto.provider.hardware;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.sun.jna.platform.win32.WinCrypt;

class KeyProvInfoTest {

    /** Two provider parameters laid out one after the other, as rgProvParam holds them. */
    @Test
    void providerParametersAreReadFromTheStructureArray() {
        // JNA's toArray(2) gives two structures backed by one contiguous block of native memory.
        WinCrypt.CRYPT_KEY_PROV_PARAM[] params =
                (WinCrypt.CRYPT_KEY_PROV_PARAM[]) new WinCrypt.CRYPT_KEY_PROV_PARAM().toArray(2);
        params[0].dwParam = 33;
        params[1].dwParam = 41;
        // write() copies each dwParam into native memory, which is what getProvParams reads.
        // Without it, the memory would still hold zeros.
        params[0].write();
        params[1].write();
        CAPIProvider$CRYPT_KEY_PROV_INFO info = new CAPIProvider$CRYPT_KEY_PROV_INFO();
        // cProvParam gives the count and rgProvParam the address of the first structure. The
        // values 33 and 41 let the test tell the two apart.
        info.cProvParam = 2;
        info.rgProvParam = params[0].getPointer();

        WinCrypt.CRYPT_KEY_PROV_PARAM[] read = info.getProvParams();
        assertEquals(33, read[0].dwParam);
        assertEquals(41, read[1].dwParam);
    }
}
