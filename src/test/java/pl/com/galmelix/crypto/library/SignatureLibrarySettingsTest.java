package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.TaskList;

/**
 * A sign call with the shipped settings (every section absent) gets past the settings, with each section's defaults,
 * to the local store the settings hand on: it stops where {@code new LocalStore()} stops (its hidden bundle name).
 */
class SignatureLibrarySettingsTest {

    @Test
    void aSignCallWithTheShippedSettingsStopsAtTheSettingsLocalStore(@TempDir Path dir) throws Exception {
        // The message of a bare new LocalStore() is taken first, so the run's error can be
        // compared with it without restating it.
        String storeStop = assertThrows(RuntimeException.class, LocalStore::new).getMessage();
        Path document = Files.write(dir.resolve("document.txt"), "data".getBytes(StandardCharsets.UTF_8));
        SignatureLibrary library = new SignatureLibrary(new String(
                Files.readAllBytes(Paths.get("012_library/src/main/resources/library-settings.xml")), StandardCharsets.UTF_8));

        // The third argument is null. The result is read from the first request of the first task
        // in the returned task list.
        ItemResult result = TaskList.decode(library.sign(document.toUri(), dir.resolve("document.sig").toUri(), null))
                .getTasks()[0].getRequests()[0].getResult();
        assertEquals("2", result.getStatus().getCode());
        // Matching messages show that the run got past every settings section and stopped in the
        // local store.
        assertEquals(storeStop, result.getErrorDetail().getMessage());
    }
}
