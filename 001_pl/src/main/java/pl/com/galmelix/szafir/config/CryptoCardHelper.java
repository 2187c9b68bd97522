/*
 * Builds the File for a CryptoCard PKCS#11 library from fixed install folders. On Windows it picks
 * the folder and the 32- or 64-bit file name by architecture; on macOS it returns the library only
 * when the file exists.
 */
package pl.com.galmelix.szafir.config;

import java.io.File;

public class CryptoCardHelper {

    public static final String PATH_FOR_PF = "C:/Program Files/CryptoTech/CryptoCard/";
    public static final String PATH_FOR_PF_X86 = "C:/Program Files (x86)/CryptoTech/CryptoCard/";
    public static final String PATH_FOR_PF_MAC = "/Applications/CloudSigner.app/Contents/Frameworks/";

    /**
     * When isArch64 is false, the x32 file is taken from the x86 folder if that folder exists,
     * else from Program Files. The Windows result is never checked for existence.
     */
    public static File getLibraryPathForWin(PKCS11LibraryMap.PKCS11Library library) {
        File result = null;
        if(ConfigManager.isArch64()) {
            result = new File(PATH_FOR_PF, library.getLibFileForX64());
        }else {
            if( new File(PATH_FOR_PF_X86).exists() ) {
                result = new File(PATH_FOR_PF_X86, library.getLibFileForX32());
            }else {
                result = new File(PATH_FOR_PF, library.getLibFileForX32());
            }
        }
        return result;
    }

    public static File getLibraryPathForMac(PKCS11LibraryMap.PKCS11Library library) {
        File result = null;
        result = new File(PATH_FOR_PF_MAC, library.getLibFileForX64());
        if( result.exists() ) {
            return result;
        }
        return null;
    }
}
