/*
 * Binds Crypt32 through JNA: open a system store by name, walk its certificates one by one, then
 * close the store.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/** The Windows certificate store functions of Crypt32.dll that CAPIProvider calls (Windows only). */
public interface RSCrypt32 extends StdCallLibrary {
    RSCrypt32 INSTANCE = Native.load("Crypt32", RSCrypt32.class, W32APIOptions.ASCII_OPTIONS);

    WinCrypt.HCERTSTORE CertOpenSystemStore(Pointer hProv, String szSubsystemProtocol);

    /**
     * Pass null to get the first certificate, then the previous result to get the next one. A null
     * return ends the walk.
     */
    WinCrypt.CERT_CONTEXT.ByReference CertEnumCertificatesInStore(WinCrypt.HCERTSTORE hCertStore,
            WinCrypt.CERT_CONTEXT.ByReference pPrevCertContext);

    boolean CertCloseStore(WinCrypt.HCERTSTORE hCertStore, int dwFlags);
}
