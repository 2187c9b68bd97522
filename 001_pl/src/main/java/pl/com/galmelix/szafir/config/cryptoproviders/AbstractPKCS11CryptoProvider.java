/*
 * Describes a PKCS#11-style hardware provider by the native library file it loads. It converts
 * itself into a HardwareProvider that pairs the subclass's type string with that library's URI.
 * The copy constructor copies the File reference along with the base state.
 */
package pl.com.galmelix.szafir.config.cryptoproviders;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public abstract class AbstractPKCS11CryptoProvider extends AbstractCryptoProvider {

    private File libraryFile = null;

    public AbstractPKCS11CryptoProvider() {
    }

    public AbstractPKCS11CryptoProvider(AbstractPKCS11CryptoProvider provider) {
        super(provider);
        libraryFile = provider.libraryFile;
    }

    public File getLibraryFile() {
        return libraryFile;
    }

    public void setLibraryFile(File libraryFile) {
        this.libraryFile = libraryFile;
    }

    /**
     * libraryFile must be set before this call, because a null value throws NullPointerException
     * in the log call.
     */
    public HardwareProvider toProvidersDescription() {
        Logger.getLogger(getClass().getName()).log(Level.INFO, "toProvidersDescription() -> "+libraryFile.getAbsolutePath());
        return new HardwareProvider(getType(), ResourceIdentifier.toResource(libraryFile).toURI());
    }

}
