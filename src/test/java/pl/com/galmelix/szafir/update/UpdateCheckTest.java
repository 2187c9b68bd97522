package pl.com.galmelix.szafir.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import stubserver.UpdateServer;

/**
 * The update check as the program runs it: UpdateManager reads the descriptor from the address in
 * its technical settings (techConfig.xml, pointed at the update server on 127.0.0.1), validates and
 * reads it, finds a newer build, downloads the installer (larger than one part, so the download is
 * continued with Range) and verifies it with the program's signing certificate.
 */
class UpdateCheckTest {

    @TempDir
    Path dir;

    private UpdateServer server;
    private File techConfig;
    private byte[] installer;

    @BeforeEach
    void start() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        installer = new byte[600000];
        new Random(1).nextBytes(installer);
        File file = dir.resolve("szafir 2.1.0-setup.jar").toFile();
        Files.write(file.toPath(), installer);
        server = new UpdateServer(file, "2.1.0", 2100, new File("stubs/stubserver/update-keys"));
        int port = server.start(0);

        // no download left from an earlier run
        ApplicationFolderManager folders = ApplicationFolderManager.getInstance();
        File[] old = new File(folders.getUpdatePath()).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        AppPropertiesManager.getInstance().removeProperty("DownloadManager-descriptor");
        techConfig = new File(folders.getConfigPath(), "techConfig.xml");
        Files.writeString(techConfig.toPath(), "<TechConfig><updateURL><string>http://127.0.0.1:" + port
                + UpdateServer.DESCRIPTOR_PATH + "</string></updateURL></TechConfig>");
        reloadTechConfig();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        techConfig.delete();
        reloadTechConfig();
    }

    /** TechConfigManager reads techConfig.xml on first use only, and the tests share one JVM. */
    private static void reloadTechConfig() throws ReflectiveOperationException {
        Field instance = TechConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void theUpdateCheckReadsTheDescriptorAndTheDownloadedVersionVerifies() throws Exception {
        UpdateManager manager = UpdateManager.getInstance();
        DescriptorWrapper descriptor = manager.getUpdateDescriptor();
        assertEquals("2.1.0", descriptor.getVersion());
        assertEquals(2100, descriptor.getBuild());
        assertEquals(UpdateManager.UM_NEW_VERSION_IN_NETWORK, manager.getNewVersionStatus());

        CountDownLatch finished = new CountDownLatch(1);
        manager.setUpdateManagerListener(finished::countDown);
        assertTrue(manager.downloadStart());
        assertTrue(finished.await(30, TimeUnit.SECONDS));
        File downloaded = new File(ApplicationFolderManager.getInstance().getUpdatePath(), descriptor.getFileName());
        assertArrayEquals(installer, Files.readAllBytes(downloaded.toPath()));
        assertEquals(UpdateManager.UM_NEW_VERSION_ON_DISK, manager.getNewVersionStatus());
    }
}
