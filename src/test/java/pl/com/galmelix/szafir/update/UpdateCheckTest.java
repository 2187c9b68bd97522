/*
 * Each test runs against a local update server that start() brings up and stop() takes down. The
 * tests share the update folder, the application properties, techConfig.xml and the UpdateManager
 * singleton, so start() removes anything left by an earlier run and makes the technical settings
 * be read again. The first test follows the full check and download through the listener. The
 * second replaces the address with a bare HttpServer whose descriptor declares one byte more than
 * it sends, and checks only that the download process stops.
 */
package pl.com.galmelix.szafir.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.files.ExpiringCache;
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

    /**
     * start(0) returns the port it listens on, which goes into the update address written to
     * techConfig.xml.
     */
    private UpdateServer server;
    private File techConfig;
    private byte[] installer;

    @BeforeEach
    void start() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        // Random(1) yields the same bytes on every run, and the array is kept to compare with the
        // file that lands on disk.
        installer = new byte[600000];
        new Random(1).nextBytes(installer);
        File file = dir.resolve("szafir 2.1.0-setup.jar").toFile();
        Files.write(file.toPath(), installer);
        // The version "2.1.0" and build 2100 given here are what the first test reads back from
        // the descriptor.
        server = new UpdateServer(file, "2.1.0", 2100, new File("stubs/stubserver/update-keys"));
        int port = server.start(0);

        // no download left from an earlier run
        ApplicationFolderManager folders = ApplicationFolderManager.getInstance();
        // listFiles returns null when the update folder does not exist, which the loop condition
        // covers. Only the folder's direct entries are deleted.
        File[] old = new File(folders.getUpdatePath()).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Removed along with the old files, so no value stored under this key by an earlier run is
        // left.
        AppPropertiesManager.getInstance().removeProperty("DownloadManager-descriptor");
        techConfig = new File(folders.getConfigPath(), "techConfig.xml");
        // The file must be written before reloadTechConfig, so that the next use of
        // TechConfigManager reads this address.
        Files.writeString(techConfig.toPath(), "<TechConfig><updateURL><string>http://127.0.0.1:" + port
                + UpdateServer.DESCRIPTOR_PATH + "</string></updateURL></TechConfig>");
        reloadTechConfig();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        // Deleting the file and resetting the singleton again leaves later tests in the JVM
        // without this test's update address.
        techConfig.delete();
        reloadTechConfig();
    }

    /** TechConfigManager reads techConfig.xml on first use only, and the tests share one JVM. */
    private static void reloadTechConfig() throws ReflectiveOperationException {
        // Setting the private static field to null drops the instance that already read the file.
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
        // Before the download the new version is only in the network. The end of the test checks
        // that it has moved to UM_NEW_VERSION_ON_DISK.
        assertEquals(UpdateManager.UM_NEW_VERSION_IN_NETWORK, manager.getNewVersionStatus());

        CountDownLatch finished = new CountDownLatch(1);
        // The listener is set before downloadStart, so its callback cannot be missed. The latch
        // then waits up to 30 seconds for it.
        manager.setUpdateManagerListener(finished::countDown);
        assertTrue(manager.downloadStart());
        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // The file is found under the name the descriptor gives, in the update folder that start()
        // emptied.
        File downloaded = new File(ApplicationFolderManager.getInstance().getUpdatePath(), descriptor.getFileName());
        assertArrayEquals(installer, Files.readAllBytes(downloaded.toPath()));
        assertEquals(UpdateManager.UM_NEW_VERSION_ON_DISK, manager.getNewVersionStatus());
    }

    @Test
    void aDownloadThatStaysShortOfTheDeclaredSizeEnds() throws Exception {
        // a site that ignores Range and sends the whole installer, one byte less than its descriptor declares
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int port = site.getAddress().getPort();
        // Takes the stub server's descriptor and changes two things. The declared fileSize becomes
        // installer.length + 1, which is 600001 against the 600000 bytes the site sends. Every
        // location is pointed at this site's /download/ path.
        String descriptor = server.descriptor()
                .replace("<fileSize>" + installer.length, "<fileSize>" + (installer.length + 1))
                .replaceAll("<location>[^<]*", "<location>http://127.0.0.1:" + port + "/download/");
        // One handler answers both kinds of request. The descriptor path gets the changed
        // descriptor, and any other path gets the whole installer with status 200, whatever Range
        // was asked for.
        site.createContext("/download/", exchange -> {
            byte[] body = UpdateServer.DESCRIPTOR_PATH.equals(exchange.getRequestURI().getPath())
                    ? descriptor.getBytes(StandardCharsets.UTF_8) : installer;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        // The manager's private cache is cleared before the download and again in finally, so
        // values it holds do not pass between this test and the others.
        Field cache = UpdateManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        UpdateManager manager = UpdateManager.getInstance();
        try {
            Files.writeString(techConfig.toPath(), "<TechConfig><updateURL><string>http://127.0.0.1:" + port
                    + UpdateServer.DESCRIPTOR_PATH + "</string></updateURL></TechConfig>");
            reloadTechConfig();
            ((ExpiringCache) cache.get(manager)).clear();
            File file = new File(ApplicationFolderManager.getInstance().getUpdatePath(), "szafir 2.1.0-setup.jar");
            assertTrue(manager.downloadStart());
            // Polls every 100 ms for up to 30 seconds, until the file holds all 600000 sent bytes
            // and the manager reports no download in progress. A download still waiting for the
            // 600001st byte would fail the assertion below.
            long end = System.currentTimeMillis() + 30000;
            while (!(file.length() == installer.length && !manager.isDownloadProcess()) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertFalse(manager.isDownloadProcess());
        } finally {
            // Stopping the site and clearing the cache run even when an assertion fails, so the
            // next test meets neither this site nor what was cached from it.
            site.stop(0);
            ((ExpiringCache) cache.get(manager)).clear();
        }
    }
}
