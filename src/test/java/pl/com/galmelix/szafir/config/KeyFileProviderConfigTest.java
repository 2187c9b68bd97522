package pl.com.galmelix.szafir.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS12CryptoProvider;
import pl.com.galmelix.szafir.ui.config.ProviderDialog;
import pl.com.galmelix.szafir.util.FileManager;

/**
 * A PKCS#12 key-file provider as the configuration's provider dialog makes it from a file of the
 * program's file dialog, saved with the profile through ConfigManager and read back as after a
 * restart.
 */
class KeyFileProviderConfigTest {

    @TempDir
    Path dir;

    @Test
    void aKeyFileProviderIsSavedAndReadBack() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        // 0x30 0x00 is an empty DER SEQUENCE; the test checks only the path read back.
        File keyFile = Files.write(dir.resolve("key.p12"), new byte[] {0x30, 0x00}).toFile();
        // the file as the program's file dialog lists it (a FileSystemView shell folder)
        File listed = FileManager.getInstance().getFiles(dir.toFile())[0];
        PKCS12CryptoProvider edited = new PKCS12CryptoProvider();
        edited.setDisplayName("key files");
        edited.addCertFile(listed);
        ProviderDialog dialog = new ProviderDialog(null, false, edited);
        // Pressing the default button confirms the dialog as a user would; getResult then gives
        // the provider it built.
        dialog.getRootPane().getDefaultButton().doClick();
        AbstractCryptoProvider provider = dialog.getResult();

        TechComponentProperties saved = ConfigManager.getInstance().getActiveProfile().getTechComponentProperties();
        saved.addProvider(provider);
        ConfigManager.getInstance().commit();
        // Drops the cached ConfigManager, so the next getInstance reads config.xml from disk.
        restart();

        TechComponentProperties read = ConfigManager.getInstance().getActiveProfile().getTechComponentProperties();
        // The added provider was appended, so it is the last one read back.
        int last = read.getProviderCount() - 1;
        assertTrue(read.getProvider(last) instanceof PKCS12CryptoProvider);
        PKCS12CryptoProvider p12 = (PKCS12CryptoProvider) read.getProvider(last);
        assertEquals("key files", p12.getDisplayName());
        // File.equals compares paths: the file read back equals the plain file written, whichever
        // File subclass was stored.
        assertEquals(keyFile, p12.getCertFile(0));
        // Takes the provider out again so the shared config.xml does not grow; this is reached
        // only when the assertions pass.
        read.removeProvider(last);
        ConfigManager.getInstance().commit();
    }

    /** ConfigManager reads config.xml on first use only, and the tests share one JVM. */
    private static void restart() throws ReflectiveOperationException {
        // A private static field looked up by name; renaming it in ConfigManager makes this throw
        // NoSuchFieldException.
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
