/*
 * Binds ANSI entry points of Advapi32 through JNA. A caller acquires a key container handle, reads
 * or sets its parameters, creates a hash on it and sets the hash value, signs the hash, and then
 * releases the context.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/** The CryptoAPI key container and hash functions of Advapi32.dll that CAPIProvider calls (Windows only). */
public interface RSAdvapi32 extends StdCallLibrary {
    /**
     * Loaded once, when the interface is first used. The ASCII options pass Java strings as
     * single-byte strings, matching the A-suffixed functions. Where the library is absent, loading
     * throws UnsatisfiedLinkError.
     */
    RSAdvapi32 INSTANCE = Native.load("Advapi32", RSAdvapi32.class, W32APIOptions.ASCII_OPTIONS);

    boolean CryptAcquireContextA(PointerByReference phProv, String szContainer, String szProvider, int dwProvType,
            int dwFlags);

    /**
     * As usual in CryptoAPI, a null buffer makes the call report the needed size in the length
     * reference, so the data is read in two calls.
     */
    boolean CryptGetProvParam(Pointer hProv, int dwParam, byte[] pbData, IntByReference pdwDataLen, int dwFlags);

    boolean CryptSetProvParam(Pointer hProv, int dwParam, Pointer pbData, int dwFlags);

    boolean CryptReleaseContext(Pointer hProv, int dwFlags);

    boolean CryptCreateHash(Pointer hProv, WinDef.DWORD algid, int hKey, int dwFlags, PointerByReference phHash);

    boolean CryptSetHashParam(Pointer hHash, WinDef.DWORD dwParam, byte[] pbData, int dwFlags);

    boolean CryptSignHashA(Pointer hHash, int dwKeySpec, String szDescription, int dwFlags, byte[] pbSignature,
            IntByReference pdwSigLen);
}
